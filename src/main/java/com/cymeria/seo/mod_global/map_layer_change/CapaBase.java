package com.cymeria.seo.mod_global.map_layer_change;

import android.content.Context;

import com.cymeria.seo.R;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;

import java.util.ArrayList;

/**
 * A base layer the maps can show: its name in the chooser and either the URL of an ArcGIS tiled
 * map service or a Bing Maps style (with the Bing key of the settings).
 */
public class CapaBase {
	public static final String URL_ARCGIS_TOPOGRAFICO = "https://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer";
	public static final String URL_ARCGIS_SATELITE = "https://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer";

	public String nombre;
	String url;
	BingMapsLayer.MapStyle estiloBing;
	String claveBing;

	private CapaBase(String nombre) {
		this.nombre = nombre;
	}

	private static CapaBase capaArcGIS(String nombre, String url) {
		CapaBase capa = new CapaBase(nombre);
		capa.url = url;
		return capa;
	}

	private static CapaBase capaBing(String nombre, BingMapsLayer.MapStyle estilo, String clave) {
		CapaBase capa = new CapaBase(nombre);
		capa.estiloBing = estilo;
		capa.claveBing = clave;
		return capa;
	}

	/**
	 * The base layers offered; the first one is the default. The Bing key is the setting
	 * bing_maps_key (shipped empty).
	 */
	public static ArrayList<CapaBase> getCapasBase(Context ctx) {
		String claveBing = ctx.getString(R.string.bing_maps_key);
		ArrayList<CapaBase> capas = new ArrayList<CapaBase>();
		capas.add(capaArcGIS("Mapa topográfico", URL_ARCGIS_TOPOGRAFICO));
		capas.add(capaArcGIS("Imagen de satélite", URL_ARCGIS_SATELITE));
		capas.add(capaBing("Bing: carreteras", BingMapsLayer.MapStyle.Road, claveBing));
		capas.add(capaBing("Bing: aérea", BingMapsLayer.MapStyle.Aerial, claveBing));
		capas.add(capaBing("Bing: aérea con etiquetas", BingMapsLayer.MapStyle.AerialWithLabels, claveBing));
		return capas;
	}

	/** A new map layer of this kind on each call: ArcGISTiledMapServiceLayer or BingMapsLayer. */
	public Object getMapLayer() {
		if (url != null) {
			return new ArcGISTiledMapServiceLayer(url);
		}
		return new BingMapsLayer(claveBing, estiloBing);
	}
}
