/*
 * Runs the safe reader as a long-lived Android service that wraps a SafeReaderEngine and exposes
 * it three ways: intents through onStartCommand, broadcasts caught by a receiver registered in
 * onCreate, and a binder for bound clients. All three routes reach the same start, stop, skip and
 * status methods, which check the engine's on state before acting. The service counts bound
 * clients and stops itself only when no client is bound and the reader is off. A foreground
 * notification is held for exactly as long as the engine runs.
 */
package com.belviren.client.safereader;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.settings.Settings;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.widget.WidgetManager;

import java.lang.ref.WeakReference;

public class SafeReaderService extends Service {

    /**
     * Toggles the reader based on isSafeReaderOn at the moment the intent arrives, honouring
     * EXTRA_QUIET and EXTRA_STICKY like the explicit on and off actions.
     */
    public static final String ACTION_TOGGLE_SAFEREADER = "com.belviren.client.safereader.ACTION_TOGGLE_SAFEREADER";

    /**
     * Read with default false; true suppresses the spoken announcement, because the value is
     * negated into start and stop.
     */
    public static final String EXTRA_QUIET = "com.belviren.client.safereader.EXTRA_QUIET";
    /**
     * Read with default true; when true, the new on/off state is also written to Settings, so it
     * persists beyond the running service.
     */
    public static final String EXTRA_STICKY = "com.belviren.client.safereader.EXTRA_STICKY";

    public static final String ACTION_SKIP_CURRENT_ITEM = "com.belviren.client.safereader.ACTION_SKIP_CURRENT_ITEM";
    public static final String ACTION_UPDATE_WIDGETS = "com.belviren.client.safereader.ACTION_UPDATE_WIDGETS";

    /**
     * Sent by broadcastStatusUpdate with EXTRA_SAFEREADER_ON carrying the current boolean state.
     */
    public static final String NOTIFY_SAFEREADER_STATUS = "com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS";
    public static final String EXTRA_SAFEREADER_ON = "com.belviren.client.safereader.EXTRA_SAFEREADER_ON";

    public static final String ACTION_SAFEREADER_ON = "com.belviren.client.safereader.ACTION_SAFEREADER_ON"; 
    public static final String ACTION_SAFEREADER_OFF = "com.belviren.client.safereader.ACTION_SAFEREADER_OFF";

    public static final String NOTIFY_SAFEREADER_ON = "com.belviren.client.safereader.NOTIFY_SAFEREADER_ON";
    public static final String NOTIFY_SAFEREADER_OFF = "com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF";
    public static final String ACTION_UPDATE_STATUS = "com.belviren.client.safereader.ACTION_UPDATE_STATUS";

    /**
     * Number of currently bound clients, raised on bind and lowered on unbind; it is one of the
     * two conditions checked before the service stops itself.
     */
    private int NumClients = 0;

    private SafeReaderEngine safeReaderEngine;

    /**
     * Receives the actions registered in onCreate and passes its own context on, which lets
     * handleIntent show a toast when the feature is unsupported.
     */
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                handleIntent(context, intent);
            }
        }
    };

    /**
     * Shared by every bind, so each client talks to the same stub instance.
     */
    private final IBinder mBinder = new ServiceStub(this);

    /**
     * Stops only when both conditions hold. For example, with one client still bound or the reader
     * on, the service keeps running even after stop is called.
     */
    private void stopServiceIfPossible() {
        if (NumClients <= 0 && !isSafeReaderOn()) {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because handleIntent and every public method read the engine through
        // isSafeReaderOn.
        this.safeReaderEngine = new SafeReaderEngine(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TOGGLE_SAFEREADER);
        filter.addAction(ACTION_SKIP_CURRENT_ITEM);
        filter.addAction(ACTION_SAFEREADER_ON);
        filter.addAction(ACTION_SAFEREADER_OFF);
        filter.addAction(ACTION_UPDATE_WIDGETS);
        filter.addAction(ACTION_UPDATE_STATUS);

        // Registers for broadcasts while the service is alive, in addition to the intents
        // delivered through onStartCommand.
        registerReceiver(intentReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so that no broadcast can reach handleIntent while the engine is being
        // torn down.
        unregisterReceiver(intentReceiver);
        this.safeReaderEngine.onDestroy();
        // Passes sticky false, so destroying the service does not overwrite the user's saved
        // enabled setting.
        stop(true, false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns the same binder and counts one client.
        NumClients++;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        NumClients++;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means the framework will not deliver onRebind for later binds; it calls
        // onBind again instead.
        NumClients--;
        stopServiceIfPossible();
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is skipped
        // here. A null context is passed, so this route never shows the unsupported toast.
        if (intent != null) {
            handleIntent(null, intent);
        }
        // Asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    public void handleIntent(Context context, Intent intent) {

        String action = intent.getAction();

        if (ACTION_UPDATE_WIDGETS.equals(action)) {
            // Uses the standard widget-ids extra; the widgets are redrawn with the current on
            // state.
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            WidgetManager.updateWidgets(this, appWidgetIds, isSafeReaderOn());
        }
        else if (ACTION_TOGGLE_SAFEREADER.equals(action)) {

            // An unsupported feature aborts the toggle. A toast is shown only when a context was
            // supplied, which means only on the broadcast route.
            if (!ClientConfiguration.SAFEREADER.isSupported()) {
                if (context != null) {
                    ActivityUtil.showToast(context.getResources().getString(R.string.safe_reader_default_error), context );
                }
                return;
            }

            // With no extras, quiet is false and sticky is true, so start(true, true) or
            // stop(true, true) plays the announcement and saves the setting.
            boolean quiet = intent.getBooleanExtra(EXTRA_QUIET, false);
            boolean sticky = intent.getBooleanExtra(EXTRA_STICKY, true);

            if (isSafeReaderOn()) {
                stop(!quiet, sticky);
            }
            else {
                start(!quiet, sticky);
            }
        }
        else if (ACTION_SAFEREADER_OFF.equals(action)) {
            boolean quiet = intent.getBooleanExtra(EXTRA_QUIET, false);
            boolean sticky = intent.getBooleanExtra(EXTRA_STICKY, true);
            stop(!quiet, sticky);
        }
        else if (ACTION_SAFEREADER_ON.equals(action)) {

            if (!ClientConfiguration.SAFEREADER.isSupported()) {
                if (context != null) {
                    ActivityUtil.showToast(context.getResources().getString(R.string.safe_reader_default_error), context );
                }
                return;
            }

            boolean quiet = intent.getBooleanExtra(EXTRA_QUIET, false);
            boolean sticky = intent.getBooleanExtra(EXTRA_STICKY, true);
            start(!quiet, sticky);
        }
        else if (ACTION_SKIP_CURRENT_ITEM.equals(action)) {
            skipCurrentlyPlayingItem();
        }
        else if (ACTION_UPDATE_STATUS.equals(action)) {
            // Lets any component ask for the current state; the answer comes back as a
            // NOTIFY_SAFEREADER_STATUS broadcast.
            broadcastStatusUpdate();
        }
    }

    public void skipCurrentlyPlayingItem() {
        if (isSafeReaderOn()) {
            this.safeReaderEngine.skipCurrentlyPlayingItem();
        }
    }

    public boolean isSafeReaderOn() {
        return this.safeReaderEngine.isSafeReaderOn();
    }

    /**
     * Starts the engine only if it is off, then puts the service in the foreground with the
     * engine's notification. The setting is saved even when the reader was already on.
     */
    public void start(boolean playAnnoucement, boolean sticky) {

        if (!isSafeReaderOn()) {
            // When processIUX returns true, start returns at once: the engine is not started and
            // the sticky setting is not written.
            if (IUXManager.processIUX(this)) {
                return;
            }
            this.safeReaderEngine.start(playAnnoucement);
            // Fixed notification id 2000; stopForeground(true) in stop removes this same
            // notification.
            startForeground(2000, this.safeReaderEngine.getNotification());
            UserLoggingEngine.getInstance().helpPageViewed("toggle-safereader-enabled-true");
        }

        // Runs for an already-running reader too, so start(false, true) on a running reader only
        // persists the setting.
        if (sticky) {
            Settings.setSafeReaderEnabled(true);
        }
    }

    /**
     * The mirror of start. It stops the engine and foreground state only if the reader is running,
     * optionally saves the off setting, then checks whether the service can end.
     */
    private void stop(boolean playAnnouncement, boolean sticky) {

        if (isSafeReaderOn()) {
            this.safeReaderEngine.stop(playAnnouncement);
            stopForeground(true);
            UserLoggingEngine.getInstance().helpPageViewed("toggle-safereader-enabled-false");

        }
        if (sticky) {
            Settings.setSafeReaderEnabled(false);
        }

        // Runs after the engine is off, so the service ends here as long as no client remains
        // bound.
        stopServiceIfPossible();
    }

    public void getLastAlert(ISafeReaderService.GetLastAlertCallback callback) {
        // Delivers the engine's last alert to the callback synchronously, on the caller's thread.
        callback.onLastAlertAvailable(this.safeReaderEngine.getLastAlert());
    }

    /**
     * pause and resume do nothing while the reader is off.
     */
    public void pause() {
        if (isSafeReaderOn()) {
            this.safeReaderEngine.pause();
        }
    }

    public void resume() {
        if (isSafeReaderOn()) {
            this.safeReaderEngine.resume();
        }
    }

    public void registerListener(IAudioPlaybackService.AudioPlaybackListener listener) {
        this.safeReaderEngine.registerListener(listener);
    }

    public void unregisterListener(IAudioPlaybackService.AudioPlaybackListener listener) {
        this.safeReaderEngine.unregisterListener(listener);
    }

    public void broadcastStatusUpdate() {
        Intent intent = new Intent(NOTIFY_SAFEREADER_STATUS);
        intent.putExtra(EXTRA_SAFEREADER_ON, isSafeReaderOn());
        sendBroadcast(intent);
    }


    /**
     * Binder handed to bound clients; every method forwards to the service it was created with.
     * Because it is nested, it can reach the private stop.
     */
    static class ServiceStub extends Binder implements ISafeReaderService {

        /**
         * Weak, so the binder object held by clients does not by itself keep the service instance
         * reachable.
         */
        WeakReference<SafeReaderService> mService;

        ServiceStub(SafeReaderService service) {
            mService = new WeakReference<SafeReaderService>(service);
        }

        @Override
        public boolean isSafeReaderOn() {
            return mService.get().isSafeReaderOn();
        }

        @Override
        public void start(boolean playAnnoucement, boolean sticky) {
            mService.get().start(playAnnoucement, sticky);
        }

        @Override
        public void stop(boolean playAnnoucement, boolean sticky) {
            mService.get().stop(playAnnoucement, sticky);
        }

        @Override
        public void pause() {
            mService.get().pause();
        }

        @Override
        public void resume() {
            mService.get().resume();
        }

        @Override
        public void skipCurrentlyPlayingItem() {
            mService.get().skipCurrentlyPlayingItem();
        }

        @Override
        public void broadcastStatusUpdate() {
            mService.get().broadcastStatusUpdate();
        }

        @Override
        public void registerListener(IAudioPlaybackService.AudioPlaybackListener listener) {
            mService.get().registerListener(listener);
        }

        @Override
        public void unregisterListener(IAudioPlaybackService.AudioPlaybackListener listener) {
            mService.get().unregisterListener(listener);
        }

        @Override
        public void getLastAlert(ISafeReaderService.GetLastAlertCallback callback) {
            mService.get().getLastAlert(callback);
        }
    }
}
