package com.belviren.client.deviceinfo;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.settings.Settings;

import java.util.Locale;

/**
 * Facts about this phone: the id it is known by to the servers and whether it may be in the US.
 */
public class PhoneInfo
{
  /** The device id set by hand in the debug settings, which overrides the phone's own. */
  private static final String DEVICE_ID_SETTING = "MEID";

  private static PhoneInfo instance;

  private String deviceId;

  private PhoneInfo() {
  }

  public static synchronized PhoneInfo getInstance() {
    if (instance == null) {
      instance = new PhoneInfo();
      instance.setIdFromSettings();
    }
    return instance;
  }

  private Context getCtx() {
    return ((Context)ApplicationAdaptor.getInstance().getApplication()).getApplicationContext();
  }

  private TelephonyManager getManager() {
    return (TelephonyManager) getCtx().getSystemService(Context.TELEPHONY_SERVICE);
  }

  /**
   * Takes the device id stored in the settings, when there is one. Without one the id stays as
   * it was, so the setting cannot clear it.
   */
  public synchronized void setIdFromSettings() {
    String id = Settings.getString(DEVICE_ID_SETTING, null);
    if (id != null && id.trim().length() > 0) {
      deviceId = id.trim();
    }
  }

  /**
   * The id set in the settings, else the phone's IMEI/MEID, else (where the phone keeps that
   * from apps) the Android id. Read once and kept; null is not kept.
   */
  public synchronized String getDeviceID() {
    if (deviceId == null) {
      String id = null;
      try {
        TelephonyManager tm = getManager();
        id = tm != null ? tm.getDeviceId() : null;
      } catch (SecurityException e) {
        id = null;
      }
      if (id == null || id.length() == 0) {
        id = Secure.getString(getCtx().getContentResolver(), Secure.ANDROID_ID);
      }
      deviceId = id;
    }
    return deviceId;
  }

  /**
   * The hash of the phone's number sent in the server hello. The Android client does not read the
   * phone's number, so it sends none.
   */
  public String getPhoneNumberHash() {
    return "";
  }

  /**
   * False only when the network or, failing that, the SIM says the phone is in another country;
   * with neither known, the locale's country decides, and an unknown one could be the US.
   */
  public boolean couldBeInUS() {
    TelephonyManager tm = getManager();
    String country = tm != null ? tm.getNetworkCountryIso() : null;
    if (country == null || country.length() == 0) {
      country = tm != null ? tm.getSimCountryIso() : null;
    }
    if (country == null || country.length() == 0) {
      country = Locale.getDefault().getCountry();
    }
    return country == null || country.length() == 0 || country.equalsIgnoreCase("us");
  }
}
