package com.belviren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belviren.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of items, each an icon with a title and a description, that opens an activity when
 * picked. Subclasses add the items in onInitListItems.
 */
public abstract class SimpleIconListScreen extends VLActivityBase
{
	/**
	 * The string extra that carries an item's parameter to the activity it opens.
	 */
	private static final String EXTRA_LIST_ITEM_PARAM = "listitemparam";

	/**
	 * Row layout, set before onCreate: an image @android:id/icon1 and texts @android:id/text1
	 * (title) and @android:id/text2 (description); a row may leave out the description.
	 */
	protected int m_listItemResource = R.layout.simple_list_item_2_image;

	private boolean m_forwardToNextActivity = false;

	private final ArrayList<HashMap<String, Object>> m_rows = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<Intent> m_intents = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ListView list = new ListView(this);
		setContentView(list);

		onInitListItems();

		list.setAdapter(new SimpleAdapter(this, m_rows, m_listItemResource,
				new String[] { "icon", "title", "description" },
				new int[] { android.R.id.icon1, android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(m_intents.get(position));
				if (m_forwardToNextActivity) {
					finish();
				}
			}
		});
	}

	/**
	 * Adds the items with addListItem; called once from onCreate.
	 */
	protected abstract void onInitListItems();

	protected void addListItem(String title, String description, int iconResource, Class<?> activityToStart)
	{
		addListItem(title, description, iconResource, activityToStart, null);
	}

	/**
	 * @param param handed to the opened activity as EXTRA_LIST_ITEM_PARAM; null sends none
	 */
	protected void addListItem(String title, String description, int iconResource, Class<?> activityToStart, String param)
	{
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("icon", iconResource);
		row.put("title", title);
		row.put("description", description);
		m_rows.add(row);

		Intent intent = new Intent(this, activityToStart);
		if (param != null) {
			intent.putExtra(EXTRA_LIST_ITEM_PARAM, param);
		}
		m_intents.add(intent);
	}

	/**
	 * When set, picking an item also closes this screen, so going back from the opened activity
	 * skips the list.
	 */
	protected void setForwardToNextActivity(boolean forward)
	{
		m_forwardToNextActivity = forward;
	}
}
