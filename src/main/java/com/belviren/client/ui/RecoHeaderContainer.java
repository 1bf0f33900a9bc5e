package com.belviren.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;

/**
 * Encapsulates header info.
 */
public class RecoHeaderContainer extends RelativeLayout
{

    private TextView status;
	
	/**
	 * Constructor used when inflated by a layout
	 * @param context
	 * @param attrs
	 */
	public RecoHeaderContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// status must be assigned before reset(), which writes to it.
		status = (TextView) findViewById(R.id.label_status);
	    reset();
	}
	
	/**
	 * Resets to listening
	 */
	public void reset()
	{
		// Text comes from the application instance's resources, so BelvirenApplication must exist
		// before this view inflates.
		status.setText(BelvirenApplication.getInstance().getResources().getString(R.string.main_listening));
		setBackgroundResource(R.drawable.listen_back);

	}
	
	/**
	 * Shows the thinking status and background
	 */
	public void showThinking()
	{
		status.setText(BelvirenApplication.getInstance().getResources().getString(R.string.main_thinking));
		setBackgroundResource(R.drawable.think_back);
	}
	
	/**
	 * The header does not react to level changes.
	 */
	public void onRMSChanged(float rmsDB)
	{
	}
	
}
