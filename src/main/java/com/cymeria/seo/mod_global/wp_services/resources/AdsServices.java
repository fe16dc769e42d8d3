/*
 * Issues a GET for "app/ads" through the given client, handing the reply to the caller's handler.
 */
package com.cymeria.seo.mod_global.wp_services.resources;

import com.cymeria.seo.mod_global.wp_services.WPServicesClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AdsServices
{
    public static void ads(WPServicesClient client, AsyncHttpResponseHandler responseHandler)
    {
        // Sends no query parameters.
        client.get("app/ads", null, responseHandler);
    }
}
