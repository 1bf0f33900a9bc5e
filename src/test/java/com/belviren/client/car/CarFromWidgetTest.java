package com.belviren.client.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.belviren.client.R;
import com.belviren.client.widget.InCarWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Car mode entered from the In-Car widget's car button.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFromWidgetTest extends CarTestSupport {

	@Test
	public void theInCarWidgetsCarButtonOpensCarMode() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(InCarWidget.class, R.layout.widget_incar);
		View widget = shadowOf(widgets).getViewFor(id);
		widget.findViewById(R.id.button_incar).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CarActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(true, showing(startCar(started), R.id.pane_app_buttons));
	}
}
