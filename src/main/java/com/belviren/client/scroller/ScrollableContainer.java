package com.belviren.client.scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as screens side by side, one screen at a time, each as large as the
 * container. The user moves between them by dragging or flinging sideways; a drag that ends
 * between screens settles on the nearer one. Children that are ScrollableItems are told when they
 * become the current screen and when they stop being it.
 */
public class ScrollableContainer extends ViewGroup {

	/**
	 * Slower flings settle on the nearer screen instead of moving on.
	 */
	private static final int SNAP_VELOCITY_DIPS = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private final int snapVelocity;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean dragging = false;

	/**
	 * -1 until a screen is first selected.
	 */
	private int currentScreen = -1;

	/**
	 * Whether a screen was ever selected. The first selection is the container's starting state,
	 * not a change: the listener is not told of it (CarIUXActivity and InCarScreen select their
	 * first page before their page dots exist).
	 */
	private boolean selected = false;
	private ScrollableItemChangeListener changeListener;

	public ScrollableContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		snapVelocity = (int) (SNAP_VELOCITY_DIPS * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The listener is told each time another screen becomes current (after the first one); its
	 * last argument is the index of the new screen.
	 */
	public void setChangeListener(ScrollableItemChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * Links the children that are ScrollableItems to this container. Call it once the children
	 * are in place, before selecting a screen.
	 */
	public void init() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ScrollableItem) {
				((ScrollableItem) child).setScrollableContainer(this);
			}
		}
	}

	/**
	 * Jumps to the screen without scrolling. An index past either end selects the end screen.
	 */
	public void setCurrentScreenIndex(int index) {
		if (getChildCount() == 0) {
			return;
		}
		index = clampScreen(index);
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scrollTo(index * getWidth(), 0);
		selectScreen(index);
	}

	/**
	 * The index of the current screen; -1 until one is selected.
	 */
	public int getCurrentScreenIndex() {
		return currentScreen;
	}

	/**
	 * Adds a screen after the others (at index, when index is within them); a ScrollableItem is
	 * linked to this container. The current screen stays current.
	 */
	public void addItem(View item, int index) {
		if (index < 0 || index > getChildCount()) {
			index = getChildCount();
		}
		addView(item, index);
		if (index <= currentScreen) {
			currentScreen++;
			scrollTo(currentScreen * getWidth(), 0);
		}
		if (item instanceof ScrollableItem) {
			((ScrollableItem) item).setScrollableContainer(this);
		}
	}

	/**
	 * Takes a screen out and tells a ScrollableItem it is hidden (when it was current) and
	 * removed. When the current screen goes, the one before it becomes current.
	 */
	public void removeItem(View item) {
		int index = indexOfChild(item);
		if (index < 0) {
			return;
		}
		boolean wasCurrent = index == currentScreen;
		removeViewAt(index);
		if (index < currentScreen) {
			currentScreen--;
			scrollTo(currentScreen * getWidth(), 0);
		} else if (wasCurrent) {
			currentScreen = -1;
			if (item instanceof ScrollableItem) {
				((ScrollableItem) item).onHidden();
			}
			if (getChildCount() > 0) {
				setCurrentScreenIndex(index - 1);
			}
		}
		if (item instanceof ScrollableItem) {
			((ScrollableItem) item).onRemoved();
		}
	}

	/**
	 * Scrolls to the next screen on the right; on the last screen it does nothing.
	 */
	public void scrollRight() {
		if (currentScreen < getChildCount() - 1) {
			snapToScreen(currentScreen + 1);
		}
	}

	private int clampScreen(int index) {
		return Math.max(0, Math.min(index, getChildCount() - 1));
	}

	private void snapToScreen(int index) {
		index = clampScreen(index);
		int dx = index * getWidth() - getScrollX();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.startScroll(getScrollX(), 0, dx, 0);
		invalidate();
		selectScreen(index);
	}

	private void selectScreen(int index) {
		if (index == currentScreen) {
			return;
		}
		ScrollableItem oldItem = itemAt(currentScreen);
		ScrollableItem newItem = itemAt(index);
		currentScreen = index;
		if (oldItem != null) {
			oldItem.onHidden();
		}
		if (newItem != null) {
			newItem.onShown();
		}
		if (changeListener != null && selected) {
			changeListener.onScrollableContainerItemChanged(this, oldItem, newItem, index);
		}
		selected = true;
	}

	private ScrollableItem itemAt(int index) {
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		View child = getChildAt(index);
		return child instanceof ScrollableItem ? (ScrollableItem) child : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		// A screen chosen before the first layout, or a new width, needs the scroll position set
		// again from the screen index.
		if (scroller.isFinished() && !dragging && currentScreen >= 0) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch while the container still settles takes hold of it at once.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int maxScroll = (getChildCount() - 1) * getWidth();
			int target = (int) (getScrollX() + lastMotionX - x);
			scrollTo(Math.max(0, Math.min(target, maxScroll)), 0);
			lastMotionX = x;
			dragging = true;
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			if (velocity > snapVelocity && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocity < -snapVelocity && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				snapToNearestScreen();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToNearestScreen();
			endDrag();
			break;
		}
		return true;
	}

	private void snapToNearestScreen() {
		int width = getWidth();
		if (width > 0) {
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
