/*
 * Defers list updates through an Android Handler, so the base class's updateList runs on the
 * looper of the thread that constructed this list. The handler then forwards the posted Vector to
 * the superclass implementation.
 */
package com.belviren.client.android.core.contacts;

import android.os.Handler;
import android.os.Message;

import com.belviren.client.core.contacts.SortedContactList;
import com.belviren.client.core.logging.Logger;

import java.util.Vector;

public class AndroidSortedContactList extends SortedContactList
{
	private static Logger log = Logger.getLogger(AndroidSortedContactList.class);
	protected static final int UPDATE_DATA = 0;
		
	private Handler m_updateDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_DATA:
					log.debug("updating display list, size: "+((Vector)msg.obj).size());
					// Calls super directly, because calling this.updateList would post the message
					// again and loop.
					AndroidSortedContactList.super.updateList((Vector)msg.obj);
					break;
				default:
					break;
			}
        }
    };
     
	@Override
	public void updateList(Vector contacts){
		log.debug("scheduling list update, size: "+contacts.size());
		// Dropping any pending message first collapses rapid updates, so only the newest Vector is
		// applied.
		m_updateDataHandler.removeMessages(UPDATE_DATA);
		Message msg = Message.obtain(m_updateDataHandler, UPDATE_DATA, contacts);
		m_updateDataHandler.sendMessage(msg);
	}
}
