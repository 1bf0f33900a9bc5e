package com.belviren.client.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A simple list adapter over a list of MultipleFieldResource objects
 * that inflates a layout resource for each row and fills the
 * given text view ids with the text each object returns for them.
 */
public class MultipleFieldArrayAdaptor<T> extends BaseAdapter implements ListAdapter {

	private int textViewResource;
	private int[] textViewResourceIds;
	private List<? extends MultipleFieldResource> list;
	private Context context;
	
	/**
	 * Keeps the given list itself, so later changes to it show through getCount and getView.
	 */
	public MultipleFieldArrayAdaptor(Context context, int textViewResource,
			int[] textViewResourceIds, List<? extends MultipleFieldResource> objects) {
		this.list = objects;
		this.context = context;
		this.textViewResource = textViewResource;
		this.textViewResourceIds = textViewResourceIds;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, textViewResource, null);
		// Every id in textViewResourceIds must name a TextView in the row layout.
		for(int i = 0; i < textViewResourceIds.length; i++){
			TextView tf = (TextView)v.findViewById(textViewResourceIds[i]);
			tf.setText(list.get(position).stringForResourceID(textViewResourceIds[i]));
		}
		return v;
	}
	

}
