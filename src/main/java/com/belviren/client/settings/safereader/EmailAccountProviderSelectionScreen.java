/*
 * Offers the email providers as an icon list. Gmail, Hotmail, Yahoo and AOL open the simple add
 * screen with the provider's type, and the last entry opens the manual screen.
 */
package com.belviren.client.settings.safereader;

import android.os.Bundle;

import com.belviren.client.R;
import com.belviren.client.ui.SimpleIconListScreen;

public class EmailAccountProviderSelectionScreen extends SimpleIconListScreen
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both are set before super.onCreate, so they are already in place when the base screen
		// runs its setup.
		m_listItemResource = R.layout.simple_list_item_1_image;
		setForwardToNextActivity(true);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.safereader_email_accounts_title));
	}
	
	@Override
	protected void onInitListItems()
	{
		addListItem(getString(R.string.safereader_email_gmail), "", R.drawable.email_gmail, EmailAccountAddSimpleScreen.class, 0);
		addListItem(getString(R.string.safereader_email_hotmail), "", R.drawable.email_hotmail, EmailAccountAddSimpleScreen.class, 1);
		addListItem(getString(R.string.safereader_email_yahoo), "", R.drawable.email_yahoo, EmailAccountAddSimpleScreen.class, 2);
		addListItem(getString(R.string.safereader_email_aol), "", R.drawable.email_aol, EmailAccountAddSimpleScreen.class, 3);
		// Uses the base overload with no type parameter, so the manual screen receives no provider
		// type.
		addListItem(getString(R.string.safereader_email_other), getString(R.string.safereader_email_other_desc), R.drawable.email_other, EmailAccountAddManualScreen.class);
	}
	
	/**
	 * Passes the type (0 to 3 here) as decimal text, which the simple add screen turns back into
	 * an int with Integer.parseInt.
	 */
	protected void addListItem(String title, String description, int iconResource, Class activityToStart, int emailAccountType)
	{
		super.addListItem(title, description, iconResource, activityToStart, Integer.toString(emailAccountType));
	}

}
