package com.belviren.client.deviceinfo;

/**
 * Various convenience methods to find out the ISO 3166-1 two letter country code 
 * given a carrier (network) name, that comes in most cases from the 
 * phone.getNetworkOperatorName() call
 */
public class CarrierUtils {

	/**
     * Given the carrier name, finds the Carrier for this carrier, or null if
     * not found 
     * 
     * @return the Carrier for this carrier name, or null if not found
	 * @param operator string, given by phone.getNetworkOperatorName
	 */
    public static Carrier getCarrier(String operator) { 
    	
    	if (operator == null || operator.length()==0) {
            // no carrier can be found for an empty name
    		return null;
    	}
    	
    	// Only a non-empty name reaches the Carriers lookup, which returns null for an unknown
    	// name.
    	return Carriers.getInstance().getCarrierByName(operator);
    }
    
    /**
     * Given the carrier name, returns the ISO 3166-1 two letter country code
     * for the country that this carrier operates in. <br>
     * Typically this comes from the TelephonyManager
     * so you can call telMgr.getNetworkOperatorName
     * to get the carrier name and then pass it to this method.
     *
     * @param carrier  the string typically provided by telMgr.getNetworkOperatorName
     * @return the ISO 3166-1 two letter country code, or null if the carrier is not found
     */
    public static String getCarrierISO2Country(String carrier) {
    	// A null name, an empty name and an unknown carrier all come back as null. A caller cannot
    	// tell these cases apart from the result.
    	Carrier cmn = getCarrier(carrier);
    	if (cmn != null) {
    		// This may also be null if the Carrier has no country set.
    		return cmn.iso2letterCountry;
    	}
    	else {
    		return null;
    	}
    }
}
