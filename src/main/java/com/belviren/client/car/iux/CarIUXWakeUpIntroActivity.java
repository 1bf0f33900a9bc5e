/*
 * Shows the wake-up word-spotting intro, whose Done button clears the word-spot flag and moves on.
 * Devices below Froyo first get a Bluetooth note dialog, and its OK button does the same hand-off.
 * Either way control passes to CarIUXManager.processIUX and this activity finishes.
 */
package com.belviren.client.car.iux;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belviren.client.R;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.ui.VLActivityBase;

/**
 * CarIUXWakeUpIntroActivity shows the wake-up word spotting intro.
 */
public class CarIUXWakeUpIntroActivity extends VLActivityBase {

    private static final int DIALOG_BT = 301;
    private Button           doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.car_iux_spotter);

        UIUtils.setActivityBackgroundToSystemWallpaper(this);

        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The flag is cleared before routing, so processIUX will not send the user back to
                // this screen.
                CarIUXManager.setCarIUXWordSpotRequired(false);
                int currentapiVersion = Build.VERSION.SDK_INT;
                // FROYO is API level 8, so only older devices see the Bluetooth note before
                // continuing.
                if (currentapiVersion < Build.VERSION_CODES.FROYO) {
                    showDialog(DIALOG_BT);
                }
                else {
                    // By this point the word-spot flag is cleared; processIUX still routes to
                    // CarIUXActivity if the intro or caching flag is set, and otherwise opens
                    // CarActivity.
                    CarIUXManager.processIUX(CarIUXWakeUpIntroActivity.this);
                    finish();
                }
            }

        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_BT:
            // Built only for DIALOG_BT; every other id goes to the base class.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.car_iux_bluetooth_note))
                    .setMessage(getString(R.string.car_iux_need_froyo))
                    .setPositiveButton(getString(R.string.car_iux_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Closes the note before routing, so the dialog does not stay
                                    // attached to the finishing activity.
                                    dialog.dismiss();
                                    CarIUXManager
                                            .processIUX(CarIUXWakeUpIntroActivity.this);
                                    finish();
                                }

                            }).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

}
