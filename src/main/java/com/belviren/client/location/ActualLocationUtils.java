package com.belviren.client.location;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.belviren.client.core.ApplicationAdaptor;

/**
 * Reports the device's own position, network MCC, cell and carrier country: the last fix Android
 * knows (network provider first, then GPS), and the serving cell of the telephony service.
 */
public class ActualLocationUtils extends LocationUtils {

	private Context getCurrentContext() {
		Application app = (Application) ApplicationAdaptor.getInstance().getApplication();
		return app != null ? app.getApplicationContext() : null;
	}

	private TelephonyManager getTelephonyManager() {
		Context context = getCurrentContext();
		return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The newest of the providers' last fixes, or null when there is none or no permission. */
	private Location getLastLocation() {
		Context context = getCurrentContext();
		if (context == null) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// no such provider, or no permission for it
			}
		}
		return best;
	}

	protected String _getMCC() {
		TelephonyManager tm = getTelephonyManager();
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
	}

	protected double _getLastLat() {
		Location l = getLastLocation();
		return l == null ? 0.0 : l.getLatitude();
	}

	protected double _getLastLong() {
		Location l = getLastLocation();
		return l == null ? 0.0 : l.getLongitude();
	}

	protected String _getCarrierCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkCountryIso();
	}

	/** Position and serving cell in the form FakedLocationUtils reports them. */
	protected String _getCellTowerInfo() {
		TelephonyManager tm = getTelephonyManager();
		if (tm == null) {
			return "";
		}
		Location l = getLastLocation();
		StringBuffer sb = new StringBuffer(50);
		sb.append("Lat=" + (l == null ? 0.0 : l.getLatitude()) + ";Long=" + (l == null ? 0.0 : l.getLongitude())
				+ ";Alt=" + (l == null ? 0.0 : l.getAltitude()) + ";");
		String network = tm.getNetworkOperator();
		if (network == null || network.length() < 4) {
			network = "0000";
		}
		String mcc = network.substring(0, 3);
		String mnc = network.substring(3);
		CellLocation cloc;
		try {
			cloc = tm.getCellLocation();
		} catch (SecurityException e) {
			cloc = null;
		}
		if (cloc instanceof CdmaCellLocation) {
			CdmaCellLocation c = (CdmaCellLocation) cloc;
			sb.append("CDMA_MCC=" + mcc + ";CDMA_MNC=" + mnc + ";BID=" + c.getBaseStationId() + ";SID="
					+ c.getSystemId() + ";NID=" + c.getNetworkId());
		} else if (cloc instanceof GsmCellLocation) {
			GsmCellLocation g = (GsmCellLocation) cloc;
			sb.append("GSM_MCC=" + mcc + ";GSM_MNC=" + mnc + ";CID=" + g.getCid() + ";LAC=" + g.getLac() + ";RAC=0");
		}
		return sb.toString();
	}
}
