package com.cymeria.seo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.map_layer_change.CapaBase;
import com.esri.core.geometry.SpatialReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Aplicación: preferencias (filtros, orden e idioma de la guía de aves), base de datos local y
 * ajustes comunes de los mapas.
 */
public class MainApp extends Application {

	private static final String NOMBRE_PREFERENCIAS = "seo_preferencias";

	// Base de datos local (en getFilesDir()) y el SQL de assets con el que se crea
	public static final String NOMBRE_FICH_BBDD = "seo_bbdd.sqlite";
	private static final String NOMBRE_FICH_SQL_BBDD = "seo_bbdd.sql";

	// Espera antes de mostrar el panel "sin conexión" en las pantallas de mapa
	public static final int TIMEOUT_MAP_MILLISECONDS = 20000;

	// Claves de las preferencias
	public static final String ORDER_KEY_AVE = "order_key_ave";
	public static final String FILTER_KEY_AVE_TEXTO_BUSQUEDA = "filter_key_ave_texto_busqueda";
	public static final String FILTER_KEY_AVE_ID_ZONA_ASOCIADA = "filter_key_ave_id_zona_asociada";
	public static final String FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION = "filter_key_ave_zona_asociada_tipo_relacion";
	public static final String FILTER_KEY_AVE_ID_AVE_ASOCIADA = "filter_key_ave_id_ave_asociada";
	public static final String FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION = "filter_key_ave_ave_asociada_tipo_relacion";
	public static final String FILTER_KEY_AVE_ID_FAMILIA = "filter_key_ave_id_familia";
	public static final String FILTER_KEY_AVE_NOMBRE_FAMILIA = "filter_key_ave_nombre_familia";
	public static final String FILTER_KEY_AVE_PRESENCIA = "filter_key_ave_presencia";
	public static final String CONFIG_KEY_IDIOMA_AVE_MOSTRAR = "config_key_idioma_ave_mostrar";

	private static final String[] FILTER_KEYS_AVE = {
		FILTER_KEY_AVE_TEXTO_BUSQUEDA, FILTER_KEY_AVE_ID_ZONA_ASOCIADA, FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION,
		FILTER_KEY_AVE_ID_AVE_ASOCIADA, FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION, FILTER_KEY_AVE_ID_FAMILIA,
		FILTER_KEY_AVE_NOMBRE_FAMILIA, FILTER_KEY_AVE_PRESENCIA
	};

	public SharedPreferences preferencias;

	// Referencia espacial de los mapas (Web Mercator)
	public SpatialReference spatialReference;

	// Capa base elegida en el combo de capas
	public CapaBase capaBaseSeleccionada;

	// La pantalla de inicio lo pone a false
	public boolean advertisingAlreadyShown;

	@Override
	public void onCreate() {
		super.onCreate();

		preferencias = getSharedPreferences(NOMBRE_PREFERENCIAS, Context.MODE_PRIVATE);

		crearBBDDSiNoExiste();

		spatialReference = SpatialReference.create(102100);
		capaBaseSeleccionada = CapaBase.getCapasBase(this).get(0);
	}

	/**
	 * Borra todos los filtros de la lista de aves (el idioma se mantiene).
	 */
	public void resetAveFilters() {
		SharedPreferences.Editor edit = preferencias.edit();
		for (String key : FILTER_KEYS_AVE) {
			edit.remove(key);
		}
		edit.commit();
	}

	/**
	 * Borra la ordenación de la lista de aves.
	 */
	public void resetAveOrders() {
		SharedPreferences.Editor edit = preferencias.edit();
		edit.remove(ORDER_KEY_AVE);
		edit.commit();
	}

	/**
	 * Crea la base de datos local, si aún no existe, ejecutando el SQL de assets (una sentencia
	 * por línea; las que empiezan por "--" son comentarios) en una transacción. Si algo falla
	 * no deja un fichero a medias.
	 */
	private void crearBBDDSiNoExiste() {
		File fichBBDD = new File(getFilesDir(), NOMBRE_FICH_BBDD);
		if (fichBBDD.exists()) return;

		SQLiteDatabase db = null;
		BufferedReader reader = null;
		boolean ok = false;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(fichBBDD, null);
			reader = new BufferedReader(new InputStreamReader(getAssets().open(NOMBRE_FICH_SQL_BBDD), "UTF-8"));
			db.beginTransaction();
			try {
				String linea;
				while ((linea = reader.readLine()) != null) {
					linea = linea.trim();
					if (linea.length() > 0 && !linea.startsWith("--")) {
						db.execSQL(linea);
					}
				}
				db.setTransactionSuccessful();
				ok = true;
			} finally {
				db.endTransaction();
			}
		} catch (Exception ex) {
			Milog.d("Excepcion al crear la base de datos: " + ex.toString());
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception ex) {
				Milog.d("Excepcion al cerrar el SQL: " + ex.toString());
			}
			if (db != null) db.close();
			if (!ok) fichBBDD.delete();
		}
	}
}
