/*
 * Help home screen: fills a table with one row per primary ActionItem, wires buttons that open the
 * support page, a video and the about screen, and converts two example text views from HTML.
 * initialize needs the layout already set, since it takes its table from it and inflates rows into
 * it. The activity also implements ActionItemClickListener: onActionClicked starts an item's
 * intent when it has one, and onActionDetailsClicked returns false.
 */
package com.belviren.client.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.home.ActionItem;
import com.belviren.client.home.HomeExamplesView;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.ui.VLActivityBase;

public class HelpHomeScreen extends VLActivityBase implements HomeExamplesView.ActionItemClickListener {

  private Button issuesBtn;
  private Button videoBtn, aboutBtn;
  HomeExamplesView.ActionItemClickListener listener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listener = this;
    setContentView(R.layout.help_home);

    initialize((LinearLayout) findViewById(R.id.table));

    issuesBtn = (Button)findViewById(R.id.btn_issues);
    issuesBtn.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View arg0) {
          // The support address comes from resources at click time and opens in any app that
          // handles ACTION_VIEW.
          String supportURL = getResources().getString(R.string.settings_default_support_url);
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(supportURL));
          startActivity(i); 

        }
      }
    );

    videoBtn = (Button)findViewById(R.id.btn_video);
    videoBtn.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View arg0) {
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=Vqs8XfXxgz4"));
          startActivity(i);
        }
      }
    );

    aboutBtn = (Button)findViewById(R.id.btn_about);
    aboutBtn.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View arg0) {
          Intent i = new Intent(HelpHomeScreen.this,AboutScreen.class);
          startActivity(i);
        }
      }
    );
    
    //render the tooltips in RichText
    doHtml((TextView)findViewById(R.id.example_2));
    doHtml((TextView)findViewById(R.id.example_3));
  }

  //render the view's text as RichText
  private void doHtml(TextView t) {
    // The text is read back as a plain string, so any styling it already had is dropped before the
    // markup is parsed again.
    t.setText(Html.fromHtml(t.getText().toString()));
  }

  //launch the appropriate intent (when clicked)
  public void onActionClicked(ActionItem item) {
    Intent intent=item.getIntent(this);
    // getIntent may return null, in which case the click does nothing.
    if (intent!=null) {
      startActivity(intent);
    }
  }

  /**
   * Fills the table with one row per primary action, followed by a spacer.
   * @param table parent layout
   */
  public void initialize(LinearLayout table) {
    this.table = table;
    ActionItem[] items=ActionItem.getPrimary();
    for (int i=0; i<items.length; i++) {
      ActionItem item=items[i];
      //List Item inflate into parent
      View.inflate(HelpHomeScreen.this, R.layout.home_action_list_item, table);
      // loop child, get last, since we added ourself
      View v = table.getChildAt( table.getChildCount()-1 );
      // The first row gets the top cell, the last the bottom cell and the rest the middle cell;
      // with a single item the i == 0 test wins, so that row gets only the top cell, and two items
      // give top then bottom.
      if ( i == 0 ) v.setBackgroundResource(R.drawable.cell_top);
      else if ( i == items.length-1) v.setBackgroundResource(R.drawable.cell_bottom);
      else v.setBackgroundResource(R.drawable.cell);
      //get the views to configure
      ImageView icon = (ImageView)v.findViewById(R.id.icon);
      TextView heading = (TextView)v.findViewById(R.id.heading);
      TextView subheading = (TextView)v.findViewById(R.id.subheading);
      //assign details from the ActionItem
      heading.setText( item.getName(getResources()) );
      // Only the example subheading is parsed as HTML; the heading is set as plain text.
      subheading.setText( Html.fromHtml(item.getExample(getResources())) );

      icon.setImageResource(item.getSmallIconResource());
    }

    // A 20 dip spacer, converted to pixels for the screen density, is added after the rows, even
    // when there are no items.
    View v = new View(this);
    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UIUtils.convertDipsToPixels(getResources(), 20)));
    table.addView(v);
  }

  // details clicks are not handled here
  public boolean onActionDetailsClicked(ActionItem item) {
    return false;
  }

  private LinearLayout table;
  private RelativeLayout srch;
  private RelativeLayout msg;
  private RelativeLayout more;
  private RelativeLayout vd;
}
