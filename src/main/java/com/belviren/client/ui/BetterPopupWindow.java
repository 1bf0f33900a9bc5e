package com.belviren.client.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belviren.client.R;

/**
 * A PopupWindow tied to an anchor view. Subclasses build their content in onCreate, or set it in
 * their constructor, with setContentView. The popup takes focus, so the back key and a touch
 * outside it dismiss it.
 */
public class BetterPopupWindow
{
	public enum AnimationStyle {
		FadeIn
	}

	private static final int MENU_PADDING_DIPS = 8;

	protected final View anchor;
	protected final PopupWindow window;
	protected View root;

	private boolean paddingEnabled = true;
	private boolean useAllWidth = false;

	/**
	 * Calls onCreate before it returns, so a subclass's onCreate runs before the rest of the
	 * subclass's constructor.
	 */
	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		onCreate();
	}

	/**
	 * Builds the content; the default has none.
	 */
	protected void onCreate() {
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(layoutResID, null));
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/**
	 * Whether a pop-down menu keeps a small margin around its content (the default).
	 */
	public void setPaddingEnabled(boolean enabled) {
		paddingEnabled = enabled;
	}

	/**
	 * Whether a pop-down menu spans the whole screen width instead of wrapping its content.
	 */
	public void setUseAllWidth(boolean useAllWidth) {
		this.useAllWidth = useAllWidth;
	}

	/**
	 * Readies the window for showing; call it before any of PopupWindow's show methods. The
	 * content must have been set.
	 */
	protected void preShow() {
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		// Outside touches reach the popup only when it has a background.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	/**
	 * Shows the popup below the anchor, moved by the given offsets in pixels.
	 */
	public void showPopDownMenu(int xOffset, int yOffset, AnimationStyle style) {
		preShow();
		if (useAllWidth) {
			window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (paddingEnabled) {
			int padding = (int) (MENU_PADDING_DIPS * anchor.getResources().getDisplayMetrics().density + 0.5f);
			root.setPadding(padding, padding, padding, padding);
		}
		switch (style) {
		case FadeIn:
			window.setAnimationStyle(R.style.Animations_Fade);
			break;
		}
		window.showAsDropDown(anchor, xOffset, yOffset);
	}

	public void dismiss() {
		window.dismiss();
	}
}
