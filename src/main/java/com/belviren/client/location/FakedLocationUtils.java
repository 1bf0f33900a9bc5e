/*
 * Supplies a location, mobile country code and carrier country taken from preset values instead of
 * from positioning hardware, for when the location override setting is on. updateFromSettings
 * reads the chosen preset from three resource arrays and pushes it into the current singleton
 * through setLocation, and the getters then return those stored fields. The MCC is filled lazily:
 * if no preset has set it, asking for the MCC, latitude or longitude first builds the cell tower
 * string, which on GSM phones copies the MCC from the network operator code.
 */
package com.belviren.client.location;

import android.app.Application;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.belviren.client.R;
import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.settings.Settings;

public class FakedLocationUtils extends LocationUtils {

	/**
	 * Stays null until setLocation or the GSM branch of the cell tower string assigns it.
	 */
	private String lastMCC = null;
	private double lastLong = 0.0;
	private double lastLat = 0.0;
	private String carrierCountry = null;

	private Context getCurrentContext() {
		Application app = (Application) ApplicationAdaptor.getInstance().getApplication();
		if (app != null) {
			return app.getApplicationContext();
		} else {
			return null;
		}
	}
	
	public FakedLocationUtils() {
		
	}
	
	public void setLocation(double lat, double lng, String mcc, String carrierCountry) {
		this.lastLat = lat;
		this.lastLong = lng;
		this.lastMCC = mcc;
		this.carrierCountry = carrierCountry;
	}

	protected String _getMCC() {
		if (lastMCC == null) {
			_getCellTowerInfo();
		}
		return lastMCC;
	}

	protected String _getCellTowerInfo() {
		return _getCellTowerInfo(getCurrentContext());
	}

	/**
	 * Calls _getMCC only for its side effect of filling the MCC; the latitude itself is 0.0 until
	 * setLocation runs.
	 */
	public double _getLastLat() {
		_getMCC();
		return lastLat;
	}

	public double _getLastLong() {
		_getMCC();
		return lastLong;
	}
    
    protected String _getCarrierCountry(Context context) {
    	return carrierCountry;
    }

    public static void updateFromSettings(Context context) {
    	// The preset is stored as a string index into three parallel resource arrays; a
    	// non-numeric value leaves the index at 0, and the index must be within all three arrays.
    	String offset = Settings.getString("location.override.preset", "0");
    	int i = 0;
    	try {
    		i = Integer.parseInt(offset);
    	} catch (NumberFormatException nfe) { /* ignore and force to 0 */ }
    	String loc = context.getResources().getStringArray(R.array.debug_location_override_locations)[i];
    	String mcc = context.getResources().getStringArray(R.array.debug_location_override_mccs)[i];
    	String carrierCountry = context.getResources().getStringArray(R.array.debug_location_override_carriercountry)[i];
		// Each location entry has the form "lat,lng", so "12.5,-3.25" gives lat 12.5 and lng
		// -3.25.
		String[] ll = loc.split(",");
		double lat = Double.parseDouble(ll[0]);
		double lng = Double.parseDouble(ll[1]);
    	LocationUtils lu = LocationUtils.getInstance();
    	// Only a faked singleton takes the preset. getInstance needs the implementation class to
    	// be set already, which initialize does before calling here.
    	if (lu instanceof FakedLocationUtils) {
    		FakedLocationUtils flu = (FakedLocationUtils) lu;
    		flu.setLocation(lat, lng, mcc, carrierCountry);
    	}
    }

	protected String _getCellTowerInfo(Context context) {
		String result = "";

		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			StringBuffer locationStringBuffer = new StringBuffer(50);

			// This prefix always ends in ';', so the GSM separator check below never adds a second
			// one; lat 1.5 and lng 2.0 give "Lat=1.5;Long=2.0;Alt=0;".
			locationStringBuffer.append("Lat=" + lastLat + ";Long=" + lastLong + ";Alt=" + 0 + ";");

			CellLocation cloc = tm.getCellLocation();
			String networkInfo = tm.getNetworkOperator(); // for valid MCC/MNC
			// Pads a missing or too-short operator code so the substring(0, 3) below cannot fail;
			// an operator of "12345" gives MCC "123".
			if (networkInfo == null || networkInfo.length() < 4) {
				networkInfo = "0000";
			}

			// If the phone reports neither kind of cell, the result is only the coordinate prefix;
			// with no context it is the empty string.
			if (cloc instanceof CdmaCellLocation) {
				locationStringBuffer.append("CDMA_MCC=" + lastMCC + ";CDMA_MNC=0;BID=0;SID=0;NID=0");
			} else if (cloc instanceof GsmCellLocation) {
				GsmCellLocation location = (GsmCellLocation) cloc;

				// semi-colon separate if not first element
				if (locationStringBuffer.length() > 0 && locationStringBuffer.charAt(locationStringBuffer.length() - 1) != ';')
					locationStringBuffer.append(';');

				lastMCC = networkInfo.substring(0, 3);
				locationStringBuffer.append("GSM_MCC=" + lastMCC + ";GSM_MNC=0;CID=" + 0 + ";LAC=0;RAC=0");
			}
			result = locationStringBuffer.toString();
		}
		return result;
	}
}
