package com.belviren.client.core.util;

public abstract class BitmaskUtils
{
    public static boolean queryMask(int mask, int query)
    {
        // True when every bit of query is set in mask. A query of 0 is always true.
        return (query & mask) == query;
    }

    public static boolean getBitAtIndex(int mask, int index)
    {
        return (mask >> index & 1) == 1;
    }

    public static int setBitAtIndex(int mask, int index, boolean bit)
    {
        // Java takes the shift distance mod 32, so index 32 acts on bit 0.
        return bit ? (mask |= (1 << index)) : (mask &= ~(1 << index));
    }

    /**
     * Drops one bit and shifts the higher bits down by one. For example, mask 0b10110 at index 2
     * gives 0b10 + 0b1000 = 0b1010.
     */
    public static int removeBitFromMaskAtIndex(int mask, int index)
    {
        int localMask = ((1 << index) - 1);
        int lowerMask = mask & localMask;
        // cover the low bits and the bit being removed
        localMask = localMask + (1 << index);
        int higherMask = mask & ~localMask;
        // now that we have the low and high mask parts we knock out the bit and merge the
        // pieces
        return (lowerMask + (higherMask >>> 1));
    }
}
