/*
 * Reads the last outgoing call number from ContactUtil and builds a DialActivity Intent to redial
 * it, with spoken feedback. Two static helpers each read that number again on their own. One
 * resolves a display name for it and the other resolves a phone type, so the UI can describe the
 * redial target.
 */
package com.belviren.client.vvs.handlers;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import com.belviren.client.R;
import com.belviren.client.superdialer.DialActivity;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.ContactUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Redials the number in the last outgoing call.
 */
public class RedialHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {		
		Intent redial = null;
		
		Context context = dispatcher.getContext();
		String lastNumber = ContactUtil.getLastOutgoingCall(context);
		
		// Both null and an empty string count as having no number to redial. In that case null is
		// returned, with speech and a toast.
		if (lastNumber != null && !lastNumber.equalsIgnoreCase("")) {
			redial = new Intent(context, DialActivity.class);
			// PhoneNumberUtils.stripSeparators keeps only dialable characters. For example, "(555)
			// 123-4567" becomes "5551234567".
			redial.putExtra("com.belviren.client.superdialer.EXTRA_NUMBER", PhoneNumberUtils.stripSeparators(lastNumber));
			// The dial screen starts in a new task, clears any activities above an existing
			// instance, and is kept out of the back stack.
			redial.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|
							Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
			dispatcher.addTTS(context.getResources().getString(R.string.redialing));
		} else {
			dispatcher.addTTS(context.getResources().getString(R.string.no_number_found_to_redial));
			ActivityUtil.showToast(context.getResources().getString(R.string.no_number_found_to_redial), context);
		}		
		
		return redial;
	}
	
	/**
	 * Returns the contact's full name when the number matches a contact (id other than -1), or
	 * otherwise the raw number. With no last number, it shows a toast and returns null.
	 */
	public static String getRedialContactName(Context context) {
        String ret = null;
        String lastNumber = ContactUtil.getLastOutgoingCall(context);

        if (lastNumber != null && !lastNumber.equalsIgnoreCase("")) {
            long contactId = ContactUtil.getPersonIdFromPhoneNumber(context, lastNumber);
            if (-1L != contactId) {
            	ret = ContactUtil.getContactFullName(contactId, context);
            } else {
            	ret = lastNumber;
            }
        } else {
			ActivityUtil.showToast(context.getResources().getString(R.string.no_number_found_to_redial), context);
		}               

        return ret;
    }
	
	/**
	 * Returns ContactUtil's phone type for the matched contact, or "unknown" when no contact
	 * matches. With no last number, it shows a toast and returns null.
	 */
	public static String getRedialPhoneType(Context context) {
		String ret = null;
        String lastNumber = ContactUtil.getLastOutgoingCall(context);
        
        if (lastNumber != null && !lastNumber.equalsIgnoreCase("")) {
            long contactId = ContactUtil.getPersonIdFromPhoneNumber(context, lastNumber);
            if(-1L != contactId) {
            	ret = ContactUtil.getPhoneTypeForContactId(context, contactId, lastNumber);
            } else {
            	ret = "unknown";
            }
        } else {
			ActivityUtil.showToast(context.getResources().getString(R.string.no_number_found_to_redial), context);
		}  
                
        return ret;
	}
}
