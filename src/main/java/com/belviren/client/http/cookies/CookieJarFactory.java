package com.belviren.client.http.cookies;

/**
 * Makes cookie jars of the class the platform registers (CoreInitializer registers
 * AndroidCookieJar, which is also used before anything is registered).
 */
public class CookieJarFactory {

	private static Class<?> s_implClass = AndroidCookieJar.class;

	public static synchronized void setCookieJarImpl(Class<?> implClass) {
		if (implClass == null || !CookieJar.class.isAssignableFrom(implClass)) {
			throw new IllegalArgumentException("not a CookieJar: " + implClass);
		}
		s_implClass = implClass;
	}

	public static synchronized CookieJar newCookieJar() {
		try {
			return (CookieJar) s_implClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + s_implClass.getName(), e);
		}
	}
}
