/*
 * Routes gzip calls to a single lazily created instance of a subclass registered through
 * setCompressUtilsImpl. That method must be called before the first gzip call, or getInstance
 * throws. The base _gzip methods return null, so the results depend on the subclass overriding
 * them.
 */
package com.belviren.client.core.util;

public abstract class CompressUtils
{
    private static CompressUtils instance = null;

    private static Class ImplClass = null;

    public synchronized static void setCompressUtilsImpl(Class implClass)
    {
        if (implClass == null)
        {
            throw new RuntimeException("CompressUtils clazz null");
        }
        // Only CompressUtils subclasses are accepted. The class is just stored here and is
        // instantiated later, on the first gzip call.
        if (!CompressUtils.class.isAssignableFrom(implClass))
        {
            throw new RuntimeException("CompressUtils invalid impl: " + implClass);
        }
        ImplClass = implClass;
    }

    private synchronized static CompressUtils getInstance()
    {
        // The instance is created once; a class set after that point is not used, because instance
        // is already non-null.
        if (instance == null)
        {
            if (ImplClass == null)
            {
                throw new RuntimeException("CompressUtils implementation class is not set");
            }
            else
            {
                try
                {
                    // newInstance needs an accessible no-argument constructor. On failure the
                    // stack trace is printed and the error is rethrown as a RuntimeException.
                    instance = (CompressUtils)ImplClass.newInstance();
                }
                catch (InstantiationException ex)
                {
                    ex.printStackTrace();
                    throw new RuntimeException("CompressUtils InstantiationException: " + ex);
                }
                catch (IllegalAccessException ex)
                {
                    ex.printStackTrace();
                    throw new RuntimeException("CompressUtils IllegalAccessException: " + ex);
                }
            }
        }
        return instance;
    }

    public static byte[] gzip(byte[] dataToCompress) {
        return getInstance()._gzip(dataToCompress);
    }

    protected byte[] _gzip(byte[] dataToCompress) {
        return null;
    }

    public static byte[] gzip(byte[] dataToCompress, int compressionLevel) {
        return getInstance()._gzip(dataToCompress, compressionLevel);
    }
    
    public byte[] _gzip(byte[] dataToCompress, int compressionLevel) {
        return null;
    }
    
}
