package com.belviren.client.core.util;

import java.io.ByteArrayOutputStream;

/**
 * Supplies a getByteArray method to avoid copying the bytes.  Use it with caution.
 */
public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream
{
    /**
     * It creates an initial internal buffer of size 32 bytes.
     */
    public NoCopyByteArrayOutputStream() {}

    /**
     * It sets internal to buffer to the supplied data.
     */
    public NoCopyByteArrayOutputStream(byte[] buffer, int offset)
    {
        // The caller's array is used directly. Writes continue at offset, and only bytes below
        // offset count as written.
        this.buf = buffer;
        this.count = offset;
    }
    
    /**
     * It creates an initial internal buffer of the supplied size in bytes.
     * It throws IllegalArgumentException when size < 0.
     */
    public NoCopyByteArrayOutputStream(int size)
    {
        super(size);
    }

    /**
     * Returns internal byte array.
     */
    public byte[] getByteArray()
    {
       // Only the first size() bytes are valid. When a write outgrows the buffer, it is replaced,
       // so an array returned earlier stops tracking new writes.
       return this.buf; 
    }
}
