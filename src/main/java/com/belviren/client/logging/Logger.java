/*
 * Thin wrapper over android.util.Log that tags messages with the short class name; error also
 * passes the message to ApplicationAdaptor's DEBUG_errorLog.
 */
package com.belviren.client.logging;

import android.util.Log;

import com.belviren.client.core.ApplicationAdaptor;

public class Logger
{
	private String m_ClassName;
	
	private Logger(String className)
	{
		// Example: "a.b.Outer$Inner" gives "Outer$Inner"; a name with no dot gives lastIndexOf -1,
		// so the whole name is kept.
		int nLastDot = className.lastIndexOf('.');
		m_ClassName = className.substring(nLastDot + 1);
	}
	
	public static Logger getLogger(Class clazz)
	{
		if (clazz == null)
		{
			throw new NullPointerException();
		}
		
		return new Logger(clazz.getName());
	}
	
	public void debug(String msg)
	{
		Log.d(m_ClassName, msg);
	}
	
	public void info(String msg)
	{
		Log.i(m_ClassName, msg);
	}
	
	public void error(String className, String methodName, String msg)
	{
		ApplicationAdaptor.getInstance().DEBUG_errorLog(methodName, msg);
		Log.e(className, msg);
	}
	
	public void error(String methodName, String msg)
	{
		ApplicationAdaptor.getInstance().DEBUG_errorLog(methodName, msg);
		Log.e(m_ClassName, msg);
	}
}
