/*
 * Shared base for the add-account screens. It wires the email, password, Next and Cancel controls,
 * keeps Next enabled only while the required fields hold text, and on Next verifies the account
 * off the UI thread behind a cancelable progress dialog. Subclasses set their layout, call
 * initControls, and supply getEmailAccount. verifyAccount, cancelDialog and the task's
 * onPostExecute share m_progressDialog and m_currentVerifyTask; clearing the dialog reference is
 * what stops a cancelled or paused verification from applying its result. A successful check
 * stores the account and closes the screen, and a failure shows an alert with the reason.
 */
package com.belviren.client.settings.safereader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.safereader.email.EmailAccount;
import com.belviren.client.safereader.email.EmailAccountManager;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivityBase;

public abstract class EmailAccountAddScreenBase extends VLActivityBase
{
	protected EditText m_txtEmail;
	protected EditText m_txtPassword;
	/**
	 * Task started by the latest verifyAccount; cancelDialog resets it to null.
	 */
	protected EmailAccountVerifyTask m_currentVerifyTask = null;
	/**
	 * Holds the dialog while a verification is in progress; onPostExecute acts on the result only
	 * if this is still non-null and showing.
	 */
	protected ProgressDialog m_progressDialog = null;
	protected Button m_btnNext;
	protected Button m_btnCancel;
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setTitle(getString(R.string.settings_email_accounts) + " > " +
				getString(R.string.settings_add_account));
	}
	
	@Override
	protected void onPause()
	{
		// Leaving the screen abandons any verification in progress, so a paused screen never saves
		// an account or shows an alert.
		cancelDialog();
		
		super.onPause();
	}
	
	/**
	 * Must run after setContentView, because it looks up views by id in the current layout.
	 */
	void initControls()
	{
		m_txtEmail = (EditText) this.findViewById(R.id.txt_email_address);
		m_txtPassword = (EditText) this.findViewById(R.id.txt_password);
		m_btnNext = (Button) this.findViewById(R.id.button_next);
		m_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyAccount();
			}
		});
		
		m_btnCancel = (Button) this.findViewById(R.id.button_exit);
		m_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the screen without verifying or saving anything.
				finish();
			}
		});
		
	}
	
	void addValidationListener(EditText txt)
	{
		txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				updateNextButton();
			}
		});  
	}
	
	void updateNextButton()
	{
		boolean enableNext = isInputValid();
		m_btnNext.setEnabled(enableNext);
	}
	
	boolean isInputValid()
	{
		// Requires non-blank email, then non-blank password, using the non-blank test in isEmpty.
		boolean canEnable = isEmpty(m_txtEmail);
		if (canEnable)
			canEnable = canEnable && isEmpty(m_txtPassword);
		
		return canEnable;
	}
	
	// Returns true when the control holds non-blank text
	protected boolean isEmpty(EditText control) 
	{
		String str = control.getText().toString();
		return (str.trim().length() > 0 ? true : false);
	}
	
	protected void verifyAccount()
	{
		// Shows an indeterminate, cancelable dialog; backing out of it calls cancelDialog, which
		// cancels the task and drops the dialog reference.
		m_progressDialog = ProgressDialog.show(this,
				getString(R.string.settings_email_please_wait),
				getString(R.string.settings_email_verifying_settings), 
				true, 
				true, 
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelDialog();
					}
				});
		
		m_currentVerifyTask = new EmailAccountVerifyTask();
		// getEmailAccount is evaluated here on the UI thread, so a subclass may read, and even
		// rewrite, its views while building the account.
		m_currentVerifyTask.execute(getEmailAccount());
	}
	
	/**
	 * Can be called repeatedly, because each step checks for null first; cancel(true) asks the
	 * task to stop and allows its running thread to be interrupted.
	 */
	protected synchronized void cancelDialog()
	{
		if (m_currentVerifyTask != null)
		{
			m_currentVerifyTask.cancel(true);
			m_currentVerifyTask = null;
		}
		
		if (m_progressDialog != null && m_progressDialog.isShowing())
			m_progressDialog.dismiss();
		
		// Clear it so that onPostExecute doesn't try to dismiss the progress dialog
		m_progressDialog = null;

	}
	
	private class EmailAccountVerifyTask extends AsyncTask<EmailAccount, Void, Boolean>
	{
		EmailAccount m_account = null;
		
		/**
		 * Resources are taken from the application object when the task is constructed and are
		 * read both in the background and on the UI thread.
		 */
		Resources res = BelvirenApplication.getInstance().getResources();
		String m_errorMessage = 
				res.getString(R.string.settings_email_err_unknown);
		
		@Override
		protected Boolean doInBackground(EmailAccount... params) {

			m_account = params[0];
			// A duplicate address is rejected before any server verification is attempted.
			if (EmailAccountManager.accountExists(m_account.emailAddress,
					EmailAccountAddScreenBase.this))
			{
				m_errorMessage =
						res.getString(R.string.settings_email_err_account_exists);
				return false;
			}
			
			// verify runs on the background thread; a false result becomes the access-failure
			// message.
			if (m_account.verify())
			{
				return true;
			}
			else
			{
				m_errorMessage =
						res.getString(R.string.settings_email_err_access_fail);
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Does nothing if the task was cancelled, or if cancelDialog already dismissed and
			// cleared the dialog, so a late result neither saves nor alerts.
			if (!isCancelled()
					&& m_progressDialog != null
						&& m_progressDialog.isShowing())
			{
				m_progressDialog.dismiss();

				if (result == true)
				{
					EmailAccountManager.insert(m_account, EmailAccountAddScreenBase.this);
					// When this insert brings the account count to exactly one, the email setting
					// is switched on; later additions leave the setting untouched.
					if(EmailAccountManager.getEmailAccounts(EmailAccountAddScreenBase.this).size() == 1){
						Settings.setBoolean("safereader_email_enabled", true);
					}
					finish();
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(EmailAccountAddScreenBase.this).create();
					alertDialog.setTitle(res.getString(R.string.settings_email_err));
					alertDialog.setMessage(m_errorMessage);
					// The OK button only closes the alert, leaving the user on the form to correct
					// the input.
					alertDialog.setButton(res.getString(R.string.car_iux_ok), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
					  }
					});					
					alertDialog.show();
				}
			}
			
			// Cleared on every path so the next verification starts without a stale dialog
			// reference.
			m_progressDialog = null;
		}
		
	}
	
	/**
	 * Builds the account to verify from the subclass's fields; verifyAccount calls it once for
	 * each press of Next.
	 */
	protected abstract EmailAccount getEmailAccount();
	
}
