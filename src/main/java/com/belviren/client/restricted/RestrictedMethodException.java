/*
 * Checked exception whose message is the name of a restricted method.
 */
package com.belviren.client.restricted;

public class RestrictedMethodException extends Exception {
 
  public RestrictedMethodException( String restrictedMethodName ) {
    super( restrictedMethodName ); 
    return; 
  }
  
}
