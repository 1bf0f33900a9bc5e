package com.belviren.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ServerMessage;

/**
 * Container for the recognition overlays.
 * Example: the "say something" and "thinking" progress bar
 * Use this to manage multiple views that get switched around.
 */
public class RecoOverlay extends RelativeLayout
{
	//Listener hooks
	public static interface RecoOverlayListener
	{
		public void onTipsTapped();
	}
	
	private RecoOverlayListener listener;

	//Widgets
	private View progressBar, recognizingContainer, messageContainer, textPrompt;
	private EqualizerView recoEqualizer;
	private TextView textMessage;
	private Button tipsButton;
	
	/**
	 * Constructor used when inflated by a layout
	 * @param context
	 * @param attrs
	 */
	public RecoOverlay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Sets the overlay listener
	 * @param listener
	 */
	public void setListener(RecoOverlayListener listener)
	{
		this.listener = listener;
	}
		
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
	  	progressBar = findViewById(R.id.progressBar1);
	  	// layout_equalizer must be an EqualizerView, or this cast throws.
	  	recoEqualizer = (EqualizerView)findViewById(R.id.layout_equalizer);	  
	  	textPrompt = findViewById(R.id.text_prompt);
	  	
	  	recognizingContainer = findViewById(R.id.layout_recognition);
	  	messageContainer = findViewById(R.id.layout_message);
	  	
	  	textMessage = (TextView)findViewById(R.id.text_message);
	  	// Looked up inside messageContainer, so btn_tips must be a descendant of layout_message.
	  	tipsButton = (Button)messageContainer.findViewById(R.id.btn_tips);
	  	tipsButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// With no listener set, a tips tap does nothing.
					if(listener != null)
						listener.onTipsTapped();
				}
			});

	  	// Runs last because reset() touches every widget assigned above.
	  	reset();
	}
	
	/**
	 * Reveal the recognition container, reset the equalizer
	 * and start out in the thinking state.
	 */
	public void reset()
	{
		recoEqualizer.reset();
		recognizingContainer.setVisibility(VISIBLE);
		messageContainer.setVisibility(GONE);      
		// The tips button is hidden on every reset. Call showTipsButton() again after each reset
		// to bring it back.
		tipsButton.setVisibility(GONE);
		showThinking();
	}
	
	//Message container
	
	/**
	 * Reveals the message from the server.
	 * Will hide several other widgets if they are showing.
	 * 
	 * @param message
	 */
	public void showMessage(ServerMessage message)
	{
		showMessage(message.getMessage());
	}
	
	public void showMessage(Action showMessageAction)
	{
		// The text shown is the action's parameter named "Message".
		String msg = showMessageAction.getStringParamValue("Message");
		showMessage(msg);
	}
	
	public void showTipsButton()
	{
		// The button sits inside the message container, so it is only seen once showMessage() has
		// made that container visible.
		tipsButton.setVisibility(VISIBLE);
	}
	
	public void showMessage(String message)
	{
		// The message and recognition containers are shown one at a time. Only reset() brings
		// recognition back.
		messageContainer.setVisibility(VISIBLE);
		recognizingContainer.setVisibility(GONE);
		textMessage.setText(message);
		messageContainer.startAnimation(AnimationUtils.fadeInAnimation());
	}
	
	//Recognizing container
	
	/**
	 * Show the "say something" text, and show the equalizer
	 */
	public void onStartListening()
	{
		progressBar.setVisibility(GONE);	
		textPrompt.setVisibility(VISIBLE);
		recoEqualizer.setVisibility(VISIBLE);
	}

	/**
	 * Show the progress bar and hide the prompt and equalizer
	 */
	public void showThinking()
	{
		progressBar.setVisibility(VISIBLE);
		recoEqualizer.setVisibility(GONE);
		textPrompt.setVisibility(GONE);		
	}
	
	/**
	 * Show the equalizer and pass it the new level
	 */
	public void onRMSChanged(float rmsDB)
	{
		// Every level update forces the equalizer visible, even after showThinking() hid it.
		recoEqualizer.setVisibility(VISIBLE);
		recoEqualizer.onRMSChanged(rmsDB);
	}
	
	/**
	 * Treat this overlay as modal and returns true.
	 * Nothing should 'fall through' to views underneath.
	 */
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return true;		
	}

	/**
	 * Treat this overlay as modal and returns true.
	 * Nothing should 'fall through' to views underneath.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Returning true consumes every key that reaches this view, including back.
		return true;		
	}


}
