/*
 * A LinearLayout that inflates the tos_dialog layout into itself; init then turns the link
 * TextView's text from the layout into HTML with clickable links, and both constructors run the
 * same steps.
 */
package com.belviren.client.tos;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belviren.client.R;

class TermsOfServiceView extends LinearLayout{
	TextView m_tosLink;
	boolean m_showingTosLink = true;
	
	public TermsOfServiceView(Context context) {
		super(context);
        View.inflate(getContext(), R.layout.tos_dialog, this);
        init();		
	}
	
	public TermsOfServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
        View.inflate(getContext(), R.layout.tos_dialog, this);
        init();		
	}

    void init() {    	
    	m_tosLink = (TextView)findViewById(R.id.text_tos_link);
    	
        m_tosLink.setVisibility(VISIBLE);
        m_tosLink.setVisibility(VISIBLE);
        
        // The movement method is what lets tapped links in the HTML text open; without it they are
        // drawn but do nothing.
        m_tosLink.setMovementMethod(LinkMovementMethod.getInstance());
        m_tosLink.setText(Html.fromHtml(m_tosLink.getText().toString()));
    }    	
}
