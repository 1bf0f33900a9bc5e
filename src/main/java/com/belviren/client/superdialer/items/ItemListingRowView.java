/*
 * Shows one local search listing as a list row: name, full address, an optional caption cut to 100
 * characters, a star rating, distance with sponsored styling, and an action button. create stores
 * the click listener before calling setListing. The order matters because setListing attaches that
 * listener to the button when the listing has a phone number.
 */
package com.belviren.client.superdialer.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.localsearch.service.LocalSearchListing;

public class ItemListingRowView extends LinearLayout {
	private LocalSearchListing listing;

	private TextView textBusinessNameView;
	private TextView textBusinessDetailsView;
	/**
	 * Action button, wired to the caller's listener only for listings with a phone number;
	 * otherwise it shows a disabled call image and gets no listener.
	 */
	protected ImageButton infoButtonView;
	private RatingBar ratingBarView;
	private TextView textSponsored;
	private View.OnClickListener actionButtonClickListener;
	private TextView textBusinessCaptionView;
	
	public static ItemListingRowView create(Context context, LocalSearchListing listing, View.OnClickListener actionButtonClickListener) {
		ItemListingRowView v = (ItemListingRowView)View.inflate(context, R.layout.ls_item_list_row, null);
		v.actionButtonClickListener = actionButtonClickListener;
		v.setListing(listing);
		return v;
	}

	public ItemListingRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textBusinessNameView = (TextView)findViewById(R.id.text_business_name);
		textBusinessDetailsView = (TextView)findViewById(R.id.text_business_details);
		infoButtonView = (ImageButton)findViewById(R.id.image_info);
		ratingBarView = (RatingBar)findViewById(R.id.bd_stars);
		textSponsored = (TextView)findViewById(R.id.text_sponsored);
		textBusinessCaptionView = (TextView)findViewById(R.id.text_caption);
	}

	/**
	 * Reporting no focusable children keeps a containing list from treating the row as holding
	 * focusable children, even though it contains an ImageButton.
	 */
	@Override
	public boolean hasFocusable() {
		return false;
	}
	
	public LocalSearchListing getListing() {
		return listing;
	}

	private void setListing(LocalSearchListing listing) {
		this.listing = listing;
		// Listings without reviews show zero stars rather than whatever rating the bar held
		// before.
		if (listing.hasReviews())
			ratingBarView.setRating((float)listing.getRating());
		else
			ratingBarView.setRating(0);

		if (listing.hasPhoneNumber()) {
			infoButtonView.setOnClickListener(actionButtonClickListener);
		} else {
			infoButtonView.setImageResource(R.drawable.call_contact_disabled);
		}

		textBusinessNameView.setText(listing.getName());
		String details = listing.getFullAddress();
		textBusinessDetailsView.setText(details);
		if (listing.hasValue("Caption")) {
			String caption = listing.getString("Caption");
			// Captions longer than 100 characters keep only their first 100, so a 250-character
			// caption shows characters 0 to 99; a null caption goes to setText unchanged.
			if (caption != null && caption.length() > 100) {
				caption = caption.substring(0, 100);
			}
			textBusinessCaptionView.setText(caption);
		} else {
			textBusinessCaptionView.setVisibility(View.GONE);
		}
		// Sponsored rows always show the sponsored text. A non-empty distance D goes on a line
		// above the label text already in the layout, giving D, a newline, then that label.
		if (listing.isSponsored()) {
			this.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sponcered_cell_top));
			infoButtonView
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sponcered_cell_norazer));
			textSponsored.setVisibility(View.VISIBLE);
			String distance = listing.getDistanceString();
			if (distance.length() > 0) {
				textSponsored.setText(distance + "\n"
						+ textSponsored.getText());
			}
			
		} else {
			// Ordinary rows use the same text view for the distance alone and remove it from
			// layout when the distance is empty.
			String distance = listing.getDistanceString();
			if (distance.length() > 0) {
				textSponsored.setVisibility(View.VISIBLE);
				textSponsored.setText(distance);
			} else {
				textSponsored.setVisibility(View.GONE);
			}
		}
	}
}
