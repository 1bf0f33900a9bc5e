/*
 * Pluggable singleton for cell tower lookup: setLocationUtilsImpl must record a subclass before
 * the first getCellTowerInfo call. That call builds the subclass once by reflection and then
 * delegates to its _getCellTowerInfo override.
 */
package com.belviren.client.core.location;

public abstract class LocationUtils {
	private static LocationUtils instance=null;
	private static Class ImplClass=null;
	
	public static synchronized void setLocationUtilsImpl(Class clazz)
	{
		if(clazz==null) throw new RuntimeException("LocationUtils clazz null");
		if(!LocationUtils.class.isAssignableFrom(clazz)) throw new RuntimeException("LocationUtils invalid impl: "+clazz);
		ImplClass=clazz;
	}

	/**
	 * Once instance is set, ImplClass is no longer read, so a later setLocationUtilsImpl call does
	 * not swap the implementation.
	 */
	private static synchronized LocationUtils getInstance()
	{
		if(instance==null) {
			if(ImplClass==null) throw new RuntimeException("LocationUtils implementation class is not set");
			try {
				instance=(LocationUtils)ImplClass.newInstance();
			}
			catch(InstantiationException ex) { 
				ex.printStackTrace();
				throw new RuntimeException("LocationUtils InstantiationException: "+ex); 
			}
			catch(IllegalAccessException ex) { 
				ex.printStackTrace();
				throw new RuntimeException("LocationUtils IllegalAccessException: "+ex); 
			}
		}
		return instance;
	}

	public static String getCellTowerInfo()
	{
		return getInstance()._getCellTowerInfo();
	}
	/**
	 * Default when a subclass does not override it: an empty string.
	 */
	protected String _getCellTowerInfo()
	{
		return "";
	}
}
