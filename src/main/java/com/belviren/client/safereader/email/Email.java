/*
 * Holds one email message's sender, subject, body and timestamp, and orders messages by ascending
 * date.
 */
package com.belviren.client.safereader.email;

public class Email implements Comparable<Email> {
    public String senderAddress;
    public String from;
    public String subject;
    public String body;
    public long date;

    @Override
    public int compareTo(Email another) {
        // Returns 0 for equal dates, 1 for later and -1 for earlier, comparing without
        // subtraction.
        return date == another.date ? 0 :
            date > another.date ? 1 : -1;
    }
}
