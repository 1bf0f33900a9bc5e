/*
 * Shows the first-run setup screen and, when the terms have not been accepted, a terms dialog on
 * top of it. Opening the screen records in Settings that setup was started. Pressing start marks
 * setup complete, logs the event, and then either sends the pending intent from the launching
 * intent or opens the home screen before closing. The only-terms flag and the pending intent are
 * read from the launching intent's extras before any listener can run.
 */
package com.belviren.client.iux;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.settings.Settings;
import com.belviren.client.tos.TermsOfServiceManager;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.userlogging.UserLoggingEngine;

public class IUXIntroActivity extends VLActivityBase {

    private Button startBtn;
    private TextView para1;
    private TextView para2;
    private boolean m_onlyTOS;
    private PendingIntent m_pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.setBoolean("iux_started", true);
        // Set by IUXManager.processIUX: with only the terms asked for, accepting them closes this
        // screen; the pending intent is sent when setup completes, in place of going home.
        m_onlyTOS = getIntent().getBooleanExtra(IUXManager.EXTRA_ONLY_TOS, false);
        m_pendingIntent = (PendingIntent) getIntent().getParcelableExtra(IUXManager.EXTRA_PENDING_INTENT);
        setContentView(R.layout.iux_intro_activity);
        startBtn = (Button) findViewById(R.id.btn_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IUXManager.setIUXComplete(true);
                UserLoggingEngine.getInstance().helpPageViewed("setup-complete");
                if (m_pendingIntent != null) {
                    try {
                        // A cancelled pending intent is ignored, so the screen still closes
                        // without opening home.
                        m_pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                } else {
                    Intent i = new Intent(IUXIntroActivity.this, HomeActivity.class);
                    startActivity(i);
                }
                // Runs on both paths, so this screen is removed whether the pending intent was
                // sent or home was started.
                finish();
            }
        });
        para1 = (TextView) findViewById(R.id.para1);
        para1 = (TextView) findViewById(R.id.para2);

        // Declining or cancelling the terms closes this screen; the accept button dismisses the
        // dialog and leaves the screen open, unless only the terms were asked for.
        if (!IUXManager.isTOSAccepted()) {
            AlertDialog dialog = TermsOfServiceManager.getTOSDialog(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (m_onlyTOS) {
                        finish();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onFirstView() {
        // Logs the welcome page; processIUX for an activity logs the same page name itself without
        // opening this screen.
        UserLoggingEngine.getInstance().helpPageViewed("setup-welcome");
    }

    @Override
    public void onBackPressed() {
        // The parent handles the back press first, then the exit event is logged.
        super.onBackPressed();
        UserLoggingEngine.getInstance().helpPageViewed("setup-exit");
    }

}
