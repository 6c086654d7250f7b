/*
 * Adds nothing to the loopj RequestParams; it only names the type in this package.
 */
package com.quadania.mobileappsdk.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
