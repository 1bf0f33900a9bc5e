/*
 * Checks IMAP account settings and collects INBOX messages received after a given time. verify
 * only opens the connection, logs in and selects INBOX. getEmailSince runs a SINCE search, plus
 * UNSEEN when only unread mail is wanted, then fetches the From, Date and Subject headers of the
 * matches in one request. It passes each message newer than the cutoff to fetchEmail, which reads
 * one text body part over the same open connection. Both methods open the port according to
 * securityType, with SSL and TLS both going through openSSLPort, and try to log out on success and
 * on failure.
 */
package com.belviren.client.safereader.email;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import org.columba.ristretto.coder.Base64DecoderInputStream;
import org.columba.ristretto.coder.CharsetDecoderInputStream;
import org.columba.ristretto.coder.QuotedPrintableDecoderInputStream;
import org.columba.ristretto.imap.IMAPDate;
import org.columba.ristretto.imap.IMAPException;
import org.columba.ristretto.imap.IMAPHeader;
import org.columba.ristretto.imap.IMAPProtocol;
import org.columba.ristretto.imap.SearchKey;
import org.columba.ristretto.imap.SequenceSet;
import org.columba.ristretto.io.StreamUtils;
import org.columba.ristretto.message.BasicHeader;
import org.columba.ristretto.message.MailboxInfo;
import org.columba.ristretto.message.MimeHeader;
import org.columba.ristretto.message.MimePart;
import org.columba.ristretto.message.MimeTree;

public class IMAPManager {
    /**
     * Size limit of 30 * 1024 = 30720 bytes for a body part; fetchEmail downloads only parts
     * smaller than this and uses a localized placeholder text for the rest.
     */
    static final int MAX_EMAIL_PART_SIZE = 30*1024;

	/**
	 * Only these header fields are requested for search hits, since getEmailSince needs nothing
	 * else to build an Email before fetching the body.
	 */
	private static final String[] HEADER = {"From", "Date", "Subject"};

	/**
	 * Returns true only when the port opens, the login succeeds and INBOX can be selected; any
	 * exception leads to a best-effort logout and false.
	 */
	public static boolean verify(EmailAccount account) {
        IMAPProtocol protocol = new IMAPProtocol(account.server, account.port);
        
        try {
            switch (account.securityType) {
                case EmailAccount.SECURITY_TYPE_NONE:
                    protocol.openPort();
                    break;
                case EmailAccount.SECURITY_TYPE_SSL:
                    protocol.openSSLPort();
                    break;
                case EmailAccount.SECURITY_TYPE_TLS:
                    protocol.openSSLPort();
                    break;
            }

            protocol.login(account.username, account.password.toCharArray());
            protocol.select("INBOX");
            protocol.logout();
        }
        catch (IMAPException e) 
        {
            // A logout failure is ignored here because the result is already false and the
            // connection may be unusable.
            try {
                protocol.logout();
            }
            catch (IOException e1) {
                // do nothing
            }
            catch (IMAPException e2) {
                // do nothing
            }   
            return false;
        }
        catch (Exception e)
        {
            try {
                protocol.logout();
            }
            catch (Exception e1) {
                // do nothing
            }
            return false;
        }

        return true;
    }
	

	/**
	 * Returns an Email for each INBOX match whose Date header is strictly after lastUpdateTime, in
	 * reverse of the search result order. A failure part way through ends the scan, and the emails
	 * collected before it are still returned.
	 */
	public static ArrayList<Email> getEmailSince(EmailAccount account, long lastUpdateTime, boolean onlyCheckForUnreadEmail)
	{
	    ArrayList<Email> results = new ArrayList<Email>();
	    
		IMAPProtocol protocol = new IMAPProtocol(account.server, account.port);

		try {
		    switch (account.securityType) {
                case EmailAccount.SECURITY_TYPE_NONE:
                    protocol.openPort();
                    break;
                case EmailAccount.SECURITY_TYPE_SSL:
                    protocol.openSSLPort();
                    break;
                case EmailAccount.SECURITY_TYPE_TLS:
                    protocol.openSSLPort();
                    break;
            }
			protocol.login(account.username, account.password.toCharArray());
			MailboxInfo info = protocol.select("INBOX");
			if (info != null)
			{
				// IMAP SINCE compares calendar dates only, without the time of day, so the search
				// can match earlier messages from the same day; the emailTime check below drops
				// those.
				Date dt = new Date(lastUpdateTime);
	            IMAPDate idt = new IMAPDate(dt);
		        SearchKey dsk = new SearchKey("SINCE", idt);
		        SearchKey[] searchKeys;
		        // With two keys a message must satisfy both, so it has to be unseen and dated on
		        // or after the cutoff day.
		        if (onlyCheckForUnreadEmail) {
		            searchKeys = new SearchKey[2];
		            searchKeys[0] = dsk;
		            searchKeys[1] = new SearchKey("UNSEEN");
		        }
		        else {
		            searchKeys = new SearchKey[1];
		            searchKeys[0] = dsk;
		        }
		        Integer[] newEmailsIDs = protocol.search(searchKeys);

		        int numNewEmails = newEmailsIDs.length;
		        if (numNewEmails > 0) {
		            // The loop relies on emailHeaders[i] belonging to newEmailsIDs[i], so both
		            // arrays must stay in the same order.
		            IMAPHeader[] emailHeaders = protocol.fetchHeaderFields(new SequenceSet(newEmailsIDs), HEADER);
		            for (int i=emailHeaders.length-1 ; i >= 0; i--)
		            {
		                int emailId = newEmailsIDs[i];
		                BasicHeader emailHeader = new BasicHeader(emailHeaders[i].getHeader());
		                long emailTime = emailHeader.getDate().getTime();
		                String addr = emailHeader.getFrom().getMailAddress();
		                String sender = emailHeader.getFrom().getDisplayName();
		                String subject = emailHeader.getSubject();

		                // For example, with a cutoff of 10:00, a message dated 09:30 the same day
		                // passes the SINCE search but fails this test and is skipped.
		                if (emailTime > lastUpdateTime)
		                {
		                    Email email = fetchEmail(protocol, emailId, emailTime, sender, addr, subject);
		                    if (email != null) {
		                        results.add(email);
		                    }
		                }
		            }
		        }
			}
			protocol.logout();
		}
		catch (IMAPException e) {
		    try {
                protocol.logout();
            }
            catch (IOException e1) {
                // do nothing
            }
            catch (IMAPException e2) {
                // do nothing
            }		    
	    }
		catch (Exception e) {
		    try {
                protocol.logout();
            }
            catch (Exception e1) {
                // do nothing
            }
		}

		return results; 
	}

    /**
     * Builds an Email from header values the caller already has, with an empty body, then tries to
     * fill the body. It uses the first text/plain part, or else the first text/html leaf. IMAP,
     * I/O and IllegalArgumentException failures are caught, so the caller still gets the
     * headers-only result.
     */
    public static Email fetchEmail(IMAPProtocol protocol, int emailId, long emailTime, String sender, String addr, String subject) {
        
        Email result = new Email();
        result.date = emailTime;
        result.from = sender;
        result.subject = subject;
        result.body = "";
        result.senderAddress = addr;
        
        try {
            MimeTree mimeTree = protocol.fetchBodystructure(emailId);
            MimePart part = mimeTree.getFirstTextPart("plain");
           
            if (part == null) {
                part = mimeTree.getFirstLeafWithContentType(mimeTree.getRootMimeNode(), "text/html");   
            }
            if (part != null) {
                MimeHeader h = part.getHeader();
                // For example, a 40000-byte part is at or above 30720 and gets the placeholder
                // text instead of being downloaded.
                if (part.getSize() < MAX_EMAIL_PART_SIZE)
                {
                    // Only the chosen section, addressed by its part address, is fetched rather
                    // than the whole message.
                    InputStream stream = protocol.fetchBody(emailId, part.getAddress());
                    // Transfer decoding wraps the raw stream first, so the charset decoder sees
                    // the decoded bytes rather than base64 or quoted-printable text.
                    if (h.getContentTransferEncoding() == MimeHeader.BASE64) {
                        stream = new Base64DecoderInputStream(stream);
                    } else if (h.getContentTransferEncoding() == MimeHeader.QUOTED_PRINTABLE) {
                        stream = new QuotedPrintableDecoderInputStream(stream);
                    }
                    
                    // Charset.forName throws IllegalArgumentException for an illegal or
                    // unsupported name; the catch below then leaves the body empty.
                    if (h.getContentParameter("charset") != null) {
                        stream = new CharsetDecoderInputStream(stream, Charset.forName(h.getContentParameter("charset")));
                    }
                    StringBuffer emailBody = StreamUtils.readInString(stream);            
                    String body = emailBody.toString();            
                    result.body = body;                        
                }
                else {
                    result.body = BelvirenApplication.getInstance().getResources().getString(R.string.safereader_email_too_large);
                }

            }
        }
        catch (IMAPException e) {
            // keep the result with the headers only
        }
        catch (IOException e) {
            // keep the result with the headers only
        }
        catch (IllegalArgumentException e) {
            // keep the result with the headers only
        }
        return result;
    }

}
