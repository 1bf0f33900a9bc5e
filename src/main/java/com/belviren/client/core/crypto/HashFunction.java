/*
 * Declares a single-method contract that maps an input string to a hash string.
 */
package com.belviren.client.core.crypto;

public interface HashFunction
{
  public abstract String hash(String target);
}
