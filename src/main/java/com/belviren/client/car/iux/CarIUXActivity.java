/*
 * Runs the in-car intro: a three-screen swipeable guide whose welcome and example screens get
 * HTML-styled text and icons, plus, while the stored caching flag is set, a CarTTSManager caching
 * task that reports back through the CachingListener callbacks. Each callback hops to the main
 * thread before touching views, moving the progress bar or swapping it for the Done button. A
 * failed run stores its error in a field that the error dialog reads, and OK on that dialog
 * finishes the activity. Done clears the intro flag and lets CarIUXManager.processIUX pick the
 * next step. Back and destroy both cancel a running task.
 */
package com.belviren.client.car.iux;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.car.tts.CarTTSCacheTask;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.scroller.ScrollableItem;
import com.belviren.client.scroller.ScrollableItemChangeListener;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.ActivityUtil;

/**
 * CarIUXActivity shows the in-car intro screens and caches TTS prompts.
 */
public class CarIUXActivity extends VLActivityBase implements
        ScrollableItemChangeListener, CarTTSManager.CachingListener {

    private static final int DIALOG_DOWNLOAD_LANG_PACK = 102;
    private static final int DIALOG_ERR = -201;
    private FrameLayout bottomContainer;
    private ImageView dot_0;
    private ImageView dot_1;
    private ImageView dot_2;
    private Button doneButton;
    private LinearLayout progressContainer;
    private ProgressBar progressBar;
    private ScrollableContainer scrollContainer;

    private final static int TTS_DATA_CHECK_CODE = 1001;

    private CarTTSCacheTask cacheTask;

    private static final int TTS_DATA_INSTALL_CODE = 1002;

    /**
     * Written by onCachingFinished just before showDialog(DIALOG_ERR), so onCreateDialog can use
     * it as the message.
     */
    private String err;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.car_iux);

        UIUtils.setActivityBackgroundToSystemWallpaper(this);

        scrollContainer = (ScrollableContainer) findViewById(R.id.scroll_container);
        // The listener is registered before init and the index call, so any change these report
        // already reaches the dot indicator.
        scrollContainer.setChangeListener(this);
        scrollContainer.init();
        scrollContainer.setCurrentScreenIndex(0);

        dot_0 = (ImageView) findViewById(R.id.dot_0);
        dot_1 = (ImageView) findViewById(R.id.dot_1);
        dot_2 = (ImageView) findViewById(R.id.dot_2);

        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // A maximum of 100 matches onCachingUpdated, which scales its fraction by 100.
        progressBar.setMax(100);

        doneButton = (Button) findViewById(R.id.done);
        // Stays hidden until onDone runs, which happens after caching succeeds or is cancelled, or
        // straight away when no caching is needed.
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // With the intro flag cleared, processIUX skips the intro branch. It reopens this
                // activity if the caching flag is still set, and otherwise goes on to the wake-up
                // intro or the car screen.
                CarIUXManager.setCarIUXIntroRequired(false);
                CarIUXManager.processIUX(CarIUXActivity.this);
                finish();
            }
        });

        String instructions = getString(R.string.car_iux_incar_setup);
        // fromHtml turns the markup in the string resource into styled spans for the TextView.
        Spanned spannedInstruction = Html.fromHtml(instructions);
        RelativeLayout welcomeItem = (RelativeLayout) findViewById(R.id.item_welcome);
        TextView body = (TextView) welcomeItem.findViewById(R.id.welcome_body);
        body.setText(spannedInstruction);
        ImageButton rightArrowButton = (ImageButton) welcomeItem
                .findViewById(R.id.right_btn);
        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The arrow on the welcome screen moves to the next screen, the same as a swipe.
                scrollContainer.scrollRight();
            }
        });

        RelativeLayout belvirenWycsItem = (RelativeLayout) findViewById(R.id.item_wycs);

        TextView exCall = (TextView) belvirenWycsItem
                .findViewById(R.id.text_call);
        ImageView exCallIcon = (ImageView) belvirenWycsItem
                .findViewById(R.id.icon_call);
        TextView exText = (TextView) belvirenWycsItem.findViewById(R.id.text_text);
        ImageView exTextIcon = (ImageView) belvirenWycsItem
                .findViewById(R.id.icon_text);
        TextView exNav = (TextView) belvirenWycsItem.findViewById(R.id.text_nav);
        ImageView exNavIcon = (ImageView) belvirenWycsItem
                .findViewById(R.id.icon_nav);
        TextView exSr = (TextView) belvirenWycsItem.findViewById(R.id.text_sr);
        ImageView exSrIcon = (ImageView) belvirenWycsItem
                .findViewById(R.id.icon_sr);

        spannedInstruction = Html.fromHtml(getString(R.string.car_iux_ex1));
        exCall.setText(spannedInstruction);
        exCallIcon.setImageResource(R.drawable.car_ic_call);

        spannedInstruction = Html.fromHtml(getString(R.string.car_iux_ex2));
        exText.setText(spannedInstruction);
        exTextIcon.setImageResource(R.drawable.car_ic_sms);

        spannedInstruction = Html.fromHtml(getString(R.string.car_iux_ex3));
        exNav.setText(spannedInstruction);
        exNavIcon.setImageResource(R.drawable.car_ic_nav);

        spannedInstruction = Html.fromHtml(getString(R.string.car_iux_ex4));
        exSr.setText(spannedInstruction);
        exSrIcon.setImageResource(R.drawable.car_ic_sr);

        UserLoggingEngine.getInstance().landingPageViewed("car-iux");

        // The caching flag defaults to true, so a first run starts caching. The returned task is
        // kept so back and destroy can cancel it.
        if (CarIUXManager.isCarIUXTTSCachingRequired()) {
            cacheTask = CarTTSManager.cacheRequests(this, this);
        }
        else {
            CarIUXManager.setCarIUXTTSCachingRequired(false);
            // No caching is needed, so the Done button appears at once and the progress area is
            // hidden.
            onDone();
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ERR:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.car_iux_oops)).setMessage(err)
                    .setPositiveButton(getString(R.string.car_iux_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // OK closes the activity without clearing the caching flag, so the
                            // next processIUX call routes back here to try again.
                            finish();
                        }
                    }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public void onBackPressed() {
        // cacheTask stays null when onCreate took the no-caching branch.
        if (cacheTask != null) {
            cacheTask.cancel();
        }
        super.onBackPressed();
    }

    protected void onDestroy() {
        if (cacheTask != null) {
            cacheTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Hides the progress area with INVISIBLE rather than GONE, so it keeps its space in the layout
     * while Done is shown.
     */
    private void onDone() {
        doneButton.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.INVISIBLE);
    }

    public void onScrollableContainerItemChanged(
            ScrollableContainer container, ScrollableItem prevItem,
            ScrollableItem newItem, int newItemIndex) {
        // The array order maps screen indexes to dots. For newItemIndex 1, dot_1 gets car_dot_1
        // and dot_0 and dot_2 get car_dot_0; an index outside 0 to 2 leaves every dot unselected.
        ImageView[] dots = {
                dot_0, dot_1, dot_2
        };
        for (int i = 0; i < dots.length; i++) {
            if (i == newItemIndex) {
                dots[i].setImageResource(R.drawable.car_dot_1);
            }
            else {
                dots[i].setImageResource(R.drawable.car_dot_0);
            }
        }
    }

    public void onCachingCancelled() {
        // A cancel shows Done but leaves the caching flag set. If Done is then pressed, processIUX
        // sees intro false and caching true and opens this activity again.
        ActivityUtil.scheduleOnMainThread(new Runnable() {
            public void run() {
                onDone();
            }
        });
    }

    public void onCachingFinished(final boolean success, final String error) {
        ActivityUtil.scheduleOnMainThread(new Runnable() {
            public void run() {
                if (success) {
                    CarIUXManager.setCarIUXTTSCachingRequired(false);
                    onDone();
                }
                else {
                    err = error;
                    // Skips the dialog when the activity is already closing, for example after
                    // back cancelled the task.
                    if (!isFinishing()) {
                        showDialog(DIALOG_ERR);
                    }
                }
            }
        });
    }

    public void onCachingStarted() {
        ActivityUtil.scheduleOnMainThread(new Runnable() {
            public void run() {
                // A small non-zero value shows that caching has begun before the first progress
                // update arrives.
                progressBar.setProgress(1);
            }
        });
    }

    public void onCachingUpdated(final float percentage) {
        ActivityUtil.scheduleOnMainThread(new Runnable() {
            public void run() {
                // The percentage arrives as a fraction: 0.42 becomes 42, and the int cast
                // truncates, so 0.999 gives 99.
                progressBar.setProgress((int) (percentage * 100));
            }
        });
    }
}
