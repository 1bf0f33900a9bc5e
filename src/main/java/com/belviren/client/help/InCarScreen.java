/*
 * Shows an in-car help walkthrough as horizontally scrolling pages inside a ScrollableContainer,
 * with four dot images marking the current page. onCreate sets up the container with this activity
 * as its change listener, fills the welcome, examples and tips pages with HTML text and icons from
 * resources, and logs a landing-page view. onScrollableContainerItemChanged then redraws the dots
 * each time the visible page changes, and the done button finishes the activity.
 */
package com.belviren.client.help;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.scroller.ScrollableItem;
import com.belviren.client.scroller.ScrollableItemChangeListener;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.userlogging.UserLoggingEngine;

public class InCarScreen extends VLActivityBase implements ScrollableItemChangeListener {
	private ScrollableContainer scrollContainer;
	private ImageView dot_0;
	private ImageView dot_1;
	private ImageView dot_2;
	private ImageView dot_3;
	private LinearLayout progressContainer;
	
	private ProgressBar progressBar;
	private Button doneButton;
  
	@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, otherwise Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.car_help);
    
    UIUtils.setActivityBackgroundToSystemWallpaper(this);
    
    scrollContainer = (ScrollableContainer)findViewById(R.id.scroll_container);
		scrollContainer.setChangeListener(this);
		scrollContainer.init();
		scrollContainer.setCurrentScreenIndex(0);
		dot_0 = (ImageView) findViewById(R.id.dot_0);
		dot_1 = (ImageView) findViewById(R.id.dot_1);
		dot_2 = (ImageView) findViewById(R.id.dot_2);
		dot_3 = (ImageView) findViewById(R.id.dot_3);
		progressContainer = (LinearLayout) findViewById(R.id.progress_container);
		// INVISIBLE hides the progress bar but keeps its space in the layout.
		progressContainer.setVisibility(View.INVISIBLE);
		
    doneButton = (Button) findViewById(R.id.done);
    doneButton.setText(getString(R.string.done));
    doneButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        InCarScreen.this.finish();
      }
    });
    
    // One Spanned variable is reused for each string parsed from resources.
    Spanned html;
    
    RelativeLayout welcomeItem = (RelativeLayout) findViewById(R.id.item_welcome);
    
    TextView welcomeBody = (TextView) welcomeItem.findViewById(R.id.welcome_body);
    html = Html.fromHtml(getString(R.string.help_incar_info));
    welcomeBody.setText(html);
    
    ImageButton rightBtn = (ImageButton) welcomeItem.findViewById(R.id.right_btn);
    rightBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Only the welcome page wires a right-arrow button here; it asks the container to move one
        // page to the right.
        scrollContainer.scrollRight();
      }
    });
    
    TextView count = (TextView) welcomeItem.findViewById(R.id.count);
    count.setText(getString(R.string.help_one_of_four));
    
    RelativeLayout wycsItem = (RelativeLayout) findViewById(R.id.item_wycs);

    // Each page has its own view with the count id, so the lookup is scoped to the page layout
    // rather than the whole activity.
    TextView count1 = (TextView) wycsItem.findViewById(R.id.count);
    count1.setText(getString(R.string.help_two_of_four));
    
    TextView callEx = (TextView) wycsItem.findViewById(R.id.text_call);
    ImageView callIc = (ImageView) wycsItem.findViewById(R.id.icon_call);
    
    TextView textEx = (TextView) wycsItem.findViewById(R.id.text_text);
    ImageView textIc = (ImageView) wycsItem.findViewById(R.id.icon_text);
    
    TextView navEx = (TextView) wycsItem.findViewById(R.id.text_nav);
    ImageView navIc = (ImageView) wycsItem.findViewById(R.id.icon_nav);
    
    TextView srEx = (TextView) wycsItem.findViewById(R.id.text_sr);
    ImageView srIc = (ImageView) wycsItem.findViewById(R.id.icon_sr);
    
    // Each of the four examples pairs an HTML text from resources with its matching icon.
    html = Html.fromHtml(getString(R.string.car_iux_ex1));
    callEx.setText(html);
    callIc.setImageResource(R.drawable.car_ic_call);
    
    html = Html.fromHtml(getString(R.string.car_iux_ex2));
    textEx.setText(html);
    textIc.setImageResource(R.drawable.car_ic_sms);
    
    html = Html.fromHtml(getString(R.string.car_iux_ex3));
    navEx.setText(html);
    navIc.setImageResource(R.drawable.car_ic_nav);
    
    html = Html.fromHtml(getString(R.string.car_iux_ex4));
    srEx.setText(html);
    srIc.setImageResource(R.drawable.car_ic_sr);
    
    
    RelativeLayout tipsItem = (RelativeLayout) findViewById(R.id.item_tips);
    
    TextView count2 = (TextView) tipsItem.findViewById(R.id.count);
    count2.setText(getString(R.string.help_three_of_four));
    
    
    //landingPage ULE
    UserLoggingEngine.getInstance().landingPageViewed("car-help");
  }

	public void onScrollableContainerItemChanged(ScrollableContainer container,
			ScrollableItem prevItem, ScrollableItem newItem, int newItemIndex) {
		// Dot positions 0 to 3 match page indexes; for index 2, dot_2 gets the active image and
		// the other three the inactive one, and an index outside 0 to 3 leaves every dot inactive.
		ImageView[] dots = new ImageView[] { dot_0, dot_1, dot_2, dot_3 };
		for (int i = 0; i < dots.length; i++) {
			if (i == newItemIndex) {
				dots[i].setImageResource(R.drawable.car_dot_1);
			} else {
				dots[i].setImageResource(R.drawable.car_dot_0);
			}

		}
		
	}

}
