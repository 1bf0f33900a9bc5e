package com.belviren.client.superdialer.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.localsearch.service.LocalSearchListing.Review;

/**
 * One review on the listing details screen: author, date, stars and text. Build it through create,
 * since the fields are bound during inflation.
 */
public class ItemReviewDetailView extends LinearLayout {
	private TextView authorView;
	private TextView dateView;
	private RatingBar ratingView;
	private TextView bodyView;

	public static ItemReviewDetailView create(Context context, Review review) {
		ItemReviewDetailView v = (ItemReviewDetailView)View.inflate(context, R.layout.ls_item_detail_review, null);
		v.setReview(review);
		return v;
	}

	public ItemReviewDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		authorView = (TextView)findViewById(R.id.text_author);
		dateView = (TextView)findViewById(R.id.text_date);
		ratingView = (RatingBar)findViewById(R.id.rating);
		bodyView = (TextView)findViewById(R.id.text_review_body);
	}

	private void setReview(Review review) {
		authorView.setText(review.getAuthor());
		// a review without a date shows none
		if (review.getDate() != null && review.getDate().length() > 0) {
			dateView.setText(review.getDate());
		} else {
			dateView.setVisibility(View.GONE);
		}
		ratingView.setRating(review.getRating());
		bodyView.setText(review.getText());
	}
}
