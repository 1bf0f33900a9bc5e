/*
 * Registers one VConnectionFactory subclass globally, then creates instances of it by reflection
 * and binds each to a ConnectionProvider; setVConnectionFactoryImpl must run before newInstance.
 */
package com.belviren.client.core.http.custom;

import com.belviren.client.core.http.URL;
import com.belviren.client.core.net.ConnectionProvider;

import java.io.IOException;

public abstract class VConnectionFactory
{
	/**
	 * Shared by all callers; null until registered, and replaced by each later registration.
	 */
	private static Class ImplClass = null;
	
	protected ConnectionProvider 						connectionProvider;
	public static synchronized void setVConnectionFactoryImpl(Class clazz)
	{
		if (clazz == null)
		{
			throw new RuntimeException("VConnectionFactory clazz null");
		}
		if (!VConnectionFactory.class.isAssignableFrom(clazz))
		{
			throw new RuntimeException("VConnectionFactory invalid impl: " + clazz);
		}
		ImplClass = clazz;
	}
	
	static public synchronized VConnectionFactory newInstance(ConnectionProvider connectionProvider)
	{
		if (ImplClass == null)
		{
			throw new RuntimeException("VConnectionFactory implementation class is not set");
		}
		
		try
		{
			// Needs an accessible no-argument constructor; Class.newInstance fails otherwise.
			VConnectionFactory vCon = (VConnectionFactory) ImplClass.newInstance();
			// init runs before the instance is returned, so newConnection implementations can rely
			// on connectionProvider being set.
			vCon.init(connectionProvider);
			return (vCon);
		}
		catch (InstantiationException ex)
		{
			ex.printStackTrace();
			throw new RuntimeException("VConnectionFactory InstantiationException: " + ex);
		}
		catch (IllegalAccessException ex)
		{
			ex.printStackTrace();
			throw new RuntimeException("VConnectionFactory IllegalAccessException: " + ex);
		}
	}

	public void init(ConnectionProvider connectionProvider)
	{
		this.connectionProvider = connectionProvider;
	}

	public abstract VStreamConnection  newConnection(URL url) throws IOException;
}
