/*
 * Adds nothing to the loopj response handler; it only names the type in this package.
 */
package com.quadania.mobileappsdk.http;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
