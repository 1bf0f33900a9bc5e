/*
 * Wraps the done, cancel and speak buttons of an inflated layout, finds them once inflation
 * finishes, and forwards their taps to a single RecoButtonContainerListener. Callers drive the
 * visible state through reset, showOKButton, showSpeakButton and the enable/disable methods. The
 * cancel and speak taps disable done and cancel themselves, so enableButtons must be called to
 * make them usable again.
 */
package com.belviren.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.belviren.client.R;

public class RecoButtonContainer extends android.widget.LinearLayout
{
	/**
	 * Held as plain View so the layout may use either Button or ImageButton; the private
	 * setEnabled helper only acts on those two types.
	 */
	private View doneButton, cancelButton,  speakButton;
	private RecoButtonContainerListener listener;

	public static interface RecoButtonContainerListener
	{
		public void onSpeakTapped();
		public void onDoneTapped();
		public void onCancelTapped();
	}
	
	/**
	 * Constructor used when inflated by a layout
	 * @param context
	 * @param attrs
	 */
	public RecoButtonContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(RecoButtonContainerListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
	    // The inflated children must include btn_done, btn_cancel and btn_speak, because each
	    // lookup result is dereferenced at once.
	    doneButton = findViewById(R.id.btn_done);
	    doneButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// There is no null check here, so setListener must run before any button can
					// be tapped.
					listener.onDoneTapped();
				}
			});
	    
	    cancelButton = findViewById(R.id.btn_cancel);
	    cancelButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					disableButtons();
					listener.onCancelTapped();
				}
			});
	    
	    speakButton = findViewById(R.id.btn_speak);    
		speakButton.setOnClickListener(new View.OnClickListener()
	    {
			public void onClick(View view)
			{
				disableButtons();
				listener.onSpeakTapped();
			}
		});
	}

	public void reset()
	{
		speakButton.setVisibility(GONE);
		cancelButton.setVisibility(VISIBLE);
        doneButton.setVisibility(VISIBLE);

        //Change cancel button text if it's a button
		if(cancelButton instanceof Button)
		{
			Button b = (Button)cancelButton;
			b.setText(getContext().getResources().getString(R.string.cancel_uc));
		}
		
		// Done and cancel are left visible but disabled, and enableButtons has to follow before
		// they react.
		disableButtons();
	}

	public void showOKButton()
	{
		doneButton.setVisibility(GONE);
		
        //Change cancel button text if it's a button
		if(cancelButton instanceof Button)
		{
			Button b = (Button)cancelButton;
			// The cancel button now acts as the OK button, so tapping it still reports
			// onCancelTapped.
			b.setText(getContext().getResources().getString(R.string.ok));
		}
	}
	
	//Reveals the big speak button
	public void showSpeakButton()
	{
		speakButton.setVisibility(VISIBLE);
		doneButton.setVisibility(GONE);
	}
	
	public void disableDoneButton()
	{
		setEnabled(doneButton, false);		
	}
	
	public void disableButtons()
	{
		setEnabled(doneButton, false);
		setEnabled(cancelButton, false);
	}
		
	public void enableButtons()
	{
		setEnabled(doneButton, true);
		setEnabled(cancelButton, true);		
	}
	
	/**
	 * Views of any other type are left unchanged.
	 */
	private static void setEnabled(View view, boolean enable)
	{
		if(view instanceof Button)
		{
			Button b = (Button)view;
			b.setEnabled(enable);
		}
		else if(view instanceof ImageButton)
		{
			ImageButton b = (ImageButton)view;
			b.setEnabled(enable);			
		}
		
	}

}
