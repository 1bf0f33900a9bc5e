/*
 * Chooses between a Facebook message and a wall post for a contact by comparing normalized MRU
 * usage counts kept under two fixed pseudo-addresses, and records each use of a type in the MRU.
 */
package com.belviren.client.messaging;

import com.belviren.client.contacts.ContactType;
import com.belviren.client.mru.MRU;

public class MessagingUtil
{
    public static final boolean FB_MESSAGING_SUPPORTED = false;
    private static final String ADDRESS_FB_MESSAGE = "address_message";
    private static final String ADDRESS_FB_WALL_POST = "address_wall_post";

    public enum FacebookType
    {
        Message, WallPost
    };

    public static FacebookType getPreferredFacebookType(long contactID)
    {
        MRU mru = MRU.getMRU();
        // The contact ID is narrowed to int to form the MRU key.
        float freqMessage = mru.getNormalizedCount(ContactType.MESSAGE, (int)contactID, ADDRESS_FB_MESSAGE);
        float freqWallPost = mru.getNormalizedCount(ContactType.MESSAGE, (int)contactID, ADDRESS_FB_WALL_POST);

        // A wall post wins only when strictly more frequent; equal counts, including none at all,
        // give Message.
        return freqWallPost > freqMessage ? FacebookType.WallPost : FacebookType.Message;
    }

    public static void notifyFacebookTypeUsed(long contactID, FacebookType type)
    {
        MRU mru = MRU.getMRU();

        // Adds one use under the pseudo-address that matches the type used.
        mru.incrementCount("message", (int)contactID, (type == FacebookType.Message) ? ADDRESS_FB_MESSAGE : ADDRESS_FB_WALL_POST);
    }
}
