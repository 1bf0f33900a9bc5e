/*
 * Lists the stored email accounts as rows of icon, address and enabled or disabled state. A tapped
 * row opens the edit screen, and the add control opens the provider picker. updateList rebuilds
 * the rows from EmailAccountManager on create and on every resume, so changes made in the edit or
 * add screens appear on return. The row list and m_emailAccounts are kept index for index, which
 * is how a tapped position becomes an account id.
 */
package com.belviren.client.settings.safereader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TwoLineListItem;

import com.belviren.client.R;
import com.belviren.client.safereader.email.EmailAccount;
import com.belviren.client.safereader.email.EmailAccountManager;
import com.belviren.client.ui.VLActivityBase;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailAccountListScreen extends VLActivityBase
{
	/**
	 * When this extra is true, the provider picker opens straight away on top of the newly created
	 * list.
	 */
	public static final String EXTRA_AUTO_SHOW_ADD_SCREEN = "auto_show_add";
	
	SimpleAdapter m_accountAdapter;
	ListView m_listView;
	TwoLineListItem m_newAccountItem;
	
	/**
	 * Backing data for m_accountAdapter; updateList changes it in place rather than replacing it,
	 * so the adapter keeps reading the same list.
	 */
	ArrayList<HashMap<String, Object>> list 
		= new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Account objects in row order; a tapped row position indexes this list to find the account
	 * id.
	 */
	ArrayList<EmailAccount> m_emailAccounts;
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.email_account_list);
		
		setTitle(getString(R.string.safereader) + " > " + 
				getString(R.string.settings_email_accounts));
		
		// The keys icon1, line1 and line2 bind to each row's icon and two text views; updateList
		// fills every item with exactly these keys.
		m_accountAdapter = new SimpleAdapter(this, list, R.layout.simple_list_item_2_image,
        new String[] { "icon1", "line1", "line2" },
        new int[] { android.R.id.icon1, android.R.id.text1, android.R.id.text2 });
		updateList();
		
		m_listView = (ListView)this.findViewById(R.id.ListView01);
		m_listView.setAdapter(m_accountAdapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EmailAccountListScreen.this, 
						EmailAccountEditScreen.class);
				intent.putExtra(EmailAccountEditScreen.EXTRA_ACCOUNT_ID, 
						m_emailAccounts.get(position).id);
				startActivity(intent);
			}
		});
	
		this.findViewById(R.id.add_email_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EmailAccountListScreen.this, 
						EmailAccountProviderSelectionScreen.class));
			}
		});
		
		if (this.getIntent().getBooleanExtra(EXTRA_AUTO_SHOW_ADD_SCREEN, false))
		{
			startActivity(new Intent(this,
					EmailAccountProviderSelectionScreen.class));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		updateList();
	}
	
	void updateList()
	{
		// Accounts are fetched twice, once for m_emailAccounts and once to build the rows; click
		// lookups assume both calls return the same order.
		m_emailAccounts = EmailAccountManager.getEmailAccounts(this);
		
		list.clear();
        ArrayList<EmailAccount> accounts = EmailAccountManager.getEmailAccounts(this);
		
        int numAccounts = accounts.size();
        	for (int i = 0; i < numAccounts; ++i)
        	{
        		EmailAccount ac = accounts.get(i);
        		
        		HashMap<String, Object> item = new HashMap<String, Object>();
        		item.put("line1", ac.emailAddress);
        		item.put("line2", ac.isEnabled() 
        				? getString(R.string.settings_email_enabled)
        				: getString(R.string.settings_email_disabled));
        		item.put("icon1", ac.getImageResourceId());
        		list.add(item);
        	}
		
		// Tells the adapter its data changed so the list redraws with the rebuilt rows.
		m_accountAdapter.notifyDataSetInvalidated();
		
		// This extra text view is shown only when at least one account exists, and hidden
		// otherwise.
		if (m_emailAccounts.size() > 0)
		{
			this.findViewById(R.id.text_other_choice_count).setVisibility(View.VISIBLE);
		}
		else
		{
			this.findViewById(R.id.text_other_choice_count).setVisibility(View.GONE);
		}
		
	}
	
}
