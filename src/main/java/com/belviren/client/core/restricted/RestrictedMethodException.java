package com.belviren.client.core.restricted;

/**
 * Exception signalling a failure related to a restricted method.
 * @see RestrictedMethods
 */
public class RestrictedMethodException extends Exception {

    /**
     * Constructs a new <code>RestrictedMethodException</code> instance 
     * with a specific detail message. 
     * @param s The detail message.
     */
    public RestrictedMethodException(String s) {
        // Only a message is stored; no underlying cause is attached.
        super(s);
    }
}
