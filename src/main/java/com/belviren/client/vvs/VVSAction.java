package com.belviren.client.vvs;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.core.vlservice.response.Action;

import java.util.Hashtable;

public abstract class VVSAction
{
	protected Action m_Action;
	protected static Context s_Context;
	private static Hashtable s_ActionHandlers = null;
	
	public abstract Intent execute();
		
	/**
	 * One shared instance per action name; adding the same name again replaces the earlier
	 * handler.
	 */
	public static void addHandler(String actionName, VVSAction actioner) {
		if (s_ActionHandlers == null) {
			s_ActionHandlers = new Hashtable();
		}
		s_ActionHandlers.put(actionName, actioner);
	}
	
	public static void execute(Action action, VVSDispatcher dispatcher) {		
		VVSAction actioner = (VVSAction)s_ActionHandlers.get(action.name);
		if (actioner != null) {
			// Locks on the class, since m_Action is shared per handler and s_Context is static. s_Context is set only for the
			// length of execute, so handlers must use it before returning.
			synchronized(VVSAction.class) {
				actioner.m_Action = action;
				s_Context = BelvirenApplication.s_Me;
				Intent intent = actioner.execute();
				s_Context = null;
				if (intent != null) {
					// Every returned intent is started from the application context, so NEW_TASK
					// is required.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					BelvirenApplication.s_Me.startActivity(intent);								
				}
			}
		}		
	}
}
