/*
 * Parses the update XML sent by the server into version, message, URL, interval, retrieval-time,
 * dismissed and notification-text fields, and answers whether the running app is older than the
 * latest or the minimum version. The constructor hands the whole string to XmlParser with this
 * object as handler, along with static tables that map element and attribute names to byte codes.
 * beginElement then switches on those codes and stores each value. Fields whose element is absent
 * keep their defaults, a 24-hour check interval and the construction time as retrieval time.
 * serialize writes the fields back in the same element layout.
 */
package com.belviren.client.update;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.util.StringUtils;
import com.belviren.client.util.ToIntHashtable;
import com.belviren.client.util.ToIntHashtableFactory;
import com.belviren.client.xml.XmlAttribute;
import com.belviren.client.xml.XmlAttributes;
import com.belviren.client.xml.XmlHandler;
import com.belviren.client.xml.XmlParser;

/**
 * Class that encapsulates information about software updates.
 * These are returned from the server as xml. 
 * 
 * "bannerText" is the text which is displayed in the header of the NotificationManager
 * message in the status bar.
 * 
 * Here is an example of the XML with all possible values:
 * 
 * <code>
		<update>
			<client-version latest="3.3.0.26023" min-required="3.3.0.1"/>
			<message>Please update your application now</message>
			<client-download-url>http://download.example/app</client-download-url>
			<check-interval>300</check-interval>
			<retrieval-time>1262304000000</retrieval-time>
			<dismissed>false</dismissed>
			<banner-text>Banner Text</banner-text>
			<button-text>Update now</button-text>
		</update>
	</code>
 */
public class UpdateInfo2 
	implements XmlHandler {

    private static final byte XML_ELEMENT_UPDATE = 1;
    private static final byte XML_ELEMENT_CLIENT_VERSION = 2;
    private static final byte XML_ELEMENT_CLIENT_DOWNLOAD_URL = 3; 
    private static final byte XML_ELEMENT_MESSAGE = 4;
    private static final byte XML_ELEMENT_CHECK_INTERVAL = 5;
    private static final byte XML_ELEMENT_RETRIEVAL_TIME = 6;
    private static final byte XML_ELEMENT_DISMISSED = 7;
    private static final byte XML_ELEMENT_BANNER_TEXT = 8;
    private static final byte XML_ELEMENT_BUTTON_TEXT = 9;
   
    private static final byte XML_ATTRIBUTE_LATEST = 50;
    private static final byte XML_ATTRIBUTE_MIN_REQUIRED = 51;
    
    /**
     * 24 * 60 * 60 * 1000 is evaluated in int arithmetic and fits, giving 86,400,000 ms; it is
     * both the default check interval and the upper cap applied while parsing.
     */
    public static long NORMAL_UPDATE_INTERVAL = 24 * 60 * 60 * 1000;
	
	/**
	 * Maps element names to the XML_ELEMENT_* codes that beginElement switches on; filled once in
	 * the static block below and shared by every instance.
	 */
	private static ToIntHashtable xmlElements = ToIntHashtableFactory.createNewHashtable(7);	
	private static ToIntHashtable xmlAttributes = ToIntHashtableFactory.createNewHashtable(2);	
	
	private String latestVersion;
	private String requiredVersion;
    private String downloadUrl;
    private String message;
    /**
     * Used unchanged when the XML has no check-interval element.
     */
    private long checkInterval = NORMAL_UPDATE_INTERVAL;
    /**
     * Defaults to the moment of construction, so a retrieval-time element in the XML overrides it.
     */
    private long timeRetrieved = System.currentTimeMillis();
    private String bannerText;
    private String buttonText;
    private boolean dismissed;
	
    static {
        // parser hashtables
        xmlElements.put("update", XML_ELEMENT_UPDATE);
        xmlElements.put("client-version", XML_ELEMENT_CLIENT_VERSION);
        xmlElements.put("message", XML_ELEMENT_MESSAGE);        
        xmlElements.put("client-download-url", XML_ELEMENT_CLIENT_DOWNLOAD_URL);
        xmlElements.put("check-interval", XML_ELEMENT_CHECK_INTERVAL);
        xmlElements.put("retrieval-time", XML_ELEMENT_RETRIEVAL_TIME);
        xmlElements.put("dismissed", XML_ELEMENT_DISMISSED);
        xmlElements.put("banner-text", XML_ELEMENT_BANNER_TEXT);
        xmlElements.put("button-text", XML_ELEMENT_BUTTON_TEXT);
        xmlAttributes.put("latest", XML_ATTRIBUTE_LATEST);        
        xmlAttributes.put("min-required", XML_ATTRIBUTE_MIN_REQUIRED);        
    }
    
    /**
     * Constructor.
     * @param updateXML the XML configuration
     */
	public UpdateInfo2(String updateXML) {
		char[] chars = updateXML.toCharArray();
		// Passes this object as the handler, so the parser's callbacks fill the fields before the
		// constructor returns; a parse exception from the callbacks propagates out of the
		// constructor.
		XmlParser parser = new XmlParser(chars, 0, chars.length, this, xmlElements, xmlAttributes, false, false);
	    parser.parseXml();
	}
	
	/**
	Determine if updates are available
	These are read from the configuration settings. No new requests to the servers are made
	@return if there is an update available
	*/
	public  boolean isUpdateAvailable()
	{
		// Compare the current app version to the one in the settings
		return (StringUtils.compareVersions(BelvirenApplication.getAppVersion(), latestVersion) < 0);
	}
	/**
	 * Same comparison as isUpdateAvailable but against min-required.
	 */
	public  boolean isUpdateRequired()
	{
		// Compare the current app version to the one in the settings
		return (StringUtils.compareVersions(BelvirenApplication.getAppVersion(), requiredVersion) < 0);
	}
	
	public String getLatestVersion()
	{
		return latestVersion;
	}
	public String getRequiredVersion()
	{
		return requiredVersion;
	}
	
	public String getDownloadUrl()
	{
		return downloadUrl;
	}
	public String getMessage()
	{
		return message;
	}
	public String getBannerText()
	{
		return bannerText;
	}
	public String getButtonText()
	{
		return buttonText;
	}
	public long getTimeRetrieved()
	{
		return timeRetrieved;
	}
	public long getCheckInterval()
	{
		return checkInterval;
	}
	public boolean isDismissed()
	{
		return dismissed;
	}

	public void setDismissed(boolean dismissed)
	{
		this.dismissed = dismissed;
	}
	
	public String toString()
	{
		// Reports the computed isUpdateRequired result rather than the requiredVersion string.
		return 		  "latest version " + latestVersion +
				", required " + isUpdateRequired() +
					   ", message " + message +
				   		   ", url " + downloadUrl +
				      ", interval " + checkInterval +
					 ", banner-text " + bannerText +
					 ", button-text " + buttonText + 
					     ", dismissed " + dismissed;
	}
	
 	/**
 	 * Writes the element names the parser reads, so the output can be passed back to the
 	 * constructor; check-interval goes back to seconds, e.g. 300,000 ms becomes 300, and null
 	 * message, URL, banner or button elements are left out.
 	 */
 	private String serialize()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<update>");
		sb.append("<client-version latest=\"" + latestVersion + "\" min-required=\"" + requiredVersion  + "\"/>");
        if (message != null) {
            sb.append("<message>" + message + "</message>");	
        }
        if (downloadUrl != null) {
        	sb.append("<client-download-url>" + downloadUrl + "</client-download-url>");
        }
        sb.append("<check-interval>" + (checkInterval / 1000) + "</check-interval>");
        if (bannerText != null) {
        	sb.append("<banner-text>" + bannerText + "</banner-text>");
        }
        if (buttonText != null) {
        	sb.append("<button-text>" + buttonText + "</button-text>");
        }
        sb.append("<retrieval-time>" + timeRetrieved + "</retrieval-time>");
        sb.append("<dismissed>" + dismissed + "</dismissed>");
        sb.append("</update>");
        return sb.toString();
    }
	
	/**
	 * parser callbacks
	 */
    public void beginDocument(){}
    
    /**
     * parse the xml
     */
	public void beginElement(int elementType, XmlAttributes attributes, char[] cData, int elementEndPosition) {
        // cData is null when the element has no text, and each case below relies on that null.
        String cDataString = null;
        if (cData != null) {
            cDataString = String.valueOf(cData);
        }
        // The update root element and any unmapped codes have no case and are ignored.
        switch (elementType) {
    		case XML_ELEMENT_CLIENT_VERSION:
    			// Attributes other than latest and min-required are skipped; if one appears twice,
    			// the last value wins.
    			for (int i = 0; i < attributes.getLength(); i++) {
    		        XmlAttribute attrib = attributes.getAttribute(i);
    		        if (attrib.getType() == XML_ATTRIBUTE_LATEST) {
    		        	this.latestVersion = attrib.getValue();
    		        }
    		        else if (attrib.getType() == XML_ATTRIBUTE_MIN_REQUIRED) {
    		        	this.requiredVersion = attrib.getValue();
    		        }
    		    } 
    			break;
            case XML_ELEMENT_CLIENT_DOWNLOAD_URL:
    			// Unlike banner and button text, this and message are assigned even when null,
    			// clearing any earlier value.
    			downloadUrl = cDataString;
    			break;
            case XML_ELEMENT_MESSAGE:
    			message = cDataString;
    			break;
            case XML_ELEMENT_CHECK_INTERVAL:
                if (cDataString != null) {
                    // The XML gives seconds, e.g. 300 becomes 300,000 ms; non-numeric text throws
                    // NumberFormatException out of the parse.
                    long xmlCheckInterval = Long.parseLong(cDataString) * 1000;
                    // cap the check to once per 24 hours
                    if (xmlCheckInterval > NORMAL_UPDATE_INTERVAL) {
                        xmlCheckInterval = NORMAL_UPDATE_INTERVAL;
                    }
                    checkInterval = xmlCheckInterval;
                }
                break;
            case XML_ELEMENT_RETRIEVAL_TIME:
                if (cDataString != null) {
                    // Taken as milliseconds with no conversion, the same unit serialize writes.
                    timeRetrieved = Long.parseLong(cDataString);
                }
                break;
            case XML_ELEMENT_DISMISSED:
                if (cDataString != null) {
                	// Only the exact text "true" or "1" sets the flag; anything else, such as
                	// "yes", clears it.
                	dismissed = cDataString.equals("true") || cDataString.equals("1");
                }
                break;
            case XML_ELEMENT_BANNER_TEXT:
                if (cDataString != null) {
                    bannerText = cDataString;
                }
                break;
            case XML_ELEMENT_BUTTON_TEXT:
                if (cDataString != null) {
                    buttonText = cDataString;
                }
                break;
    		}
    }

	public void characters(char[] cData) {}
	
	public void endElement(int elementType, int elementStartPosition){}
	
	public void endDocument(){}
}
