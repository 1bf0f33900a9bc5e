package com.belviren.client.recognizer;

/**
 * This class should be implemented by developers that wish to use to 
 * {@link SRManager} and expose their product specific {@link SRContext} 
 * information though this class.
 */
public class SoftwareMeta {

	/**
	 * Same once-only registration rules as SRContext.setSRContextClass, until clearSoftwareMetaClass.
	 */
	private static volatile Class SoftwareMetaClass = null;
	/**
	 * Cached by getInstance; registering a class after the first getInstance does not replace the
	 * cached instance.
	 */
	private static volatile SoftwareMeta instance = null;
	
	public static void setSoftwareMetaClass(Class contextClass) {
		if (SoftwareMetaClass != null && SoftwareMetaClass != contextClass) {
			throw new RuntimeException("SoftwareMetaClass has already been set.");
		}
		else if (contextClass == null) {
			throw new RuntimeException("contextClass must be non-null.");
		}
		else if (!SoftwareMeta.class.isAssignableFrom(contextClass)) {
			throw new RuntimeException("Assignment of contextClass failed. contextClass must be to be subclass of SoftwareMeta.");
		}
		SoftwareMetaClass = contextClass;
	}
	
	/**
	 * Forgets the registered class and the cached instance, so another class can be registered.
	 */
	public static synchronized void clearSoftwareMetaClass() {
		SoftwareMetaClass = null;
		instance = null;
	}

	public static SoftwareMeta newInstance() {
		SoftwareMeta retVal = null;
		if (SoftwareMetaClass != null) {
			try {
				retVal = (SoftwareMeta) SoftwareMetaClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new RuntimeException("InstantiationException creating new instance: Class must contain empty constructor to avoid this exception. "+SoftwareMetaClass+" "+SoftwareMetaClass.getName());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new RuntimeException("IllegalAccessException creating new instance: "+e.getMessage() +SoftwareMetaClass+" "+SoftwareMetaClass.getName());
			}
		}
		else {
			retVal = new SoftwareMeta();
		}
		return retVal;
	}
	
	/**
	 * Return the App Identification String. Required.
	 * 
	 * @return String	The Application id. of the current {@link SRRequest} calling instance.
	 */
	public String getAppId() {
		// The base class returns "" for app id, version and name; subclasses are expected to
		// override them.
		return "";
	}
	
	/*
	 * Return the App Version String. Required.
	 * 
	 * @return String	The Application version of the current {@link SRRequest} calling instance.
	 */
	public String getVersion() {
		return "";
	}

	/**
	 * Return the App Name String. Required.
	 * 
	 * @return String	The Application Name of the current {@link SRRequest} calling instance.
	 */
	public String getName() {
		return "";
	}
	
	/**
	 * Creates one shared instance lazily under the class lock. If newInstance throws, the field
	 * stays null and the next call tries again.
	 */
	public static SoftwareMeta getInstance() {
		if(instance == null) {
			synchronized (SoftwareMeta.class) {
				if(instance == null) {
					instance = newInstance();
				}				
			}
		}
		
		return instance;
	}
}
