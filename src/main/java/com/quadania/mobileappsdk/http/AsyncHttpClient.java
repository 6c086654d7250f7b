/*
 * Adds nothing to the loopj AsyncHttpClient; it only names the type in this package.
 */
package com.quadania.mobileappsdk.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
