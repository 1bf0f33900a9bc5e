/*
 * Defines a manager class constructed from a hostname and port.
 */
package com.belviren.client.core.http.custom;

public class HttpInteractionManager
{
	public HttpInteractionManager(String hostname, int port)
	{
		
	}
}
