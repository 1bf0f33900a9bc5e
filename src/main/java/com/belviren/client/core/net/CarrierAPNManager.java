/*
 * Maps a carrier name to an ordered list of connection parameter suffixes, each a ';'-separated
 * run of key=value settings such as apn=. Names are normalized the same way on insert and on
 * lookup, with spaces turned into underscores and the result lower-cased, so lookups ignore case.
 */
package com.belviren.client.core.net;

import java.util.Hashtable;

public class CarrierAPNManager
{
	/**
	 * Keyed by normalized carrier name; values are String arrays, filled only by add.
	 */
	private Hashtable carrierAPNTable=null;
	
	public CarrierAPNManager()
	{
		carrierAPNTable=new Hashtable(25);
		
		// The order inside each array is kept as given, so callers see the suffixes in this
		// sequence.
		add("AT&T",new String[]{
			";apn=wap.cingular;tunnelauthusername=WAP@CINGULARGPRS.COM;tunnelauthpassword=CINGULAR1",
			";apn=proxy",
			";apn=public"
		});
		add("Cellular_One_DCS",new String[]{
			";apn=cellular1wap"
		});
		add("Cingular",new String[]{
			";apn=wap.cingular;tunnelauthusername=WAP@CINGULARGPRS.COM;tunnelauthpassword=CINGULAR1",
			";apn=isp.cingular;tunnelauthusername=ISPDA@CINGULARGPRS.COM;tunnelauthpassword=CINGULAR1"
		});
		add("T-Mobile",new String[]{
			";apn=epc.tmobile.com",
			";apn=wap.voicestream.com",
			";apn=internet2.voicestream.com",
			";apn=internet3.voicestream.com"
		});
		add("Rogers_Wireless",new String[]{
			";apn=internet.com",
			";apn=blackberry.net"
		});
		add("Orange",new String[]{
		    ";apn=orangeinternet",
		    ";apn=orangewap"
		});
		add("T-Mobile_UK",new String[]{  
		    ";apn=blackberry.net", 
		    ";apn=general.t-mobile.uk",
		    ";apn=general.t-mobile.uk;tunnelauthusername=user;tunnelauthpassword=wap",
		    ";apn=general.t-mobile.uk;tunnelauthusername=user;tunnelauthpassword=mms",
		    ";apn=general.t-mobile.uk;tunnelauthusername=Username;tunnelauthpassword=one2one"
		   });
		add("O2_-_UK",new String[]{
		    ";apn=mobile.o2.co.uk;tunnelauthusername=mobileweb;tunnelauthpassword=password",
		    ";apn=wap.o2.co.uk;tunnelauthusername=o2wap;tunnelauthpassword=password"
		   });
		add("vodafone_UK",new String[]{  
		        ";apn=internet;tunnelauthusername=web;tunnelauthpassword=web",
		        ";apn=pp.vodafone.co.uk;tunnelauthusername=web;tunnelauthpassword=web",
		        ";apn=wap.vodafone.co.uk;tunnelauthusername=wap;tunnelauthpassword=wap",
		        ";apn=wap.vodafone.co.uk;tunnelauthusername=wap;tunnelauthpassword=wap"
		    });

	}
	/**
	 * A later add whose normalized name matches an earlier one replaces its list. Example: "Some
	 * Carrier" is stored as "some_carrier".
	 */
	protected void add(String carrierName, String[] apnSettings)
	{
		// convert spaces to underscores to make it easy to use indexed key names
		carrierAPNTable.put(carrierName.replace(' ','_').toLowerCase(), apnSettings);
	}
	
	public String[] getAPNsForCarrier(String carrierName)
	{
		// Null or empty names and unknown carriers both give an empty array, never null.
		if(carrierName==null || carrierName.length()==0) return new String[0];
		carrierName = carrierName.replace(' ','_').toLowerCase();
		// The stored array itself is returned, so a caller that writes into it changes what later
		// lookups see.
		String[] apns = (String[])carrierAPNTable.get(carrierName);
		if(apns==null) apns = new String[0];
		return apns;
	}
}
