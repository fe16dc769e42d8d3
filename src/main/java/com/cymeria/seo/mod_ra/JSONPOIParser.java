package com.cymeria.seo.mod_ra;

import android.app.Application;

import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.model.Poi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns POIs into the JSON the AR world reads: one object per POI with "id", "name",
 * "latitude", "longitude" and "altitude" (coordinates as numbers).
 */
public class JSONPOIParser {

	public static JSONArray parseToJSONArray(Application app, ArrayList<Poi> pois) {
		JSONArray jsonArray = new JSONArray();
		if (pois == null) {
			return jsonArray;
		}
		for (Poi poi : pois) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("id", poi.id);
				obj.put("name", poi.nombre);
				obj.put("latitude", poi.geom_lat);
				obj.put("longitude", poi.geom_lon);
				obj.put("altitude", poi.geom_alt);
				jsonArray.put(obj);
			} catch (JSONException e) {
				// Only a NaN or infinite coordinate gets here; that POI is left out.
				Milog.d("POI sin coordenadas validas: " + poi.id);
			}
		}
		return jsonArray;
	}
}
