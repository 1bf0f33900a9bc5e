/*
 * Android request type that adds nothing, inheriting all behaviour from HttpRequest.
 */
package com.belviren.client.android.core.http;

import com.belviren.client.core.http.HttpRequest;

public class AndroidHttpRequest extends HttpRequest {

}
