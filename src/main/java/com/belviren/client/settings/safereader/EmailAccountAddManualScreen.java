/*
 * Lets the user enter an email account by hand (address, password, username, server, port, server
 * type and security) and turns those fields into an EmailAccount for the verify-and-save flow in
 * the base screen. onCreate must call initControls before anything touches the inherited email,
 * password and button fields. It then wires text watchers that re-run validation and copies each
 * email edit into the username field. It also ties the two spinners together, so choosing a server
 * type resets security and refills the port. When Next starts verification, getEmailAccount turns
 * the spinner positions back into account constants.
 */
package com.belviren.client.settings.safereader;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belviren.client.R;
import com.belviren.client.safereader.email.EmailAccount;

public class EmailAccountAddManualScreen extends EmailAccountAddScreenBase
{
	String[] SERVER_TYPES = {"IMAP", "POP3"};
	
	EditText m_txtUsername;
	EditText m_txtServer;
	EditText m_txtPort;
	Spinner m_spinServerType;
	Spinner m_spinSecurityType;
	
	/**
	 * Adds to the base check (email and password) by also requiring non-blank username, server and
	 * port text; each check runs only while every earlier one passed, so the first blank field
	 * ends the chain.
	 */
	@Override
	boolean isInputValid()
	{
		boolean canEnable = super.isInputValid();
		
		if (canEnable)
			canEnable = canEnable && isEmpty(m_txtUsername);
		
		if (canEnable)
			canEnable = canEnable && isEmpty(m_txtServer);
		
		if (canEnable)
			canEnable = canEnable && isEmpty(m_txtPort);
		
		return canEnable;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		
		setContentView(R.layout.email_account_add_manual);
		
		// Looks up the email, password and button views owned by the base class; the watchers and
		// validation below read them, so this must come first.
		initControls();
		
		updateNextButton();
		
		m_txtUsername = (EditText)this.findViewById(R.id.txt_username);
		m_txtPort = (EditText)this.findViewById(R.id.txt_port);
		m_txtServer = (EditText)this.findViewById(R.id.txt_server);
		m_spinServerType = (Spinner)this.findViewById(R.id.spin_server_type);
		m_spinSecurityType = (Spinner)this.findViewById(R.id.spin_security);
		
		// Any edit to these four fields re-evaluates whether Next is enabled.
		addValidationListener(m_txtUsername);
		addValidationListener(m_txtPort);
		addValidationListener(m_txtServer);
		addValidationListener(m_txtPassword);
		
		m_txtEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Copies the whole email address into the username field on every change,
				// replacing any username typed earlier; the setText also fires the username's own
				// validation watcher.
				m_txtUsername.setText(m_txtEmail.getText());
				updateNextButton();
			}
		});
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.email_server_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinServerType.setAdapter(adapter);
		m_spinServerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
		
				// Moves security to the second entry, then the first, and then calls its listener
				// directly with position 0. This refills the port for the new server type even
				// when security already sat at the first entry and no selection change fires.
				m_spinSecurityType.setSelection(1);
				m_spinSecurityType.setSelection(0);
				m_spinSecurityType.getOnItemSelectedListener().onItemSelected(m_spinSecurityType,
						m_spinSecurityType.getSelectedView(), 0, m_spinSecurityType.getSelectedItemId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		adapter = ArrayAdapter.createFromResource(this,
				R.array.email_security_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinSecurityType.setAdapter(adapter);
		m_spinSecurityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 of the server spinner is IMAP; any other position is handled as POP3,
				// the same split getEmailAccount uses.
				boolean isImap = 
						(m_spinServerType.getSelectedItemPosition() == 0 ? true :false);
				// Positions follow the security order in getEmailAccount (0 none, 1 SSL, 2 TLS):
				// IMAP gives 143, 993, 993 and POP3 gives 110, 995, 995. For example, POP3 with
				// position 1 writes 995, and a position outside 0 to 2 leaves 0.
				int port = 0;
				if (isImap)
				{
					switch (position)
					{
					case 0: port = 143; break;
					case 1: port = 993; break;
					case 2: port = 993; break;
					}
				}
				else
				{
					switch (position)
					{
					case 0: port = 110; break;
					case 1: port = 995; break;
					case 2: port = 995; break;
					}
				}
				
				// Replaces any port typed by hand whenever the security or server type selection
				// changes.
				m_txtPort.setText(Integer.toString(port));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});

	}
	
	protected EmailAccount getEmailAccount()
	{
		// Builds a new account from the current field values; verifyAccount calls it on the UI
		// thread before the background task starts.
		EmailAccount account = new EmailAccount();
		 
		account.accountType = EmailAccount.EMAIL_ACCOUNT_TYPE_OTHER;
		
		account.emailAddress = m_txtEmail.getText().toString();
		account.username = m_txtUsername.getText().toString();
		account.password = ((EditText)this.findViewById(R.id.txt_password)).getText().toString();
		account.server = ((EditText)this.findViewById(R.id.txt_server)).getText().toString();
		int serverType = m_spinServerType.getSelectedItemPosition();
		if (serverType == 0)
		{
			// IMAP
			account.serverType = EmailAccount.SERVER_TYPE_IMAP;
		}
		else
		{
			// POP
			account.serverType = EmailAccount.SERVER_TYPE_POP3;
		}
 
		// Positions 0, 1 and 2 map to none, SSL and TLS; any other position leaves securityType
		// unassigned here.
		int securityType = m_spinSecurityType.getSelectedItemPosition();
		switch (securityType)
		{
		case 0: account.securityType = EmailAccount.SECURITY_TYPE_NONE; break;
		case 1: account.securityType = EmailAccount.SECURITY_TYPE_SSL; break;
		case 2: account.securityType = EmailAccount.SECURITY_TYPE_TLS; break;
		}

		// Port text that is not a decimal integer makes parseInt throw NumberFormatException,
		// since validation only requires the field to be non-blank.
		account.port = Integer.parseInt(m_txtPort.getText().toString());
		
		return account;
	}

}
