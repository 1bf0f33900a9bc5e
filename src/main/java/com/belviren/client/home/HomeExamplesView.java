/*
 * Builds the home screen's list of example actions inside a scrollable layout and keeps the
 * SafeReader row's hint text in step with SafeReader state. After inflation the view registers a
 * broadcast receiver and asks SafeReaderProxy for status. populateExamples then inflates the table
 * into the scroll layout and adds one row per locale-supported ActionItem, followed by a caption,
 * a spacer and an auto-listen toggle, and it remembers the SafeReader row's subheading. Broadcasts
 * rewrite that subheading until the view is detached, when the receiver is unregistered. Row taps
 * and long taps are forwarded to the listener given to populateExamples.
 */
package com.belviren.client.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.scroller.ScrollableItem;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.AnimationUtils;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.util.ActivityUtil;

public class HomeExamplesView extends RelativeLayout implements ScrollableItem {

	private static final boolean SHOW_SUBSET = false;

	public interface ActionItemClickListener extends ActionItemInfoView.ActionItemInfoClickListener {
		void onActionClicked(ActionItem item);
	}

	/**
	 * When true every ActionItem is listed; when false only the primary ones are listed, plus a
	 * "See more" row that sets this back to true and rebuilds.
	 */
	private boolean showAll = true;
	private ActionItemClickListener listener;

	private ScrollableContainer container;
	protected LinearLayout scrollLayout;
	protected LinearLayout table;
	protected LinearLayout subtable;

	/**
	 * Subheading of the SafeReader row, set by populateExamples; it stays null until then, so
	 * status broadcasts arriving earlier change nothing.
	 */
	private TextView safeReaderSubheading;

	private BroadcastReceiver safeReaderListener = null;

	public HomeExamplesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fades in the examples table.
	 */
	public void showContent() {
		// Hidden first so the table stays invisible until the delayed runnable makes it visible
		// and starts a fade-in of 600.
		table.setVisibility(View.GONE);
		ActivityUtil.scheduleOnMainThread(new Runnable() {
			@Override
			public void run() {
				table.setVisibility(View.VISIBLE);
				AnimationSet animSet = new AnimationSet(true);
				animSet.addAnimation(AnimationUtils.fadeInAnimation(600));
				table.startAnimation(animSet);
			}
		}, 250);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		scrollLayout = ((LinearLayout) findViewById(R.id.scroll_layout));
		// The receiver is registered before status is requested so a status broadcast that follows
		// can be handled.
		registerSafeReaderListener();
		SafeReaderProxy.requestStatus();
	}

	public View getTable() {
		return table;
	}

	public void populateExamples(ActionItemClickListener theListener, boolean animateIn) {

		this.listener = theListener;

		// Index 0 of the scroll layout is kept; index 1 holds the table from an earlier call,
		// removed so repeated calls replace the table rather than stack another one.
		if (scrollLayout.getChildCount() > 1) {
			scrollLayout.removeViewAt(1);
		}

		View.inflate(getContext(), R.layout.home_scroll_item_examples_table, scrollLayout);

		table = ((LinearLayout) findViewById(R.id.table));

		subtable = ((LinearLayout) findViewById(R.id.subtable));

		/*
		 * Populate the action items.
		 */
		ActionItem[] items;
		if (showAll) {
			items = ActionItem.values();
		} else {
			items = ActionItem.getPrimary();
		}
		// The first pass counts supported items so the second pass knows which row is last, e.g. 5
		// supported items give rows styled top, cell, cell, cell, bottom.
		int total = 0;
		for (ActionItem i : items) {
			if (i.isSupportedByLocale())
				total++;
		}
		int shown = 0;
		for (final ActionItem item : items) {
			if (item.isSupportedByLocale()) {

				View.inflate(getContext(), R.layout.home_action_list_item, subtable);
				View v = subtable.getChildAt(subtable.getChildCount() - 1);

				/*
				 * Row backgrounds.
				 */
				if (shown == 0)
					v.setBackgroundResource(R.drawable.cell_top);
				else if (showAll && shown == total - 1)
					v.setBackgroundResource(R.drawable.cell_bottom);
				else
					v.setBackgroundResource(R.drawable.cell);
				// Only incremented for supported rows, so skipped items leave no gap in the
				// top/bottom styling; without showAll the last item keeps the plain cell because
				// the See more row takes the bottom style.
				shown++;

				ImageView icon = (ImageView) (v.findViewById(R.id.icon));
				TextView heading = (TextView) (v.findViewById(R.id.heading));
				TextView subheading = (TextView) (v.findViewById(R.id.subheading));

				if (item == ActionItem.SAFEREADER) {
					safeReaderSubheading = subheading;
				}

				heading.setText(item.getName(getContext().getResources()));
				subheading.setText(Html.fromHtml(item.getExample(getContext().getResources())));
				icon.setImageResource(item.getSmallIconResource());

				// Clicks read the listener field at click time, so the listener from the latest
				// populateExamples call receives them.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onActionClicked(item);
					}
				});

				v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// The returned value tells Android whether the long press was consumed.
						return listener.onActionDetailsClicked(item);
					}
				});
			}
		}

		/*
		 * If we're not showing all actions, add a "see more" item.
		 */
		if (!showAll) {
			View.inflate(getContext(), R.layout.home_action_list_text_item, subtable);
			View v = subtable.getChildAt(subtable.getChildCount() - 1);
			v.setBackgroundResource(R.drawable.cell_bottom);
			((TextView) v.findViewById(R.id.heading)).setText("See more");
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Rebuilds the whole table with every item, without the fade-in.
					showAll = true;
					populateExamples(listener, false);
				}
			});
		}

		/*
		 * Caption
		 */
		View.inflate(getContext(), R.layout.home_examples_caption, subtable);

		/*
		 * Spacer
		 */
		View v = new View(getContext());
		// A full-width gap 20 dips high between the caption and the auto-listen row.
		v.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
				UIUtils.convertDipsToPixels(getContext().getResources(), 20)));
		subtable.addView(v);

		/*
		 * Tap to listen item.
		 */
		View.inflate(getContext(), R.layout.home_auto_listen_item, subtable);
		v = subtable.getChildAt(subtable.getChildCount() - 1);
		final CheckBox cb = (CheckBox) (v.findViewById(R.id.checkbox));
		// The checkbox starts from the stored home_auto_listen setting, false when unset, and each
		// change is written back.
		cb.setChecked(Settings.getBoolean("home_auto_listen", false));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.setBoolean("home_auto_listen", isChecked);
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping anywhere on the row toggles the checkbox, which in turn fires the change
				// listener that saves the setting.
				cb.setChecked(!cb.isChecked());
			}
		});

		/*
		 * Animate in if necessary.
		 */
		if (animateIn) {
			// Same delayed fade as showContent, applied to the subtable with a 150 delay.
			subtable.setVisibility(View.GONE);
			ActivityUtil.scheduleOnMainThread(new Runnable() {
				@Override
				public void run() {
					subtable.setVisibility(View.VISIBLE);
					AnimationSet animSet = new AnimationSet(true);
					animSet.addAnimation(AnimationUtils.fadeInAnimation(600));
					subtable.startAnimation(animSet);
				}
			}, 150);
		}
	}

	@Override
	public void setScrollableContainer(ScrollableContainer container) {
		this.container = container;
	}

	@Override
	public ScrollableContainer getScrollableContainer() {
		return this.container;
	}

	/**
	 * Clear all content.
	 */
	public void clear() {
		// Removes everything after the first child; the null check covers calls made before
		// inflation finished.
		if (scrollLayout != null && scrollLayout.getChildCount() > 1) {
			scrollLayout.removeViews(1, scrollLayout.getChildCount() - 1);
		}

	}

	@Override
	public void onShown() {
	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onRemoved() {
	}

	@Override
	protected void onDetachedFromWindow() {
		unregisterSafeReaderListener(this);
		super.onDetachedFromWindow();
	}

	private void unregisterSafeReaderListener(ViewGroup group) {

		// Clearing the field lets registerSafeReaderListener register again and makes a second
		// call here do nothing.
		if (safeReaderListener != null) {
			group.getContext().unregisterReceiver(safeReaderListener);
			safeReaderListener = null;
		}
	}

	private void registerSafeReaderListener() {
		if (safeReaderListener == null) {
			IntentFilter f = new IntentFilter();
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF");
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON");
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS");

			safeReaderListener = new SafeReaderListener();

			getContext().registerReceiver(safeReaderListener, new IntentFilter(f));
		}
	}

	private void updateSafeReaderHint(boolean on) {
		if (safeReaderSubheading != null) {
			// Re-renders the SafeReader example text, passing getExample 1 when on and 0 when off.
			safeReaderSubheading.setText(Html.fromHtml(ActionItem.SAFEREADER.getExample(getContext().getResources(),
					on ? 1 : 0)));	
		}
	}

	private class SafeReaderListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF")) {
				updateSafeReaderHint(false);
			} else if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON")) {
				updateSafeReaderHint(true);
			} else if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS")) {
				// A status broadcast without the extra is treated as off.
				boolean isSafeReaderOn = intent.getBooleanExtra("com.belviren.client.safereader.EXTRA_SAFEREADER_ON", false);
				updateSafeReaderHint(isSafeReaderOn);
			}
		}
	}
}
