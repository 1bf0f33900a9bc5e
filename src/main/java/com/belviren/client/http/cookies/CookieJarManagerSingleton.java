package com.belviren.client.http.cookies;

/**
 * Holds the one cookie jar manager of the platform's class (CoreInitializer registers
 * vlservice.AndroidVLServiceCookieManager).
 */
public class CookieJarManagerSingleton {

	private static Class<?> s_implClass;

	private static CookieJarManager s_instance;

	public static synchronized void setCookieJarManagerImpl(Class<?> implClass) {
		if (implClass == null || !CookieJarManager.class.isAssignableFrom(implClass)) {
			throw new IllegalArgumentException("not a CookieJarManager: " + implClass);
		}
		s_implClass = implClass;
		s_instance = null;
	}

	/**
	 * @return the manager, or null while no class is registered
	 */
	public static synchronized CookieJarManager getInstance() {
		if (s_instance == null && s_implClass != null) {
			try {
				s_instance = (CookieJarManager) s_implClass.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + s_implClass.getName(), e);
			}
		}
		return s_instance;
	}
}
