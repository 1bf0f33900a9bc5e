package com.belviren.client.scroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollableContainerTest implements ScrollableItemChangeListener {

	private ScrollableContainer container;
	private final ScrollableItemRelativeLayout[] pages = new ScrollableItemRelativeLayout[3];
	private final List<String> changes = new ArrayList<String>();

	@Override
	public void onScrollableContainerItemChanged(ScrollableContainer scrollableContainer,
			ScrollableItem oldItem, ScrollableItem currentItem, int index) {
		changes.add(indexOf(oldItem) + "->" + indexOf(currentItem) + " @" + index);
	}

	private int indexOf(ScrollableItem item) {
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == item) return i;
		}
		return -1;
	}

	/** Set up the way CarIUXActivity and InCarScreen do, on a 480 pixel wide screen. */
	@Before
	public void setUp() {
		container = new ScrollableContainer(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new ScrollableItemRelativeLayout(container.getContext(), null);
			container.addView(pages[i]);
		}
		container.setChangeListener(this);
		container.init();
		container.setCurrentScreenIndex(0);
		container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 480, 800);
	}

	@Test
	public void rightArrowMovesOnePageAndStopsAtTheLast() {
		assertSame(container, pages[2].getScrollableContainer());
		assertTrue(pages[0].shown);

		container.scrollRight();
		container.scrollRight();
		container.scrollRight();

		assertEquals("[0->1 @1, 1->2 @2]", changes.toString());
		assertTrue(!pages[0].shown && !pages[1].shown && pages[2].shown);
	}

	/** A slow drag settles on the nearer page: past half a page moves on, less springs back. */
	@Test
	public void slowDragSettlesOnTheNearerPage() {
		drag(400, 300);
		drag(400, 70);

		assertEquals("[0->1 @1]", changes.toString());
	}

	private void drag(float fromX, float toX) {
		long t = 0;
		container.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		for (float x = fromX; x >= toX; x -= 10) {
			t += 100;
			container.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, 400, 0));
		}
		container.onTouchEvent(MotionEvent.obtain(0, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
	}
}
