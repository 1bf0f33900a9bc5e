/*
 * A dialog without a title that cannot be cancelled, showing a status line, a spinner and up to
 * two buttons. The builder-style setters only store text, visibility and listeners in fields.
 * onCreate copies those fields into the inflated views, so button settings take effect only if
 * made before the dialog is created. setStatus alone also updates the live view once created is
 * true.
 */
package com.belviren.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belviren.client.R;

/**
 * Progress dialog with up to two buttons.
 * Usage:
 *  new ProgressPopup(ctx)
 *  .setStatus("Status")
 *  .showLeftButton("Left Button", new View.OnClickListener(){ .... })
 *  .showRightButton("Right Button", new View.OnClickListener() { ...})
 */

public class ProgressPopup extends Dialog
{

    private String m_status = "";
    private ProgressBar spinner;
    private String m_btn0Text = "";
    private String m_btn1Text = "";
    /**
     * Both buttons start VISIBLE with empty text and no listener until shown with text or hidden.
     */
    private int m_btn0Visibiliy = View.VISIBLE;
    private int m_btn1Visibiliy = View.VISIBLE;
    private android.view.View.OnClickListener m_btn0ClickListener = null;
    private android.view.View.OnClickListener m_btn1ClickListener = null;
    /**
     * Set at the end of onCreate; until then the view fields are null and setStatus only stores
     * the text.
     */
    private boolean created = false;
    
    private TextView status;
    private android.widget.LinearLayout buttonContainer;
    private Button button0;
    private Button button1;

	public ProgressPopup(Context context) {
		
		super(context, R.style.Theme_Dialog);
		this.setCancelable(false);
		
	    // requestWindowFeature must run before content is set, which it does here because
	    // onCreate's setContentView comes later.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.progress_popup);
		
		status = (TextView) this.findViewById(R.id.status);
		status.setText(m_status);
		spinner = (ProgressBar) this.findViewById(R.id.spinner);
		
		buttonContainer = (android.widget.LinearLayout) this.findViewById(R.id.button_container);
		
		button0 = (Button) this.findViewById(R.id.btn_0);
		button0.setVisibility(m_btn0Visibiliy);
		button0.setText(m_btn0Text);
		button0.setOnClickListener(m_btn0ClickListener);
		
		button1 = (Button) this.findViewById(R.id.btn_1);			
		button1.setVisibility(m_btn1Visibiliy);
		button1.setText(m_btn1Text);
		button1.setOnClickListener(m_btn1ClickListener);
		
		// When both buttons are GONE, the container is hidden too, so it takes no space in the
		// layout.
		if (button0.getVisibility() == View.GONE && button1.getVisibility() == View.GONE) {
			buttonContainer.setVisibility(View.GONE);
			buttonContainer.invalidate();
			buttonContainer.requestLayout();
		}		
		
		created = true;
	}
		
	/**
	 * Every setter returns this so calls can be chained before show.
	 */
	public ProgressPopup hideButtons(){hideLeftButton(); hideRightButton(); return this;}
	
	public ProgressPopup hideLeftButton(){m_btn0Visibiliy = View.GONE; return this;}
	public ProgressPopup showLeftButton(String text, android.view.View.OnClickListener listener){m_btn0Visibiliy = View.VISIBLE; m_btn0Text = text; m_btn0ClickListener = listener; return this;}
	
	public ProgressPopup hideRightButton(){m_btn1Visibiliy = View.GONE; return this;}
	public ProgressPopup showRightButton(String text, android.view.View.OnClickListener listener){m_btn1Visibiliy = View.VISIBLE; m_btn1Text = text; m_btn1ClickListener = listener; return this;}
		
	public ProgressPopup setStatus(String status){
		m_status = status;
		if (created){
			this.status.setText(status);		
		}
		return this;
	}	

}
