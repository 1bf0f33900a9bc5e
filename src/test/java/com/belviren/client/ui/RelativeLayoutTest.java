package com.belviren.client.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelativeLayoutTest {

	private final List<String> calls = new ArrayList<String>();

	private void layOut(View v, int width, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	/**
	 * As VLActivity.setParentContainer hooks it up: the keyboard opening shrinks the root, and
	 * the listeners hear the new and old sizes. A relayout that a listener causes by resizing a
	 * child (AutoDialActivity squaring its picture) does not call the layout listener again.
	 */
	@Test
	public void reportsResizesButNotRelayoutsAtTheSameBounds() {
		RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication(), null);
		final View picture = new View(container.getContext());
		container.addView(picture);
		container.setSizeChangeListener(new SizeChangeListener() {
			public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
				calls.add("size " + w + "x" + h + " from " + oldw + "x" + oldh);
			}
		});
		container.setLayoutChangeListener(new LayoutChangeListener() {
			public void onLayoutChanged(View v, int width, int height, int oldWidth, int oldHeight) {
				calls.add("layout " + width + "x" + height + " from " + oldWidth + "x" + oldHeight);
				picture.requestLayout();
			}
		});

		layOut(container, 480, 800);
		layOut(container, 480, 800);
		layOut(container, 480, 450);

		assertEquals("[size 480x800 from 0x0, layout 480x800 from 0x0, "
				+ "size 480x450 from 480x800, layout 480x450 from 480x800]", calls.toString());
	}
}
