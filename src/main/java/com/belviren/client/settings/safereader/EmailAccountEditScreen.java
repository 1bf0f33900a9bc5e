/*
 * Shows one stored email account, chosen by the account id extra, with its icon and address, and
 * lets the user enable, disable or delete it. Each toggle writes straight through
 * EmailAccountManager. Deleting asks for confirmation, removes the account, turns the email
 * setting off once no accounts remain, and closes the screen.
 */
package com.belviren.client.settings.safereader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.safereader.email.EmailAccount;
import com.belviren.client.safereader.email.EmailAccountManager;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivityBase;

public class EmailAccountEditScreen extends VLActivityBase
{
	/**
	 * Intent extra carrying the id of the account to show; if the extra is missing, the id falls
	 * back to 0.
	 */
	public static final String EXTRA_ACCOUNT_ID = "account_id";
	EmailAccount m_account;
	CheckBox m_btnEnabled;
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		// Set the layout
		setContentView(R.layout.email_account_detail_view);
		
		// Get the account record
		int accountId = getIntent().getIntExtra(EXTRA_ACCOUNT_ID, 0);
		// The account is loaded once here; the toggle and delete handlers both act on its id.
		m_account = EmailAccountManager.getAccount(accountId, this);
		
		// Set the icon
		ImageView im = (ImageView) this.findViewById(R.id.ImageView01);
		im.setImageResource(
				EmailAccount.getImageResourceId(m_account.accountType));
		
		
		// Init the enabled button
		m_btnEnabled = (CheckBox) this.findViewById(R.id.chkbox_enabled);
		// The listener is attached before setChecked, so the initial setChecked also writes the
		// stored enabled state back through setEnabled whenever it changes the checkbox's current
		// state.
		m_btnEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				EmailAccountManager.setEnabled(m_account.id, isChecked, EmailAccountEditScreen.this);
			}
		});
		m_btnEnabled.setChecked(m_account.isEnabled());
		
		// Init the delete button
		this.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            new AlertDialog.Builder(EmailAccountEditScreen.this)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setTitle(getString(R.string.settings_email_confirm_delete))
	                .setMessage(getString(R.string.settings_email_confirm_delete_msg))
	                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        EmailAccountManager.deleteAccount(m_account.id, EmailAccountEditScreen.this);
	                        // Only deleting the last remaining account switches the email setting
	                        // off, matching the add flow that switches it on for the first
	                        // account.
	                        if(EmailAccountManager.getEmailAccounts(EmailAccountEditScreen.this).size() == 0){
	                        	Settings.setBoolean("safereader_email_enabled", false);
	                        }
	                        finish();
	                    }
	                })
	                .setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        // Nothing to do
	                    }
	                })
	                .show();				
			}
		});
				
		// Set the email account
		TextView txt = (TextView)this.findViewById(R.id.txt_email_address);
		txt.setText(m_account.emailAddress);
		
		
		// The title names the email accounts section, the same as the list screen.
		setTitle(getString(R.string.safereader) + " > " + 
				getString(R.string.settings_email_accounts));
	}
	

	
}
