package com.belviren.client.core.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public abstract class UrlUtils {
    /*
     * extractValueForKey
     *
     * returns the URL-decoded value, or null if the key is not present
     */
    public static String extractValueForKey(String urlKey, String urlString) {
        String val = null;

        // Example: key "a" in "x=1&a=b%20c" finds "a=" at index 4. The value runs to the end,
        // "b%20c", and decodes to "b c".
        int valueIndex = urlString.indexOf(urlKey + "=");
        while (valueIndex > 0 && "&?#".indexOf(urlString.charAt(valueIndex - 1)) == -1) {
            valueIndex = urlString.indexOf(urlKey + "=", valueIndex + 1);
        }
        if (valueIndex != -1) {
            valueIndex += urlKey.length() + 1;
            int valueEndIndex = urlString.indexOf("&", valueIndex);
            if (valueEndIndex == -1) {
                valueEndIndex = urlString.length();
            }
            val = urlString.substring(valueIndex, valueEndIndex);

            // If the string is not encoded in the first place, it is not
            // harmed by this code anyway; it should "decode" safely (no
            // exceptions), although it may convert certain characters.
            val = urlDecode(val);
        }

        return val;
    }

    /*
     * urlEncode
     *
     */
    public static String urlEncode(String url) {

        String str;
        try {
            // Every Java platform must support UTF-8, so the fallback that returns the input
            // unencoded is not expected to run.
            str = java.net.URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException ignor) {
            str = url;
        }

        return str;
    }

    /**
     * Decodes a URL String which is url encoded.<br>
     * <i>Note:</i><br>
     * If the String is null, no Exception is thrown! <br>
     *
     * @param decodeStr - The url encoded String.
     * @return the decoded String.
     */
    public static String urlDecode(String decodeStr) {
        String result = null;
        if (decodeStr == null) {
            result = null;
        } else {
            decodeStr = decodeStr.replace('+', ' ');
            int removed = 0; // characters already removed from retVal
            int pos = 0;
            StringBuffer retVal = null;
            // Stopping at length - 2 means a '%' always has two characters after it. A trailing
            // "%" or "%4" is left as is.
            while (pos < decodeStr.length() - 2) {
                if (decodeStr.charAt(pos) == '%') {
                    try {
                        int codeStart = pos + 1;
                        int codeEnd = pos + 3;
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bytes.write(Integer.parseInt(decodeStr
                                        .substring(codeStart, codeEnd), 16));
                        while (codeEnd < decodeStr.length() - 2 && decodeStr.charAt(codeEnd) == '%'
                                && Character.digit(decodeStr.charAt(codeEnd + 1), 16) >= 0
                                && Character.digit(decodeStr.charAt(codeEnd + 2), 16) >= 0) {
                            bytes.write(Integer.parseInt(decodeStr
                                        .substring(codeEnd + 1, codeEnd + 3), 16));
                            codeEnd += 3;
                        }
                        String decoded = new String(bytes.toByteArray(), "UTF-8");
                        // The copy is made lazily, so input without a valid escape is never
                        // copied.
                        if (retVal == null) {
                            retVal = new StringBuffer(decodeStr);
                        }
                        // pos indexes decodeStr, but retVal shrinks for each decoded run of escapes.
                        // Subtracting removed maps pos into retVal. For "%41x%42", the second
                        // escape at pos 4 is at index 2 of "Ax%42".
                        retVal.delete(pos - removed, codeEnd - removed);
                        retVal.insert(pos - removed, decoded);
                        removed += codeEnd - pos - decoded.length();
                        pos = codeEnd - 1;
                    } catch (Throwable t) {
                        // not a valid escape sequence; leave it unchanged
                    }
                }
                pos++;
            }
            if (retVal == null) {
                result = decodeStr;
            } else {
                result = retVal.toString();
            }
        }

        return result;
    }

}
