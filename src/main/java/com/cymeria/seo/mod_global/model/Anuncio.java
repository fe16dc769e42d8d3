/*
 * Fetches the ad list through AdsServices and parses the JSON reply into Anuncio objects for a
 * listener. listaAnuncios only starts the request; the anonymous response handler runs later and
 * calls either onAnunciosListLoad with the parsed list or onAnunciosListError.
 */
package com.cymeria.seo.mod_global.model;

import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.wp_services.WPServicesClient;
import com.cymeria.seo.mod_global.wp_services.resources.AdsServices;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Anuncio {

	public String id;
	public String title;
	public String image;
	public String url;
	
	
	public interface ListAnunciosListener {
		public void onAnunciosListLoad(ArrayList<Anuncio> anunciosList);
		public void onAnunciosListError(String error);
	}
	
	/**
	 * The listener may be null, in which case the result is simply dropped.
	 */
	public static void listaAnuncios(WPServicesClient wpClient, final ListAnunciosListener listener) {
		AdsServices.ads(wpClient, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        // called when response HTTP status is "200 OK"
		    	
		    	ArrayList<Anuncio> listItems = new ArrayList<Anuncio>();
		    	
		    	String response = new String(responseBody);
		    	Milog.d("Respuesta: " + response);
		    	
		    	// An empty body skips parsing and falls through to the error callback below.
		    	if (response != null && !response.equals("")) {
					
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						Object objAnuncios = obj.get("anuncios");
						// If "anuncios" is present but not an array, the loop is skipped and an
						// empty list is still reported as loaded; a missing key makes get throw,
						// which leads to the error callback instead.
						if (objAnuncios != null && objAnuncios.getClass().equals(JSONArray.class)) {
							JSONArray arrayObjs = (JSONArray) objAnuncios;
							for (int i = 0; i < arrayObjs.length(); i++) {
								Object obj1 = arrayObjs.get(i);
								// Entries that are not objects are skipped silently, but an entry
								// lacking any of the four keys makes getString throw and turns the
								// whole response into an error.
								if (obj1 != null && obj1.getClass().equals(JSONObject.class)) {
									JSONObject objDic  = (JSONObject)obj1;
									String id = objDic.getString("id");
									String title = objDic.getString("title");
									String image = objDic.getString("image");
									String _url = objDic.getString("url");
									
									Anuncio item = new Anuncio();
									item.id = id;
									item.title = title;
									item.image = image;
									item.url = _url;
									listItems.add(item);
								}
							}
						}
						
						if (listener != null) {
							listener.onAnunciosListLoad(listItems);
							// Returning here keeps the error callback below from also firing after
							// a successful load.
							return;
						}
					} catch (Exception e1) {
						Milog.d("Excepcion en get ads " + e1.toString());
					}
		    	}
		    	if (listener != null) {
					listener.onAnunciosListError("Error al hacer get ads");
				}
		        
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        // called when the request fails (eg. 401, 403, 404)
		    	if (listener != null) {
		    		// The listener gets the raw response text, or an empty string when no body
		    		// came back.
		    		String res = "";
		    		if (responseBody != null) res = new String(responseBody);
					listener.onAnunciosListError(res);
				}
		    }

		});
	}
	
}
