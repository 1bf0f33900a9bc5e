package com.belviren.client.crypto;

/**
 * A convenience interface for implementing hashing algorithms
 */
public interface HashFunction {
    /**
     * Create the hash string for the input string
     */
    String hash(String input);
}
