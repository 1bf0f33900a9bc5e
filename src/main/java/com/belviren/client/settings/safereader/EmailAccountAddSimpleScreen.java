/*
 * Adds an account for a known provider from just an email address and password, with the provider
 * chosen on the previous screen. onCreate reads the provider type from the launching intent and
 * shows its icon. getEmailAccount completes a bare user name with the provider's domain and asks
 * EmailAccountManager for that provider's settings.
 */
package com.belviren.client.settings.safereader;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.belviren.client.R;
import com.belviren.client.safereader.email.EmailAccount;
import com.belviren.client.safereader.email.EmailAccountManager;

public class EmailAccountAddSimpleScreen extends EmailAccountAddScreenBase
{
	int m_emailAccountType;
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		
		setContentView(R.layout.email_account_add_simple);

		initControls();

		updateNextButton();
		
		addValidationListener(m_txtEmail);
		addValidationListener(m_txtPassword);
		
		// The type arrives as decimal text; a missing or non-numeric extra makes parseInt throw
		// here.
		m_emailAccountType = 
				Integer.parseInt(getIntent().getStringExtra("listitemparam"));
		
		ImageView im = (ImageView) this.findViewById(R.id.ImageView01);
		im.setImageResource(
				EmailAccount.getImageResourceId(m_emailAccountType));
		
		
	}
	
	@Override
	protected EmailAccount getEmailAccount()
	{
		// Only Gmail, Hotmail and Yahoo have a suffix; any other type keeps an empty one and the
		// address is used as typed.
		String addressSuffix = "";
		switch (m_emailAccountType)
		{
		case EmailAccount.EMAIL_ACCOUNT_TYPE_GMAIL:
			addressSuffix = "@gmail.com";
			break;
		case EmailAccount.EMAIL_ACCOUNT_TYPE_HOTMAIL:
			addressSuffix = "@hotmail.com";
			break;
		case EmailAccount.EMAIL_ACCOUNT_TYPE_YAHOO:
			addressSuffix = "@yahoo.com";
			break;
		default:
			break;
		}

		// Add the suffix if necessary
		EditText txtEmail = (EditText)this.findViewById(R.id.txt_email_address); 
		String email = txtEmail.getText().toString().trim();
		String password = ((EditText)this.findViewById(R.id.txt_password)).getText().toString();
		
		if (email.contains("@") == false 
				&& (addressSuffix.length() > 0))
		{
			email += addressSuffix;
			txtEmail.setText(email);
		}
		
		return EmailAccountManager.getEmailAccountForProvider(
				email, 
				password, 
				m_emailAccountType);
	}

}
