/*
 * Compresses a recorded speech sample with gzip and posts it over HTTP to the raw-utterance URL,
 * tagging it with the standard client headers and the given request ID. The send time is stored in
 * settings before compression begins, so it is recorded even when the post fails.
 */
package com.belviren.client.recognizer;

import com.belviren.client.settings.Settings;
import com.belviren.client.util.SimpleHttpClient;
import com.belviren.client.vlservice.VLServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

public class RawUttCollector {
    public static final String DEFAULT_PERCENT_OF_USERS_IN_SEND_GROUP = "0";
    private static boolean alwaysSend = false;

    /**
     * Always answers false, so callers relying on it never select a sample for logging.
     */
    public static boolean shouldLogThisSample() {
        return false;
    }

    public static void xmit(byte[] sampledSpeech, String gluttID) {
        Settings.setLong("rawutts.last_xmit_time", System.currentTimeMillis());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = null;
        try {
            gzos = new GZIPOutputStream(baos);
            gzos.write(sampledSpeech);
            // finish writes the gzip trailer into baos; without it the bytes posted below would
            // form an incomplete stream.
            gzos.finish();
            Hashtable<String, String> headers = new Hashtable<>();
            VLServiceUtil.addStandardBelvirenHttpHeaders(headers, ClientMeta.getInstance(), SoftwareMeta.getInstance());
            headers.put("Content-Encoding", "gzip");
            headers.put("x-vlrequest", "ClientRequestID=" + gluttID);
            String urlStr = SRServerDetails.getRawUttURL().url;

            SimpleHttpClient.getInstance().postRequestBytes(urlStr, baos.toByteArray(), headers);

        } catch (IOException e) {
            // a failed transmission is silently dropped
        } finally {
            try {
                gzos.close();
            } catch (IOException e) {
            }
        }
    }

    public static void alwaysSend(boolean enable) {
        alwaysSend = enable;
    }
}
