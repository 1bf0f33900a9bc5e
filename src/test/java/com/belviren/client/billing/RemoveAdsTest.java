package com.belviren.client.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.belviren.client.R;
import com.belviren.client.ads.AdvertisingManager;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/**
 * The remove-ads purchase (BillingActivity through BillingService) against the Market stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoveAdsTest {

	private Application app;

	private MarketBillingService market;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.init(app);
		market = Robolectric.setupService(MarketBillingService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MarketBillingService.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), market.onBind(null));
	}

	@After
	public void tearDown() {
		SRServerDetails.setLocalSearchServerName(null);
	}

	private ActivityController<BillingActivity> purchase() {
		ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class,
				BillingManager.getPurchaseIntent(BillingManager.PRODUCT_REMOVE_ADS, app)).setup();
		// the restore finds nothing; two seconds later the purchase is asked for
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return controller;
	}

	@Test
	public void theStandInRefusesThePurchaseAndAdsStayOn() {
		assertTrue(AdvertisingManager.areAdsEnabled());
		ActivityController<BillingActivity> controller = purchase();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.ads_remove_ads_error),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		BillingActivity activity = controller.get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(AdvertisingManager.hasUserPaidToRemoveAds());
		assertTrue(AdvertisingManager.areAdsEnabled());
	}

	@Test
	public void aPurchaseTheMarketAcceptsRemovesTheAds() throws Exception {
		// the purchase is reported to the local-search host; keep that on this machine
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		SRServerDetails.setLocalSearchServerName(InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort());
		market.setPaid(true);
		ActivityController<BillingActivity> controller = purchase();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ads_remove_ads_purchased),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertTrue(AdvertisingManager.hasUserPaidToRemoveAds());
		assertFalse(AdvertisingManager.areAdsEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BillingManager.REQUEST_CODE_PURCHASE_COMPLETE, shadowOf(controller.get()).getResultCode());
	}
}
