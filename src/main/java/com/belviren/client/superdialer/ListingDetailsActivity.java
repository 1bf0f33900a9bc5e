/*
 * Shows one local-search listing, taken from the application's listing cache by the id in the
 * ListingID extra. bindData fills the text, rating, review and button views from the listing and
 * hides each view whose value is missing. It also starts an image download on an AsyncTask and, on
 * the first bind, may ask the search service for more details. The reply to that request comes
 * back through LocalSearchRequestListenerImpl, which rebinds on the UI thread with fetchMoreDetail
 * set to false. ButtonListenerImpl starts the call, map, navigation, web or reservation intent and
 * then sends a tracking request naming the action. With no id or no cache hit, nothing is bound.
 */
package com.belviren.client.superdialer;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.localsearch.service.LocalSearchListing;
import com.belviren.client.localsearch.service.LocalSearchListing.Review;
import com.belviren.client.localsearch.service.LocalSearchListingCache;
import com.belviren.client.localsearch.service.LocalSearchRequestListener;
import com.belviren.client.localsearch.service.LocalSearchServiceManager;
import com.belviren.client.superdialer.items.ItemReviewDetailView;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.GeoUtil;
import com.belviren.client.util.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class ListingDetailsActivity extends VLActivity {
	/**
	 * Intent extra key holding the cache id of the listing to show.
	 */
	public static final String EXTRA_LISTING_ID = "ListingID";
	
	/**
	 * Page id that onFirstView logs as a landing-page view.
	 */
	public static final String PAGE_ID = "local-listing-details"; 

	private TextView						taglineView;
	private TextView						address1View;
	private TextView						address2View;
	private TextView						phoneNumberView;
	private TextView						sponsoredView;
	private TextView						distanceView;
	private TextView						synopsisView;
	private TextView 						titleView;
	private TextView						textReviews;
	private TextView						providerView;
	private RatingBar						ratingsView; 
	private LinearLayout					layoutDetails;
	private LinearLayout 					layoutReviews;
	private ImageView						imageView;
	private LinearLayout					layoutSecondaryButtons;
	private LinearLayout					layoutSecondaryButtonCaptions;
	private ProgressBar						listingProgressBar;
	private ImageButton						buttonCall;
	private ImageButton						buttonMap;
	private ImageButton						buttonNavigate;
	private ImageButton						buttonWeb;
	private ImageButton						buttonReserve;
	private LocalSearchServiceManager		localSearchService;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ls_listing_detail_activity);
		
		// get the views that need to be updated
		titleView = (TextView) findViewById(R.id.text_title);
		taglineView = (TextView) findViewById(R.id.text_tagline);
		address1View = (TextView) findViewById(R.id.text_address_line1);
		address2View = (TextView) findViewById(R.id.text_address_line2);
		distanceView = (TextView) findViewById(R.id.text_distance);
		sponsoredView = (TextView) findViewById(R.id.text_sponsored);
		phoneNumberView = (TextView) findViewById(R.id.text_phone_number);
		synopsisView = (TextView) findViewById(R.id.text_synopsis);
		providerView = (TextView) findViewById(R.id.text_provider);
		ratingsView = (RatingBar) findViewById(R.id.ratings);
		imageView = (ImageView) findViewById(R.id.image);
		listingProgressBar = (ProgressBar) findViewById(R.id.progress_listing);
		buttonCall = (ImageButton) findViewById(R.id.button_call);
		buttonMap = (ImageButton) findViewById(R.id.button_map);
		buttonNavigate = (ImageButton) findViewById(R.id.button_navigate);
		buttonWeb = (ImageButton) findViewById(R.id.button_web);
		layoutSecondaryButtons = (LinearLayout) findViewById(R.id.layout_action_buttons_2);
		layoutSecondaryButtonCaptions = (LinearLayout) findViewById(R.id.layout_action_button_labels_2);
		buttonReserve = (ImageButton) findViewById(R.id.button_reserve);
		
		localSearchService = new LocalSearchServiceManager();
		
		Intent intent = this.getIntent();
		String listingID = intent.getStringExtra(EXTRA_LISTING_ID);
		// A missing id or a cache miss leaves every view as the layout defines it, with no buttons
		// wired.
		if(listingID != null) {
			LocalSearchListingCache cache = ((BelvirenApplication) getApplication()).getBusinessItemCache();
			LocalSearchListing listing = cache.get(listingID);
			if(listing != null){
				bindData(listing, true);
			}
		}
	}
	
	@Override
	protected void onFirstView() {
		UserLoggingEngine.getInstance().landingPageViewed(PAGE_ID);
	}
	
	/**
	 * True as soon as any one of the listed fields can be fetched in more detail; that alone
	 * triggers the details request.
	 */
	private boolean areMoreDetailsAvailable(LocalSearchListing listing){
		return listing.areMoreDetailsAvailable("Name") ||
			   listing.areMoreDetailsAvailable("RevCnt") ||
			   listing.areMoreDetailsAvailable("ImgUrl") ||
			   listing.areMoreDetailsAvailable("City") ||
			   listing.areMoreDetailsAvailable("State") ||
			   listing.areMoreDetailsAvailable("StName") ||
			   listing.areMoreDetailsAvailable("StNum") ||
			   listing.areMoreDetailsAvailable("Zip") ||
			   listing.areMoreDetailsAvailable("Dist") ||
			   listing.areMoreDetailsAvailable("Lat") ||
			   listing.areMoreDetailsAvailable("Lon") ||
			   listing.areMoreDetailsAvailable("PhoneNumber") ||
			   listing.areMoreDetailsAvailable("Url");
	}
	
	/**
	 * fetchMoreDetail is true only for the first bind from the cache. The rebind from the details
	 * reply passes false, so it downloads the image only when none is shown yet and sends no
	 * other details request, which could otherwise repeat with every reply.
	 */
	private void bindData(LocalSearchListing listing, boolean fetchMoreDetail){
		titleView.setText(listing.getName());
		boolean hasDetails  = false;
		
		// The details block is shown only if the caption or the synopsis has a value; otherwise it
		// is hidden as a whole.
		layoutDetails = (LinearLayout) findViewById(R.id.layout_details);
		
		if(listing.hasValue("Caption")) {
			taglineView.setText(listing.getString("Caption"));
			taglineView.setVisibility(View.VISIBLE);
			hasDetails = true;
		}
		else {
			taglineView.setVisibility(View.GONE);
		}
		
		if(listing.hasValue("Synopsis")) {
			synopsisView.setText(listing.getString("Synopsis"));
			synopsisView.setVisibility(View.VISIBLE);
			hasDetails = true;
		} else {
			synopsisView.setVisibility(View.GONE);
		}
		
		if(hasDetails){
			layoutDetails.setVisibility(View.VISIBLE);
		} else {
			layoutDetails.setVisibility(View.GONE);
		}
		
		if(listing.hasValue("Provider")) {
			// The provider name is appended straight after the "powered by" resource text.
			providerView.setText(getString(R.string.localsearch_powered_by) + listing.getString("Provider"));
			providerView.setVisibility(View.VISIBLE);
		} else {
			providerView.setVisibility(View.GONE);
		}
		
		// The reservation button row and its caption row are shown only when a ReservationURL
		// exists.
		if(listing.hasValue("ReservationURL")){
			layoutSecondaryButtons.setVisibility(View.VISIBLE);
			layoutSecondaryButtonCaptions.setVisibility(View.VISIBLE);
		} else {
			layoutSecondaryButtons.setVisibility(View.GONE);
			layoutSecondaryButtonCaptions.setVisibility(View.GONE);
		}
		
		String address1 = listing.getAddressLine1();
		String address2 = listing.getAddressLine2();
		String distance = listing.getDistanceString();
		
		if(!StringUtils.isNullOrWhiteSpace(address1)){
			address1View.setText(address1);
			address1View.setVisibility(View.VISIBLE); 
		} else {
			address1View.setVisibility(View.GONE);
		}
		
		if(!StringUtils.isNullOrWhiteSpace(address2)){
			address2View.setText(address2);
			address2View.setVisibility(View.VISIBLE);
		} else {
			address2View.setVisibility(View.GONE);
		}
		
		if(!StringUtils.isNullOrWhiteSpace(distance)){
			distanceView.setText(distance);
			distanceView.setVisibility(View.VISIBLE);
		} else {
			distanceView.setVisibility(View.GONE);
		}
		
		ratingsView.setRating((float) listing.getRating());
		if(listing.isSponsored()) {
			sponsoredView.setVisibility(View.VISIBLE);
		} else {
			sponsoredView.setVisibility(View.GONE);
		}
		
		// The number view is always hidden; the number is reached only through the call button.
		phoneNumberView.setVisibility(View.GONE);

		
		// Add listeners to the buttons
		ButtonListenerImpl buttonListener = new ButtonListenerImpl(listing);
		buttonMap.setOnClickListener(buttonListener);
		buttonNavigate.setOnClickListener(buttonListener);
		buttonReserve.setOnClickListener(buttonListener);
		
		// Set up our call button and its listener
		if(listing.hasPhoneNumber()){
			buttonCall.setImageResource(R.drawable.btn_call);
			buttonCall.setOnClickListener(buttonListener);
		} else {
			buttonCall.setImageResource(R.drawable.btn_call_disabled);
			buttonCall.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Resources resources = ((BelvirenApplication)ListingDetailsActivity.this.getApplication()).getResources();
					Toast.makeText(ListingDetailsActivity.this, resources.getString(R.string.localsearch_no_number), Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		// The web button is enabled if either ClickUrl or Url is present, matching the fallback
		// order used in onClick.
		if(listing.hasValue("ClickUrl") || listing.hasValue("Url")){
			buttonWeb.setImageResource(R.drawable.btn_browser);
			buttonWeb.setOnClickListener(buttonListener);
		} else {
			buttonWeb.setImageResource(R.drawable.btn_browser_disabled);
			buttonWeb.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Resources resources = ((BelvirenApplication)ListingDetailsActivity.this.getApplication()).getResources();
					Toast.makeText(ListingDetailsActivity.this, resources.getString(R.string.localsearch_no_web_address), Toast.LENGTH_SHORT).show();
				}
			});
		}

		String imageUrl = listing.getString("ImgUrl");
		
		// if we are just pulling the cached listing, do the fetching/updating of the image
		// if we are pulling specific details, skip these unless no image is shown yet!
		if(fetchMoreDetail || imageView.getVisibility() == View.GONE) {
			if(imageUrl != null && imageUrl.length() > 0){
				FetchImageTask task = new FetchImageTask();
				task.execute(imageUrl);
			} else {
				// An empty or missing URL hides the image view, which also allows a later rebind
				// to retry.
				imageView.setVisibility(View.GONE);
			}
		}
		
		// The progress bar stays visible until the reply arrives; the rebind passes false, so it
		// never sends a second request.
		if(fetchMoreDetail && areMoreDetailsAvailable(listing)){
			listingProgressBar.setVisibility(View.VISIBLE);
			localSearchService.sendMoreDetailsRequest(listing, new LocalSearchRequestListenerImpl());			
		} else {
			listingProgressBar.setVisibility(View.GONE);
		}

		// get the Reviews
		textReviews = (TextView) findViewById(R.id.text_reviews);
		layoutReviews = (LinearLayout) findViewById(R.id.layout_reviews);
		// Clearing the reviews first keeps a rebind from adding them twice.
		layoutReviews.removeAllViews();
		if(listing.getReviews().size() > 0){
			layoutReviews.setVisibility(View.VISIBLE);
			textReviews.setVisibility(View.VISIBLE);
			for(Review r : listing.getReviews()){
				layoutReviews.addView(ItemReviewDetailView.create(this, r));
			}
		} else {
			layoutReviews.setVisibility(View.GONE);
			textReviews.setVisibility(View.GONE);
		}
	}
	
	private class LocalSearchRequestListenerImpl implements LocalSearchRequestListener {
		public void onRequestComplete(final boolean success, final Vector<LocalSearchListing> items){
			// The view work is posted to the UI thread, so views are touched only there, whichever
			// thread delivers the reply.
			ListingDetailsActivity.this.runOnUiThread(new Runnable(){ public void run() {
				ListingDetailsActivity.this.listingProgressBar.setVisibility(View.GONE);
				// Only the first listing in the reply is used. A failed or empty reply just hides
				// the progress bar and keeps the cached data on screen.
				if(success && items.size() > 0)
					bindData(items.get(0), false);				
			}});
		}
	}
	
	private class FetchImageTask extends AsyncTask<String, Void, Drawable> {
		@Override
		protected Drawable doInBackground(String... params) {
			Drawable d = null;
			try{
				URL url = new URL(params[0]);
				InputStream is = (InputStream)url.getContent();
				try {
					d = Drawable.createFromStream(is, "src");
				} finally {
					// The stream is closed in finally so it is released even when decoding throws.
					is.close();
				}
			} catch(Exception e){
				d = null;
			}
			return d;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// A cancelled task or a null image hides the view instead of showing a stale or empty
			// image.
			if(result != null && !isCancelled()) {
				imageView.setImageDrawable(result);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}
	
	private class ButtonListenerImpl implements OnClickListener {
		LocalSearchListing listing;
		ButtonListenerImpl(LocalSearchListing listing){
			this.listing = listing;
		}
		public void onClick(View v){
			try{
				String trackingType = null;
				if(v == buttonCall) {
					trackingType = "UserClickedToCallDetail";
					
					// The listing's number goes through DialActivity, which strips separators and
					// places the call. This screen then closes.
					DialActivity.dialNumber(ListingDetailsActivity.this, listing.getPhoneNumber());
					
					// close ourselves as well
					ListingDetailsActivity.this.finish();
				}
				else if(v == buttonMap) {
					trackingType = "UserClickedOnMap";
					// Coordinates default to "0" when the listing lacks them; the name and address
					// query is passed to GeoUtil along with them.
					String lat = "0";
					String lon = "0";
					if(listing.hasValue("Lat")){
						lat = listing.getString("Lat");
					}
					if(listing.hasValue("Lon")){
						lon = listing.getString("Lon");
					}
					String query = listing.getName() + " " + listing.getFullAddress();
					
					Intent intent = GeoUtil.getMapIntent(ListingDetailsActivity.this, query, lat, lon);
					ListingDetailsActivity.this.startActivity(intent);
				}
				else if(v == buttonNavigate) {
					trackingType = "UserClickedNavigate";
					
					String query = listing.getName() + " " + listing.getFullAddress();
					Intent intent = GeoUtil.getNavigateIntent(ListingDetailsActivity.this, query);
					ListingDetailsActivity.this.startActivity(intent);
				}
				else if(v == buttonWeb) {
					trackingType = "UserClickedLink";
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// ClickUrl takes priority, with Url as the fallback when ClickUrl is blank.
					String url = listing.getString("ClickUrl");
					if(StringUtils.isNullOrWhiteSpace(url))
						url = listing.getString("Url");
					if (!StringUtils.isNullOrWhiteSpace(url) && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
						url = "http://" + url;
					}
					intent.setData(Uri.parse(url));
					ListingDetailsActivity.this.startActivity(intent);
				}
				else if(v == buttonReserve) {
					trackingType = "UserClickedReserve";
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = listing.getString("ReservationURL");
					// The same scheme rule is applied to the reservation URL.
					if(!StringUtils.isNullOrWhiteSpace(url) && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")){
						url = "http://" + url;
					}
					intent.setData(Uri.parse(url));
					ListingDetailsActivity.this.startActivity(intent);					
				}
				
				// If starting the intent throws, control jumps to the catch, so no tracking
				// request is sent for a failed action.
				if(trackingType != null)
					localSearchService.sendInfoActivityRequest(listing, trackingType);
			} catch(Exception e){
				// ignore, e.g. when no application can handle the intent
			}
		}
	};
}
