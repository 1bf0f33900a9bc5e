package com.belviren.client.localsearch.service;

import android.util.Xml;

import com.belviren.client.location.LocationUtils;
import com.belviren.client.logging.Logger;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.util.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client of the local search service at SRServerDetails.getLocalSearchURL(). Each request is an
 * XML document POSTed on a thread of its own:
 * <ul>
 * <li>search: {@code <LocalSearchRequest><Query>pizza</Query><Location>Boston</Location></LocalSearchRequest>}
 * (Location only when one was spoken), and the phone's position, {@code <Lat>42.36</Lat><Lon>-71.06</Lon>},
 * when it has one;</li>
 * <li>more details: {@code <ListingDetailsRequest><ListingID>id</ListingID></ListingDetailsRequest>};</li>
 * <li>info activity: {@code <InfoActivityRequest><Action>UserClickedDetails</Action><ListingID>id</ListingID>
 * <TrackingID>t</TrackingID><ActionTime>yyyy-MM-dd HH:mm:ss</ActionTime></InfoActivityRequest>};</li>
 * <li>audit log: {@code <AuditLogRequest><RequestType>r</RequestType><TrackingID>t</TrackingID>
 * <Action>a</Action></AuditLogRequest>}.</li>
 * </ul>
 * Search and details answer {@code <LocalSearchResponse Status="OK">} holding one
 * {@code <Listing Name=".." PhoneNumber=".." ...>} per business, its fields as attributes and its
 * reviews as {@code <Review Author=".." Date=".." Rating="..">text</Review>} children; any other
 * status is a failure. Every listing received goes into the LocalSearchListingCache.
 */
public class LocalSearchServiceManager {
	private static final Logger log = Logger.getLogger(LocalSearchServiceManager.class);

	private static final int TIMEOUT_MS = 20000;

	public LocalSearchServiceManager() {
	}

	public void sendSearchRequest(String query, String spokenLocation, LocalSearchRequestListener listener) {
		StringBuffer xml = new StringBuffer("<LocalSearchRequest>");
		element(xml, "Query", query);
		if (spokenLocation != null && spokenLocation.trim().length() > 0) {
			element(xml, "Location", spokenLocation);
		}
		if (LocationUtils.getLastLat() != 0 || LocationUtils.getLastLong() != 0) {
			element(xml, "Lat", String.valueOf(LocationUtils.getLastLat()));
			element(xml, "Lon", String.valueOf(LocationUtils.getLastLong()));
		}
		xml.append("</LocalSearchRequest>");
		sendListingRequest(xml.toString(), false, listener);
	}

	/**
	 * Asks for the full listing; the listener gets it as the only item.
	 */
	public void sendMoreDetailsRequest(LocalSearchListing listing, LocalSearchRequestListener listener) {
		StringBuffer xml = new StringBuffer("<ListingDetailsRequest>");
		element(xml, "ListingID", listing.getListingID());
		xml.append("</ListingDetailsRequest>");
		sendListingRequest(xml.toString(), true, listener);
	}

	/**
	 * Tells the service what the user did with a listing ("UserClickedDetails", ...).
	 */
	public void sendInfoActivityRequest(LocalSearchListing listing, String trackingType) {
		StringBuffer xml = new StringBuffer("<InfoActivityRequest>");
		element(xml, "Action", trackingType);
		element(xml, "ListingID", listing.getListingID());
		element(xml, "TrackingID", listing.getString("TrackingID"));
		element(xml, "ActionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		xml.append("</InfoActivityRequest>");
		sendReport(xml.toString());
	}

	public void sendAuditLogRequest(String requestType, String trackingId, String action) {
		StringBuffer xml = new StringBuffer("<AuditLogRequest>");
		element(xml, "RequestType", requestType);
		element(xml, "TrackingID", trackingId);
		element(xml, "Action", action);
		xml.append("</AuditLogRequest>");
		sendReport(xml.toString());
	}

	private static void element(StringBuffer xml, String name, String value) {
		xml.append('<').append(name).append('>');
		XmlUtils.xmlEncode(value == null ? "" : value, xml);
		xml.append("</").append(name).append('>');
	}

	private void sendListingRequest(final String xml, final boolean detailed, final LocalSearchRequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				Vector<LocalSearchListing> listings = null;
				try {
					listings = parseListings(post(xml), detailed);
				} catch (Exception e) {
					log.info("local search request failed: " + e);
				}
				if (listings != null) {
					for (LocalSearchListing l : listings) {
						LocalSearchListingCache.add(l);
					}
				}
				if (listener != null) {
					listener.onRequestComplete(listings != null, listings);
				}
			}
		}, "LocalSearchRequest").start();
	}

	private void sendReport(final String xml) {
		new Thread(new Runnable() {
			public void run() {
				try {
					post(xml);
				} catch (Exception e) {
					log.info("local search report failed: " + e);
				}
			}
		}, "LocalSearchReport").start();
	}

	private static String post(String xml) throws Exception {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(SRServerDetails.getLocalSearchURL().url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				data.write(buf, 0, n);
			}
			in.close();
			return data.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The listings of a LocalSearchResponse, or null when its status isn't OK.
	 */
	private static Vector<LocalSearchListing> parseListings(String response, boolean detailed) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(response));
		Vector<LocalSearchListing> listings = new Vector<LocalSearchListing>();
		Hashtable<String, String> values = null;
		Vector<LocalSearchListing.Review> reviews = null;
		boolean ok = false;
		for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = p.getName();
				if (name.equals("LocalSearchResponse")) {
					ok = "OK".equalsIgnoreCase(p.getAttributeValue(null, "Status"));
				} else if (name.equals("Listing")) {
					values = new Hashtable<String, String>();
					reviews = new Vector<LocalSearchListing.Review>();
					for (int i = 0; i < p.getAttributeCount(); i++) {
						values.put(p.getAttributeName(i), p.getAttributeValue(i));
					}
				} else if (name.equals("Review") && reviews != null) {
					float rating = 0;
					try {
						rating = Float.parseFloat(p.getAttributeValue(null, "Rating"));
					} catch (Exception e) {
						// not rated
					}
					String author = p.getAttributeValue(null, "Author");
					String date = p.getAttributeValue(null, "Date");
					reviews.add(new LocalSearchListing.Review(author, date, rating, p.nextText()));
				}
			} else if (event == XmlPullParser.END_TAG && p.getName().equals("Listing") && values != null) {
				listings.add(new LocalSearchListing(values, reviews, detailed));
				values = null;
				reviews = null;
			}
		}
		return ok ? listings : null;
	}
}
