/*
 * Stands in for org.columba.ristretto.message.MailboxInfo of the Ristretto mail library (not
 * served): what IMAPProtocol.select answers for a mailbox it opened.
 */
package org.columba.ristretto.message;

public class MailboxInfo {
}
