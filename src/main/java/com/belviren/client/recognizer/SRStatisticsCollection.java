package com.belviren.client.recognizer;

import com.belviren.client.http.HttpCallback;
import com.belviren.client.http.HttpUtil;
import com.belviren.client.util.XmlUtils;
import com.belviren.client.vlservice.VLHttpServiceRequest;

import java.util.Vector;

/**
 * Statistics sent together to the statistics service, and the text the user accepted for the last
 * utterance (RecognitionManager.sendStatsToServer adds it as an accepted-text statistic). Sent as
 * <pre>
 * &lt;Statistics&gt;
 *   &lt;SRStatistics GUttId="..." Type="1"&gt;&lt;Stat Name="BOR"&gt;12&lt;/Stat&gt;...&lt;/SRStatistics&gt;
 *   &lt;SRStatistics GUttId="..." Type="2"&gt;&lt;Stat Name="AcceptedText"&gt;&lt;AcceptedText pt="dial:def"&gt;...
 * &lt;/Statistics&gt;
 * </pre>
 */
public class SRStatisticsCollection {

	private final Vector<SRStatistics> statistics = new Vector<SRStatistics>();

	private String acceptedText;

	/** The accepted text is plain text, escaped when sent; otherwise it is an XML fragment. */
	private final boolean plainAcceptedText;

	public SRStatisticsCollection() {
		this(false);
	}

	/**
	 * @param plainAcceptedText whether the accepted text is plain text rather than an
	 *            &lt;AcceptedText&gt; XML fragment
	 */
	public SRStatisticsCollection(boolean plainAcceptedText) {
		this.plainAcceptedText = plainAcceptedText;
	}

	public String getAcceptedText() {
		return acceptedText;
	}

	public void setAcceptedText(String acceptedText) {
		this.acceptedText = acceptedText;
	}

	public void addStatistics(SRStatistics stats) {
		statistics.addElement(stats);
	}

	/**
	 * Posts the statistics to the server's statistics URL in the background. Nothing is sent
	 * without statistics or server.
	 */
	public void schedule(SRServerDetails serverDetails, ClientMeta clientMeta, SoftwareMeta softwareMeta) {
		if (serverDetails == null || statistics.isEmpty()) {
			return;
		}
		VLHttpServiceRequest request = VLHttpServiceRequest.createVLRequest("SRStats", new HttpCallback(),
				serverDetails.getStatsURL(), toXml());
		request.setClientMeta(clientMeta);
		request.setSoftwareMeta(softwareMeta);
		request.schedule(0, false, false);
	}

	String toXml() {
		StringBuffer sb = new StringBuffer("<Statistics>");
		for (int i = 0; i < statistics.size(); i++) {
			SRStatistics stats = statistics.elementAt(i);
			sb.append("<SRStatistics ").append(HttpUtil.genAtr("GUttId", stats.guttId));
			sb.append(HttpUtil.genAtr("Type", "" + stats.type)).append('>');
			for (int j = 0; j < stats.stats.size(); j++) {
				String[] stat = stats.stats.elementAt(j);
				sb.append("<Stat ").append(HttpUtil.genAtr("Name", stat[0])).append('>');
				boolean xml = stats.type == SRStatistics.TYPE_ACCEPTED_TEXT
						&& SRStatistics.STAT_ACCEPTED_TEXT.equals(stat[0]) && !plainAcceptedText;
				if (xml) {
					sb.append(stat[1]);
				} else {
					XmlUtils.xmlEncode(stat[1], sb);
				}
				sb.append("</Stat>");
			}
			sb.append("</SRStatistics>");
		}
		return sb.append("</Statistics>").toString();
	}
}
