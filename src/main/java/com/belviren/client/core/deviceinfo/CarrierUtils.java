package com.belviren.client.core.deviceinfo;

/**
 * A number of utilities for return carrier
 *
 */
public class CarrierUtils {

  /**
   * Attempts to get a carrier using the passed name
   *
   * @param nameIn carrier name to attempt to match
   * @return the matched carrier, or null if not found
   */
  public static Carrier getCarrier(final String nameIn) {
    // Null and empty names return null without consulting the Carriers singleton.
    if (nameIn != null && nameIn.length() != 0) {
      return Carriers.getInstance().getCarrierByName(nameIn);
    } else {
      return null;
    }
  }

  /**
   * Gets the iso country code for the carrier that matches the passed name.
   *
   * @param nameIn carrier name to attempt to match
   * @return a 2 country code string (ex. US) or null if no match
   */
  public static String getCarrierISO2Country(final String nameIn) {
    final Carrier carrier = getCarrier(nameIn);
    // Null when no carrier matched, so callers must check before using the result.
    return carrier != null ? carrier.iso2letterCountry : null;
  }
}
