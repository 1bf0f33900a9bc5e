package com.belviren.client.core.deviceinfo;

import com.belviren.client.core.crypto.CryptoUtils;

/**
 * This class abstracts specific phone vendor calls for phone information.
 *
 * It requires that applications set an implementation, prior to
 * getting an implicated instance.  This is done by calling, PhoneInfo.setPhoneInfoImplClass()
 * prior to first usage of the class.
 *
 * Can create a hash of the last 7 digits of a phone number.
 */
public abstract class PhoneInfo
{
  /**
   * Created once by getInstance and then reused. Setting a different implementation class
   * afterwards does not replace it.
   */
  private static PhoneInfo instance;

  static private Class ImplClass = null;

  /**
   * Must be called before the first getInstance. It rejects null and any class that is not a
   * PhoneInfo subtype, so the cast in getInstance cannot fail.
   */
  public static synchronized void setPhoneInfoImplClass(Class clazz) {
    if (clazz == null) {
      throw new RuntimeException("PhoneInfo clazz null");
    } else if (!(PhoneInfo.class.isAssignableFrom (clazz))) {
      throw new RuntimeException("PhoneInfo invalid impl: " + clazz);
    }
    ImplClass = clazz;
  }

  /**
   * Returns the implementation instance for PhoneInfo.  Will throw a
   * runtime exception if the class has not been properly implemented prior
   * to the call.
   */
  public static synchronized PhoneInfo getInstance() {
    if (instance == null){
      if (ImplClass == null) {
        throw new RuntimeException("PhoneInfo implementation class null");
      }
      try {
        // Class.newInstance needs an accessible no-argument constructor. On failure the error is
        // printed and rethrown unchecked, instance stays null, and the next call tries again.
        instance = (PhoneInfo)ImplClass.newInstance();
      } catch (InstantiationException ex) {
        ex.printStackTrace();
        throw new RuntimeException("PhoneInfo InstantiationException: " +ex);
      } catch (IllegalAccessException ex) {
        ex.printStackTrace();
        throw new RuntimeException("PhoneInfo IllegalAccessException: " +ex);
      }
    }
    return instance;
  }

  /**
   * Makes a crypto hash of the passed phone number
   *
   * @param phonenumber the phone number to hash, not null
   * @return a hash of the number
   */
  public static String hashForPhoneNumber(String phonenumber) {
    // Non-digit characters such as '+', spaces and dashes are dropped. A null number throws
    // NullPointerException here.
    int l = phonenumber.length();
    StringBuffer sb = new StringBuffer (l);
    char c;
    for (int i = 0; i < l; i++) {
      c = phonenumber.charAt(i);
      if (Character.isDigit(c))
        sb.append(c);
    }
    // Only the last 7 digits are hashed.
    if (sb.length() > 7)
      sb.delete(0, sb.length() - 7);

    // Example: "+1 (617) 555-0123" reduces to the digits 16175550123, so "5550123" is hashed.
    // Numbers with fewer than seven digits are hashed as they are.
    return CryptoUtils.getHash(sb.toString(), 2);
  }

  /**
   * Returns the vendor of the current phone
   * @return the phone vendor of the current phone
   */
  public abstract String getVendorName();

  /**
   * Returns a textual representation of the vendor's OS
   * @return the phone's OS
   */
  public abstract String getOSVersion();

  /**
   * Returns the short form text representation of the
   * phone's OS version.
   * @return the short form of the OS version
   */
  public abstract String getShortOSVersion();

  /**
   * Returns the vendor id for the current phone.
   * @return vendor code for product
   */
  public abstract int getVendorID();

  /**
   * Returns the model for the phone.
   *
   * @return phone model
   */
  public abstract String getModel();

  /**
   * Returns the current carrier
   * @return String with carrier name.
   */
  public abstract String getCurrentCarrier();

  /**
   * Returns the current carrier country code
   * @return current carrier's country code
   */
  public abstract String getCarrierCountry();

  /**
   * Returns the vendor's country code, which is the default set for the phone.
   * @return vendor country code for phone's default location
   */
  public abstract String getVendorCountry();

  /**
   * Returns the vendor's carrier code, set as the default for the phone.
   * @return vendor carrier string
   */
  public abstract String getVendorCarrier();

  /**
   * Returns the iso3 country code for the currently connected network.
   *
   * @return currently connected network iso3 country code
   */
  public abstract String getCurrentNetworkISO3CountryCode();

  /**
   * Returns the currently set phone number for the phone.
   * @return the currently set phone number
   */
  public abstract String getPhoneNumber();

  public abstract String getPhoneNumberHash();

  /**
   * Returns a device id for the current phone.
   * @return device id for phone
   */
  public abstract String getDeviceID();

  public abstract boolean isSimulator();
  public abstract boolean isTouchDevice();
}
