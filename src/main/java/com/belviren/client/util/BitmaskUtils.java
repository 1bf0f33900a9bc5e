package com.belviren.client.util;

/**
 * <code>BitmaskUtils</code> provides useful algorithms for performing basic tasks using only bitwise
 * operations (ie, WITHOUT the overhead of using FOR to scan in order to accomplish the given task).
 * Usefull for Hit Tests, etc. However, use may be limited to 32bit systems as no 64bit algorithms
 * are contained in the package.
 */
public abstract class BitmaskUtils {

  /**
   * Queries the given mask to test the the query can be satisfied by the mask. Where mask is some
   * value, generally a top of the range value, and query is some value to compare against the mask.
   * <br>
   * Usefull for Hit Tests where masks are of top of range size, and query is the hit feature by the
   * user.
   * 
   * @param mask
   * @param query
   * @return true if the mask contains right operand.
   */
  public static boolean queryMask(int mask, int query) {

    // True when every bit set in query is also set in mask; a query of 0 always matches. Example:
    // mask 0b1110 with query 0b0110 gives true, with query 0b0011 gives false.
    return (query & mask) == query;
  }

  /**
   * Returns true if the bit is set, false otherwise
   * 
   * @param mask
   * @param index
   * @return true,false
   */
  public static boolean getBitAtIndex(int mask, int index) {

    // Java uses only the low five bits of an int shift count, so index 32 acts as index 0. Useful
    // indexes are 0 to 31.
    return ((mask >> index) & 0x01) == 1;
  }

  /**
   * Sets and returns the given mask with bit at the given index.
   * 
   * @param mask
   * @param index
   * @param bit to set, true,false
   * @return mask/value.
   */
  public static int setBitAtIndex(int mask, int index, boolean bit) {

    if (bit) {
      // Example: mask 0b0101 with index 1 set gives 0b0111; clearing index 2 instead gives 0b0001.
      return mask | (1 << index);
    }
    else {
      return mask & ~(1 << index);
    }
  }

  /**
   * Purges the given mask of the bit at the given index.<br>
   * 
   * <br>
   * For example:<br>
   * 1. Given  bitmask <br>
   * 11010001 ,index 4<br>
   * 2. Returns<br>
   * 1101001<br>
   * 3. Algorithm<br>
   * Copy all bits before index; copy all bits above index and shift down by one (ie, divided by
   * two); then add both copies together to form returnable bitmask.
   * 
   * @param bitmask The mask to purge bit from.
   * @param index The index in the bit mask where the bit resides.
   * @return The new bitmask/value.
   */
  public static int removeBitFromMaskAtIndex(int bitmask, int index) {

    // 1. Get all bits before index (ie, bits below requested position).
    int maskBelow = ((1 << index) - 1);
    // Worked example: 0b10110 at index 1 gives below 0b0, and above 0b10100 shifted to 0b1010, so
    // the result is 0b1010.
    int defaultBelow = bitmask & maskBelow;

    // 2. Get all bits above i (ie, bits above requested position)
    int maskAbove = ~(maskBelow | (1 << index));
    // The two masks never overlap and exclude the removed bit, so adding the parts equals OR-ing
    // them.
    int defaultAbove = bitmask & maskAbove;

    // 3. Shift bits that are left as required to re-order
    defaultAbove = defaultAbove >>> (1);

    // 4. re-combine defaults to form new bit mask
    return defaultAbove + defaultBelow;
  }
}
