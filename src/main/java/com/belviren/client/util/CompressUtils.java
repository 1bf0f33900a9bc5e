/*
 * Deflate-compresses a byte array in memory through one lazily created shared instance; the static
 * gzip forwards to _gzip. Any exception during compression yields a null result instead of
 * propagating.
 */
package com.belviren.client.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

public class CompressUtils
{
    private static CompressUtils glob;
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    private static synchronized CompressUtils getInstance()
    {
        if (glob == null)
            glob = new CompressUtils();
        return glob;
    }

    public static byte[] gzip(byte[] dataToCompress)
    {
        return CompressUtils.getInstance()._gzip(dataToCompress);
    }

    
    protected byte[] _gzip(byte[] dataToCompress)
    {
        DeflaterOutputStream dos = null;
        // The initial capacity is the input length, and the buffer grows if needed. The array must
        // not be null: its length is read before the try, so a null input throws instead of
        // returning null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(dataToCompress.length);
        byte[] blo = null;
        try
        {
            dos = new DeflaterOutputStream(bos);
            dos.write(dataToCompress);
            // close() finishes the deflater and flushes the remaining output, so toByteArray sees
            // the complete stream only after this call.
            dos.close();
            // Nulled so the finally block does not close the stream a second time.
            dos = null;
            blo = bos.toByteArray();
            return blo;
        }
        catch (Exception em)
        {
            // if there is an exception, then return null as the data.
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (Exception emx)
                {
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception emx)
                {
                }
            }
        }
        // Reached only after an exception, when blo is still null.
        return blo;
    }
}
