package com.cymeria.seo.mod_global.wp_services;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Client of the WordPress services. The base URL (ending in "/") is a setting of the caller; each
 * resource is appended to it, e.g. "app/ads".
 */
public class WPServicesClient {

	private final String baseUrl;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public WPServicesClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Sends a GET of baseUrl + resource; params may be null. The handler gets the answer.
	 */
	public void get(String resource, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(baseUrl + resource, params, handler);
	}
}
