/*
 * Shows one step of a guided introduction as a full-screen popup over the home activity and tells
 * a delegate which step comes next. The constructor picks the layout for the requested Type,
 * falling back to the outro when in-car mode is unsupported. show() pads the content view so the
 * bubble lands near the relevant home control, using the status bar height taken from the window's
 * visible frame. A tap anywhere, or the popup closing, calls doNext, which dismisses the popup and
 * reports the next Type or the finish; the intro's skip button reports a skip instead.
 */
package com.belviren.client.home;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.ui.BetterPopupWindow;
import com.belviren.client.util.ActivityUtil;

public class IUXPopupWindow extends BetterPopupWindow {

	public enum Type {
		TypeIntro, TypeTap, TypeExamples, TypeInCar, TypeOutro
	}

	public interface IUXPopupDelegate {
		void onIUXFinished();
		void onIUXSkipped();
		void onIUXProgress(Type nextType);
	}

	private final HomeActivity activity;
	private final IUXPopupDelegate delegate;

	/**
	 * The step actually shown, which can differ from the requested type.
	 */
	private final Type iuxType;

	/**
	 * Set by dismiss() so doNext acts at most once per popup.
	 */
	private boolean dismissed = false;

	/**
	 * Constructor
	 */
	public IUXPopupWindow(View anchor) {
		super(anchor);

		this.iuxType = Type.TypeIntro;
		this.activity = null;
		this.delegate = null;
	}

	public IUXPopupWindow(HomeActivity activity, Type type, IUXPopupDelegate delegate) {
		super(activity.getParentContainer());

		this.activity = activity;
		this.delegate = delegate;

		/*
		 * Type-specific fields.
		 */
		switch (type) {
		case TypeIntro:
			iuxType = type;
			setContentView(R.layout.home_iux_popup_intro);
			break;
		case TypeTap:
			iuxType = type;
			setContentView(R.layout.home_iux_popup_tap);
			break;
		case TypeExamples:
			iuxType = type;
			setContentView(R.layout.home_iux_popup_examples);
			break;
		case TypeInCar:
			// Requesting the in-car step without in-car support shows the outro instead.
			if (ClientConfiguration.IN_CAR.isSupported()) {
				iuxType = type;
				setContentView(R.layout.home_iux_popup_incar);
			} else {
				iuxType = Type.TypeOutro;
				setContentView(R.layout.home_iux_popup_outro);
			}
			break;
		case TypeOutro:
			iuxType = type;
			setContentView(R.layout.home_iux_popup_outro);
			break;
		default:
			iuxType = Type.TypeOutro;
			setContentView(R.layout.home_iux_popup_outro);
			break;
		}

		// Closing the popup by any route that fires this listener advances the flow, unless
		// dismissed is already set.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onDismissed();
			}
		});
	}

	protected void onDismissed() {

		doNext();
	}

	@Override
	protected void onCreate() {

	}

	public void show() {

		preShow();

		window.setAnimationStyle(R.style.Animations_Fade);

		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// rect.top of the visible display frame is the status bar height, added to paddings so
		// positions are measured from the screen top.
		int statusBarHeight = rect.top;

		/*
		 * Set up the content container.
		 */
		RelativeLayout parentContainer = ((RelativeLayout) (root.findViewById(R.id.parent_container)));
		parentContainer.setClickable(true);
		parentContainer.setFocusable(true);
		parentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doNext();
			}
		});

		switch (iuxType) {
		/*
		 * Show "skip" button.
		 */
		case TypeIntro:
			Button skipBtn = (Button) window.getContentView().findViewById(R.id.skip_btn);
			skipBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// dismiss() sets the flag first, so the dismiss listener's doNext does nothing
					// and the skip callback is the only notification.
					dismiss();
					ActivityUtil.scheduleOnMainThread(new Runnable() {
						@Override
						public void run() {
							delegate.onIUXSkipped();
						}
					}, 500);
				}
			});

			/*
			 * Add status bar height, otherwise positions are calculated from the
			 * bottom of the status bar.
			 */
			window.getContentView().setPadding(0, statusBarHeight, 0, 0);

			window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
			break;
		/*
		 * Position above the button container.
		 */
		case TypeTap:
			window.getContentView().setPadding(0, 0, 0, activity.buttonContainer.getHeight() - 26);
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
			break;
		/*
		 * Position over example listing.
		 */
		case TypeExamples:

			/*
			 * Get the height of the popup.
			 */
			final RelativeLayout popup = (((RelativeLayout) (root.findViewById(R.id.popup))));
			// Measured at full frame width with unbounded height to learn the popup's natural
			// height before it is shown.
			popup.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int h = popup.getMeasuredHeight();

			/*
			 * Get the bottom of the examples. If the height of the popup is taller,
			 * then align on top of the container.
			 */

			int bot = activity.itemExamplesView.subtable.getTop() + statusBarHeight;

			// Example: a status bar of 50 and a subtable top of 600 give bot 650, so a 300-high
			// popup gets top padding 50+650-300-8 = 392. A 700-high popup raises bot to 750 and
			// gets padding 92, so it is never pushed above the status bar.
			if (h + statusBarHeight > bot) {
				bot = h + statusBarHeight;
			}

			/*
			 * Show examples guide bubble.
			 */
			window.getContentView().setPadding(0, statusBarHeight + bot - h - 8, 0, 0);
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
			break;
		/*
		 * Position below the in car mode button.
		 */
		case TypeInCar:
			// Places the bubble 2 pixels below the bottom of the in-car button.
			window.getContentView().setPadding(0, activity.incarBtn.getBottom() + statusBarHeight + 2, 0, 0);
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
			break;
		case TypeOutro:

			window.getContentView().setPadding(0, statusBarHeight, 0, 0);
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
			break;
		}
	}

	@Override
	public void dismiss() {

		dismissed = true;

		super.dismiss();
	}

	private void doNext() {
		if (!dismissed) {
			// Called before the callbacks so the flag is set and the dismiss listener's re-entry
			// into doNext returns early.
			dismiss();

			if (iuxType == Type.TypeIntro) {

				/*
				 * Slight delay on the first callback.
				 */
				ActivityUtil.scheduleOnMainThread(new Runnable() {
					@Override
					public void run() {
						delegate.onIUXProgress(Type.TypeTap);
					}
				}, 500);

			} else if (iuxType == Type.TypeTap) {
				
				delegate.onIUXProgress(Type.TypeExamples);
				
			} else if (iuxType == Type.TypeExamples){

				// The in-car step is offered only when that mode is supported, matching the
				// constructor's fallback.
				if (ClientConfiguration.IN_CAR.isSupported()) {
					delegate.onIUXProgress(Type.TypeInCar);
				} else {
					delegate.onIUXProgress(Type.TypeOutro);
				}

			} else if (iuxType == Type.TypeInCar){

				delegate.onIUXProgress(Type.TypeOutro);
				
			} else if (iuxType == Type.TypeOutro){

				ActivityUtil.scheduleOnMainThread(new Runnable() {
					@Override
					public void run() {
						delegate.onIUXFinished();
					}
				}, 500);
			}
		}
	}
}
