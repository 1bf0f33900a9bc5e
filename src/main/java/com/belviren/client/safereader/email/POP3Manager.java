/*
 * Collects new messages from a POP3 mailbox and checks whether account settings allow a login.
 * POP3 offers no search by date or read state here, so each instance keeps a map of UIDs it has
 * already retrieved. getEmailSince lists all UIDs with UIDL, skips the known ones, and downloads
 * and parses the rest through fetchEmail, which records each UID. The first call after
 * construction or after notifySafereaderStarted records the current UIDs and returns nothing, so
 * mail already in the box is not reported. authenticate and verify log in the same way: optional
 * STARTTLS, then APOP or SASL, then USER/PASS if neither left the session logged in.
 */
package com.belviren.client.safereader.email;

import com.belviren.client.util.BoundedSizeMap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.columba.ristretto.auth.AuthenticationException;
import org.columba.ristretto.auth.AuthenticationFactory;
import org.columba.ristretto.auth.NoSuchAuthenticationException;
import org.columba.ristretto.coder.Base64DecoderInputStream;
import org.columba.ristretto.coder.CharsetDecoderInputStream;
import org.columba.ristretto.coder.QuotedPrintableDecoderInputStream;
import org.columba.ristretto.io.CharSequenceSource;
import org.columba.ristretto.io.StreamUtils;
import org.columba.ristretto.message.Header;
import org.columba.ristretto.message.LocalMimePart;
import org.columba.ristretto.message.Message;
import org.columba.ristretto.message.MimeHeader;
import org.columba.ristretto.message.MimeTree;
import org.columba.ristretto.parser.DateParser;
import org.columba.ristretto.parser.MessageParser;
import org.columba.ristretto.parser.ParserException;
import org.columba.ristretto.pop3.POP3Exception;
import org.columba.ristretto.pop3.POP3Protocol;
import org.columba.ristretto.pop3.UidListEntry;

public class POP3Manager {
    /**
     * Capacity passed to the bounded map of seen UIDs.
     */
    final static int MAX_UIDS = 20000;

    static POP3Manager instance = null;

    /**
     * Keys are server UIDs; values are the message index at retrieval time, and only the keys are
     * ever consulted.
     */
    BoundedSizeMap<String, Integer> m_seenUidList = null;
    /**
     * While true, the next getEmailSince only records a baseline of UIDs and then clears this
     * flag.
     */
    boolean firstCheckSinceActivated = true;

    public POP3Manager() {
        m_seenUidList = new BoundedSizeMap<String, Integer>(MAX_UIDS);
    }

    /**
     * Clears the remembered UIDs and re-arms the baseline pass, so the next check reports nothing
     * and records what is currently in the mailbox.
     */
    public void notifySafereaderStarted() {
        firstCheckSinceActivated = true;
        m_seenUidList.clear();
    }

    /**
     * Keeps the server's listing order and filters against the map as it is now; nothing is marked
     * here.
     */
    protected ArrayList<UidListEntry> getNewUIDs(UidListEntry[] allUIDs) {
        ArrayList<UidListEntry> newUids = new ArrayList<UidListEntry>();
        for (int i=0; i < allUIDs.length; i++) {
            if (!hasEmailAlreadyBeenRetrieved(allUIDs[i].getUid())) {
                newUids.add(allUIDs[i]);
            }
        }
        return newUids;
    }

    protected boolean hasEmailAlreadyBeenRetrieved(String uid) {
        return m_seenUidList.containsKey(uid);
    }
    
    /**
     * The first index recorded for a UID is kept; later calls for the same UID do not overwrite
     * it.
     */
    protected void markUidAsRetrieved(String uid, int messageIndex) {
        if (!hasEmailAlreadyBeenRetrieved(uid)) {
            m_seenUidList.put(uid, messageIndex);
        }
    }

    /**
     * A failing CAPA is tolerated and treated as no SASL and no STLS. A missing SASL method makes
     * this quit and throw POP3Exception, and a failed USER/PASS login propagates to the caller.
     */
    public void authenticate(POP3Protocol protocol, EmailAccount account) throws POP3Exception, IOException {
        String saslCapabilities = null;
        boolean sslSupported = false;
        try {
            String[] capabilities = protocol.capa();
            // The scan stops at the first SASL line, so an STLS line listed after it is not seen;
            // with capabilities "SASL PLAIN" then "STLS", sslSupported stays false.
            for (int i = 0; i < capabilities.length && saslCapabilities == null; i++)
            {
                if (capabilities[i].toLowerCase().startsWith("sasl"))
                    saslCapabilities = capabilities[i];
                
                if (capabilities[i].toLowerCase().startsWith("stls"))
                    sslSupported = true;
            }
        } catch (POP3Exception pop3Ex) {}
        
        // TLS is started before any credentials are sent.
        if (sslSupported) { protocol.startTLS(); }

        try {
            // APOP is preferred over SASL; AuthenticationException and POP3Exception from either
            // are swallowed so the state check below can still fall back to USER/PASS.
            if (protocol.isApopSupported()) {
                protocol.apop(account.username, account.password.toCharArray());
            }
    
            else if (saslCapabilities != null) {
                try {
                    String authMethod = AuthenticationFactory.getInstance().getSecurestMethod(saslCapabilities);         
                    protocol.auth(authMethod, account.username, account.password.toCharArray());                                    
                } catch (NoSuchAuthenticationException ex) { protocol.quit(); throw new POP3Exception(ex); }
            }
        }
        catch (AuthenticationException authEx) {}
        catch (POP3Exception pop3Ex) {}

        // TRANSACTION is the state once logged in
        if (protocol.getState() != POP3Protocol.TRANSACTION) {
            protocol.userPass(account.username, account.password.toCharArray());

        }

    }

    /**
     * onlyCheckForUnreadEmail is not consulted; newness comes from the seen-UID map plus the date
     * check in fetchEmail. Any exception is printed and ends the run, and the emails collected
     * before it are returned.
     */
    public ArrayList<Email> getEmailSince(EmailAccount account, long lastUpdateTime, boolean onlyCheckForUnreadEmail)
    {
        ArrayList<Email> results = new ArrayList<Email>();
        POP3Protocol protocol = new POP3Protocol(account.server, account.port);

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
            }
            authenticate(protocol, account);
            
            // Try to get the UIDs up to three times, five seconds apart
            UidListEntry[] list = null;
            // Up to three UIDL attempts, with a 5-second sleep after each failure, including the
            // third, so three failures take about 15 seconds.
            for (int i=0; i<3; i++) {
                try {
                    list = protocol.uidl();
                }
                catch (POP3Exception e) {
                    try {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e1) {
                        // do nothing
                    }
                    continue;
                }
                break;
            }
            // A null list here means all three attempts failed.
            if (list == null) {
                throw new POP3Exception("Unable to get message list - UIDL failed");
            }

            ArrayList<UidListEntry> newMessages = getNewUIDs(list);
            int numNewMessages = newMessages.size();
            if (firstCheckSinceActivated) {
                // If this is the first time checking email, just pretend everything's been read already.
                for (int i=0; i<numNewMessages; i++) {
                    UidListEntry entry = newMessages.get(i);
                    markUidAsRetrieved(entry.getUid(), entry.getIndex());
                }
                firstCheckSinceActivated = false;
                protocol.quit();
                return results;
            }

            // Otherwise, check through all the new messages since the last update
            for (int i=1; i<=numNewMessages; i++)
            {
                UidListEntry entry = newMessages.get(i-1);
                int messageIndex = entry.getIndex();
                String uid = entry.getUid();
                // This is checked again because fetchEmail marks UIDs as it goes, so a UID listed
                // twice is downloaded only once.
                if (!hasEmailAlreadyBeenRetrieved(uid)) {
                    // A null result still counts as retrieved when the download and parse
                    // succeeded, so that message is not fetched again.
                    Email em = fetchEmail(protocol, messageIndex, uid, lastUpdateTime);
                    if (em != null) {
                        results.add(em);
                    }
                }
            }

            protocol.quit();

        }
        catch (POP3Exception pex)
        {
            pex.printStackTrace();
            try {
                protocol.quit();
            } catch (IOException ioException) { }
            catch (POP3Exception pe) { }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                protocol.quit();
            } catch (Exception quitEx) { }
        }

        return results; 
    }
    
    /**
     * Downloads the whole message with RETR, parses it, and marks the UID as retrieved before any
     * other check. A message with a missing or unparsable Date, a date at or before
     * lastUpdateTime, or no usable text part yields null and is not retried. A failure during
     * download or parsing returns null without marking, so that message is tried again on the next
     * check.
     */
    protected Email fetchEmail(POP3Protocol protocol, int messageIndex, String uid, long lastUpdateTime) {
        InputStream stream;
        try {
            stream = protocol.retr(messageIndex);

            String body = StreamUtils.readInString(stream).toString();
            Message m = MessageParser.parse(new CharSequenceSource(body));

            stream.close();

            markUidAsRetrieved(uid, messageIndex);
            
            Header header = m.getHeader();
            // The reply address is taken from the first non-empty of Reply-To, From and
            // Return-Path, with any angle-bracket wrapper removed.
            String addr = parseEmailReplyFromHeaders(header);

            String datestr = header.get("Date");
            String subject = header.get("Subject");
            String from = header.get("From");
            long emailTime;
            try
            {
                if (datestr != null) emailTime = DateParser.parse(datestr).getTime();
                else return null;
            }
            catch (ParserException pe) { return null; }

            if (emailTime > lastUpdateTime)
            {
                MimeTree mimeTree = m.getMimePartTree();           
                // The cast to LocalMimePart works because the tree comes from a message parsed
                // from the locally held text.
                LocalMimePart part = (LocalMimePart)mimeTree.getFirstTextPart("plain");


                if (part == null) {
                    part = (LocalMimePart)mimeTree.getFirstLeafWithContentType(mimeTree.getRootMimeNode(), "text/html");   
                }
                if (part != null) {

                    MimeHeader h = part.getHeader();
                    stream = part.getInputStream();
                    // Transfer decoding comes before charset decoding, the same order as the IMAP
                    // path.
                    if (h.getContentTransferEncoding() == MimeHeader.BASE64) {
                        stream = new Base64DecoderInputStream(stream);
                    } else if (h.getContentTransferEncoding() == MimeHeader.QUOTED_PRINTABLE) {
                        stream = new QuotedPrintableDecoderInputStream(stream);
                    }
                    if (h.getContentParameter("charset") != null) {
                        stream = new CharsetDecoderInputStream(stream, Charset.forName(h.getContentParameter("charset")));
                    }
                    StringBuffer emailBody = StreamUtils.readInString(stream);  

                    Email email = new Email();
                    email.senderAddress = addr;
                    email.body = emailBody.toString();
                    email.date = emailTime;
                    email.subject = subject;
                    // This holds the raw From header value, where the IMAP path stores only the
                    // display name.
                    email.from = from;

                    return email;
                }
            }
        }
        catch (Exception ex) { }

        return null;
    }
    
    private String parseEmailReplyFromHeaders(Header header) {
        String addr = stripOutIllegalCharsFromAddress(header.get("Reply-To"));
        if (addr == null || addr.length() == 0) addr = stripOutIllegalCharsFromAddress(header.get("From"));
        if (addr == null || addr.length() == 0) addr = stripOutIllegalCharsFromAddress(header.get("Return-Path"));
        return addr;
    }

    /**
     * For a value of the form Name <addr>, returns only the text between the first '<' and the
     * first '>'; null, or text without both brackets, is returned unchanged.
     */
    private String stripOutIllegalCharsFromAddress(String address) {
        if (address == null || !address.contains("<") || !address.contains(">")) return address;
        return address.substring(address.indexOf('<')+1, address.indexOf('>'));
        

    }

    /**
     * Runs the same connection and login sequence as authenticate without creating an instance.
     * Returns true only when the login ends without an exception and QUIT succeeds. A missing SASL
     * method and any other exception lead to a best-effort quit and false.
     */
    public static boolean verify(EmailAccount account) {

        POP3Protocol protocol = new POP3Protocol(account.server, account.port);
        String saslCapabilities = null;
        boolean sslSupported = false;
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
            }

            try {
                String[] capabilities = protocol.capa();
                for (int i = 0; i < capabilities.length && saslCapabilities == null; i++)
                {
                    if (capabilities[i].toLowerCase().startsWith("sasl")) 
                        saslCapabilities = capabilities[i];

                    if (capabilities[i].toLowerCase().startsWith("stls"))
                        sslSupported = true;
                }
            } catch (POP3Exception pop3Ex) {}

            if (sslSupported) { protocol.startTLS(); }

            try {
                if (protocol.isApopSupported()) {
                    protocol.apop(account.username, account.password.toCharArray());
                }

                else if (saslCapabilities != null) {
                    try {
                        String authMethod = AuthenticationFactory.getInstance().getSecurestMethod(saslCapabilities);         
                        protocol.auth(authMethod, account.username, account.password.toCharArray());         
                    } catch (NoSuchAuthenticationException ex) { protocol.quit(); return false; }
                }
            }
            catch (AuthenticationException authEx) { }
            catch (POP3Exception pop3Ex) { }

            // TRANSACTION is the state once logged in
            if (protocol.getState() != POP3Protocol.TRANSACTION) 
                protocol.userPass(account.username, account.password.toCharArray());     
            
            // Quitting is part of the check, so a failing QUIT also yields false.
            protocol.quit();
        }
        catch (POP3Exception pex)
        {
            try {
                protocol.quit();
            } catch (IOException ioException) { }
            catch (POP3Exception pe) { }

            return false;
        }
        catch (Exception e) {
            try {
                protocol.quit();
            } catch (Exception quitEx) { }
            return false;
        }

        return true; 
    }
}
