/*
 * Polls the enabled IMAP email accounts on a dedicated HandlerThread and hands each new message to
 * the alert target as a SafeReaderAlert. onCreate must run first, because it sets up the
 * preferences and POP3Manager that onStart uses. onStart creates the thread and its handler,
 * registers for preference changes, loads settings and queues an immediate check. Each check then
 * queues the next one pollIntervalMs later, so polling is a self-renewing chain of CHECK_EMAIL
 * messages. A relevant preference change clears the queue and reloads accounts and interval after
 * a 15 s pause.
 */
package com.belviren.client.safereader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;

import com.belviren.client.safereader.email.Email;
import com.belviren.client.safereader.email.EmailAccount;
import com.belviren.client.safereader.email.EmailAccountManager;
import com.belviren.client.safereader.email.IMAPManager;
import com.belviren.client.safereader.email.POP3Manager;
import com.belviren.client.settings.Settings;
import com.belviren.client.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class EmailAlertSource implements SafeReaderAlertSource, SharedPreferences.OnSharedPreferenceChangeListener {

  private POP3Manager popManager;
  private SharedPreferences preferences;
  private ArrayList<EmailAccount> emailAccounts;
  /**
   * Holds the newest delivered email date for each account address. A missing or non-positive
   * entry falls back to safeReaderStartTimeMs, so the first poll asks only for mail since onStart.
   */
  private Hashtable<String, Long> emailAccountLastEmailTime;
  private SafeReaderAlertTarget alertTarget;
  private Context context;
  /**
   * Defaults to 30 s and is replaced by the poll-interval setting on each settings reload.
   */
  private long pollIntervalMs = 30000L;
  private long safeReaderStartTimeMs;
  
  public static final int CHECK_EMAIL = 1;
  public static final int SETTINGS_CHANGED = 2;
  /**
   * Delay in milliseconds before a settings change is applied; each new change restarts it.
   */
  public static final int SETTINGS_CHANGED_POLL_WAIT = 15 * 1000;

  
  private EmailHandler handler = null;
  
  /**
   * Runs checks and settings reloads on the worker thread one at a time. The exception is the
   * reload onStart makes on its own thread.
   */
  private class EmailHandler extends Handler {
    private HandlerThread handlerThread;
    EmailHandler(HandlerThread thread) {
      super(thread.getLooper());
      handlerThread = thread;
    }
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case CHECK_EMAIL:
          checkEmail();
          break;
        case SETTINGS_CHANGED:
          handleSettingsChanged();
          break;
      }
    }
    /**
     * Drops every queued message, then quits the looper, which ends the worker thread.
     */
    void stop() {
      removeCallbacksAndMessages(null);
      handlerThread.getLooper().quit();
    }
  }

  @Override
  public String getName() {
    return "EmailAlertSource";
  }

  @Override
  public void onCreate(Context context) {
    this.context = context;
    popManager = new POP3Manager();
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  @Override
  public void onDestroy(Context context) {
    popManager = null;
    preferences = null;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (("safereader_email_accounts_changed".equals(key)) ||
        ("safereader_sms_enabled".equals(key)) ||
        ("safereader_email_enabled".equals(key)) ||
        ("safereader_email_poll_interval".equals(key))) {
      // Clearing all messages also cancels the pending CHECK_EMAIL, so polling waits until the
      // reload runs 15 s later. A burst of changes therefore yields a single reload.
      handler.removeCallbacksAndMessages(null);
      handler.sendMessageDelayed(handler.obtainMessage(SETTINGS_CHANGED), SETTINGS_CHANGED_POLL_WAIT);
    }
  }
  
  @Override
  public void onStart(Context context, SafeReaderAlertTarget alertTarget) {
    // A non-null handler means the source has already started, so repeated onStart calls are
    // ignored.
    if (handler == null) {
      safeReaderStartTimeMs = System.currentTimeMillis();
      preferences.registerOnSharedPreferenceChangeListener(this);
      this.alertTarget = alertTarget;
      emailAccountLastEmailTime = new Hashtable<String, Long>();
      HandlerThread thread = new HandlerThread("SafeReaderEmailPoller");
      thread.start();
      handler = new EmailHandler(thread);
      popManager.notifySafereaderStarted();
      // Must follow the handler assignment. handleSettingsChanged does nothing while handler is
      // null, and shouldCheckEmail needs emailAccounts loaded.
      handleSettingsChanged();
      // This call and the one inside handleSettingsChanged both clear the queue first, so only one
      // CHECK_EMAIL ends up queued.
      scheduleNextPollImmediately();
    }
  }

  @Override
  public void onStop(Context context) {
    if (handler != null) {
      preferences.unregisterOnSharedPreferenceChangeListener(this);
      // Nulling handler afterwards stops a check already running on the worker from rescheduling,
      // since scheduleNextPoll tests the field.
      handler.stop();
      handler = null;
    }
  }
  
  /**
   * True only when at least one account exists and the email setting is on (it defaults to off).
   * emailAccounts must already be loaded.
   */
  private boolean shouldCheckEmail() {
    boolean shouldCheckEmail = true;

    shouldCheckEmail &= (emailAccounts.size() > 0);
    shouldCheckEmail &= (Settings.getBoolean("safereader_email_enabled", false));

    return shouldCheckEmail;
  }

  private void checkEmail() {
    // Even when this is skipped, the method ends in scheduleNextPoll, which re-queues only if
    // checking is still allowed. Otherwise the chain stops until a settings reload restarts it.
    if (shouldCheckEmail() && NetworkUtil.isNetworkConnectionAvailable()) {
      int numAccounts = emailAccounts.size();
      for (int i = 0; i < numAccounts; i++) {
        EmailAccount account = emailAccounts.get(i);
        if (account.isEnabled()) {
          long lastCheckTime = safeReaderStartTimeMs;
          Long time = emailAccountLastEmailTime.get(account.emailAddress);
          if ((time != null) && (time > 0)) {
            lastCheckTime = time;
          }
    
          ArrayList<Email> emails = null;
          // POP3 polling is currently disabled; only IMAP accounts are checked
          if ((account.serverType == EmailAccount.SERVER_TYPE_POP3) && false) {
            emails = popManager.getEmailSince(account, lastCheckTime, true);
          } else if (account.serverType == EmailAccount.SERVER_TYPE_IMAP) {
            emails = IMAPManager.getEmailSince(account, lastCheckTime, true);
          }
    
          // A null list leaves the stored time unchanged, so the next poll asks from the same
          // point. An empty list stores lastCheckTime.
          if (null != emails) {
            // Tracks the newest date seen. For example, from lastCheckTime 1000 with emails dated
            // 1500 and 1200, the stored value becomes 1500.
            long lastEmailTime = lastCheckTime;
            int num = emails.size();
            if (num > 0) {
              // Orders the emails by Email's natural ordering before alerts are sent.
              Collections.sort(emails);
              for (Email em : emails) {
                SafeReaderAlert req = SafeReaderAlert.getSafeReaderAlert(em, context);
                alertTarget.onNewSafeReaderAlert(req, this);
                if (em.date > lastEmailTime) {
                  lastEmailTime = em.date;
                }
              }
            }
            emailAccountLastEmailTime.put(account.emailAddress, lastEmailTime);
          }
    
        }
      }
    }
    scheduleNextPoll();
  }

  private void scheduleNextPollImmediately() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      if (shouldCheckEmail()) {
        handler.sendMessage(handler.obtainMessage(CHECK_EMAIL));
      }
    }
  }
  
  private void scheduleNextPoll() {
    // Uses a local copy because onStop can null the field from another thread between the test and
    // the use.
    EmailHandler h = handler;
    if (h != null) {
      // Clears all queued messages first, so at most one pending CHECK_EMAIL exists.
      h.removeCallbacksAndMessages(null);
      if (shouldCheckEmail()) {
        h.sendMessageDelayed(h.obtainMessage(CHECK_EMAIL), pollIntervalMs);
      }
    }
  }

  private void handleSettingsChanged() {
    if (handler != null) {
      emailAccounts = EmailAccountManager.getEmailAccounts(context);
      // The setting holds milliseconds as a string, and a non-numeric value makes Long.parseLong
      // throw.
      String interval = Settings.getString("safereader_email_poll_interval", "30000");
      pollIntervalMs = Long.parseLong(interval);
      scheduleNextPollImmediately();
    }
  }
}
