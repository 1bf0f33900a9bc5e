package com.belviren.client.net;

import java.util.Hashtable;

/**
 * This class handles mapping carrier names or networks to a list of APNs that should
 * be used on that carrier. 
 */
public class CarrierAPNManager 
{
	/**
	 * Maps network names to a String[] which contains all the APNs to use on that particular carrier.
	 */
	private Hashtable carrierAPNTable = null;
	
	/**
	 * Create the Carrier / APN mapping table.
	 */
	public CarrierAPNManager()
	{
		// Keys are stored normalized (see add), so capacity 25 is only an initial size hint for
		// the entries below.
		carrierAPNTable = new Hashtable(25);

		// Each value is a suffix that starts with ';' and holds key=value pairs, and each array
		// keeps the order listed here.
		add("AT&T", new String[]{";apn=wap.cingular;tunnelauthusername=WAP@CINGULARGPRS.COM;tunnelauthpassword=CINGULAR1", ";apn=proxy", ";apn=public"});
		add("Cellular_One_DCS", new String[]{";apn=cellular1wap"});
		add("Cingular", new String[]{";apn=wap.cingular;tunnelauthusername=WAP@CINGULARGPRS.COM;tunnelauthpassword=CINGULAR1", ";apn=isp.cingular;tunnelauthusername=ISPDA@CINGULARGPRS.COM;tunnelauthpassword=CINGULAR1"});
	    add("T-Mobile", new String[]{";apn=epc.tmobile.com", ";apn=wap.voicestream.com", ";apn=internet2.voicestream.com", ";apn=internet3.voicestream.com"});
	    
	    add("Rogers_Wireless", new String[]{";apn=internet.com", ";apn=blackberry.net"});
	
	    add("Orange", new String[]{";apn=orangeinternet", ";apn=orangewap"});
	    
	    add("T-Mobile_UK", new String[]{";apn=blackberry.net",
	    								";apn=general.t-mobile.uk",
	    								";apn=general.t-mobile.uk;tunnelauthusername=user;tunnelauthpassword=wap",
	    								";apn=general.t-mobile.uk;tunnelauthusername=user;tunnelauthpassword=mms",
	    								";apn=general.t-mobile.uk;tunnelauthusername=Username;tunnelauthpassword=one2one"});

	    add("O2_-_UK", new String[]{";apn=mobile.o2.co.uk;tunnelauthusername=mobileweb;tunnelauthpassword=password",
	    							";apn=wap.o2.co.uk;tunnelauthusername=o2wap;tunnelauthpassword=password"});
	    
	    add("vodafone_UK", new String[]{";apn=internet;tunnelauthusername=web;tunnelauthpassword=web",
	    								";apn=pp.vodafone.co.uk;tunnelauthusername=web;tunnelauthpassword=web",
	    								";apn=wap.vodafone.co.uk;tunnelauthusername=wap;tunnelauthpassword=wap",
	    								";apn=wap.vodafone.co.uk;tunnelauthusername=wap;tunnelauthpassword=wap"});
	}
	
	/**
	 * Add new mapping between a carrier name and an array of possible APNs used by that carrier.
	 * 
	 * @param carrier
	 * @param apns
	 */
	protected void add( String carrier, String[] apns )
	{
		// Spaces become underscores and case is dropped, so "Foo Bar" and "foo_bar" share one
		// entry. A later add with the same normalized key replaces the earlier array. A null
		// carrier or null apns throws NullPointerException.
		carrierAPNTable.put(carrier.replace(' ', '_').toLowerCase(), apns);
	}
	
	/**
	 * Get a list of APNs for a particular carrier/network
	 * @param networkName
	 * @return the APNs for the carrier, or an empty array if none are known
	 */
	public String[] getAPNsForCarrier( String networkName )
	{
		String[] apns;
		// Callers always get an array, never null, so an unknown or blank name just yields nothing
		// to loop over.
		if (networkName == null || networkName.length() == 0) {
			apns = new String[0];
		} else {
			// Must match the normalization in add, or names with spaces or capitals would miss.
			String key = networkName.replace(' ', '_').toLowerCase();
		    apns = (String[])carrierAPNTable.get(key);
		    if (apns == null) {
		       apns = new String[0];
		    }
		}
		return apns;
	}
}
