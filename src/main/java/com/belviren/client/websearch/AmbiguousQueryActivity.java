/*
 * Reads the query and url extras set by WebSearchHandler and shows the query with a closing-quote
 * image after it. Go opens the url in a viewer and reports the url to the recognition statistics.
 * Back just finishes. The checkbox stores web_search_direct, which lets WebSearchHandler skip this
 * screen afterwards. handleIntent runs from both onCreate and onNewIntent, so a reused instance
 * shows the latest query and url.
 */
package com.belviren.client.websearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivity;

/**
 * Shows an ambiguous query to the user, who can choose whether to go to the web page associated
 * with the action or to go back.
 */
 
public class AmbiguousQueryActivity extends VLActivity implements Html.ImageGetter{

	private Button backButton;
	private Button goButton;
	private CheckBox checkBox;
	/**
	 * Set by handleIntent and read later by the Go button and sendAcceptedText.
	 */
	private String url;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.social_update));
        setContentView(R.layout.ambiguous_query);
        
        backButton = (Button) findViewById(R.id.btn_back);
        goButton = (Button) findViewById(R.id.btn_go);        
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        
        backButton.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        goButton.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is not finished here, so returning from the viewer comes back to
				// this screen.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				sendAcceptedText();
			}
		});
        
        checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes the current checked state on every click, so unchecking brings the
				// ambiguity screen back for later searches.
				Settings.setBoolean("web_search_direct", checkBox.isChecked());												
			}
		});
        handleIntent(getIntent());
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
    
    private void handleIntent(Intent intent) {
		Bundle from=intent.getExtras();
		String t1 = from.getString("query");
		url = from.getString("url");
		 
		TextView tv = (TextView) findViewById(R.id.TextView01);
		tv.setText(t1);
		// The non-breaking space keeps the quote image on the same line as the last word of the
		// query.
		final String quoteCloseSource = "&#160;<img src=\"quoteclose\" align=\"top\"/>";
		final Spanned quoteClose = Html.fromHtml(quoteCloseSource, AmbiguousQueryActivity.this, null);
		tv.append(quoteClose);
				
		TextView tv2 = (TextView) findViewById(R.id.text_detail);        
        // Re-parses the layout's own text as HTML so markup in that string resource is rendered.
        tv2.setText(Html.fromHtml(tv2.getText().toString()));
	}
    
    @Override
	public Drawable getDrawable(String source) {
		
		// The source argument is ignored, so every img tag gets the quoteclose bitmap. Bounds are
		// set to the bitmap size so the image span has a size to draw at.
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.quoteclose);
		final BitmapDrawable bm = new BitmapDrawable(bitmap);
		bm.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return bm;
	}
    
    /**
     * Wraps the url in an AcceptedText fragment and sends it through RecognitionManager. The url
     * is HTML-escaped first so characters such as & or quotes cannot break the markup; "a&b"
     * becomes "a&amp;b".
     */
    private void sendAcceptedText() {
		
		SRStatisticsCollection stats = new SRStatisticsCollection();
        StringBuffer acceptedText = new StringBuffer();
        acceptedText.append("<AcceptedText pt=\"wsearch:def\">");
        acceptedText.append("<Tag u=\"text\">");
        acceptedText.append(TextUtils.htmlEncode(url));
        acceptedText.append("</Tag>");
        acceptedText.append("</AcceptedText>");
        stats.setAcceptedText(acceptedText.toString());
        RecognitionManager.getInstance().sendStatsToServer(stats);
	}
    
}
