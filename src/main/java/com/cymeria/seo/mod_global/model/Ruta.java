/*
 * Reads routes from the local database and hands them to the UI through the static rutasInterface
 * listener. cargarListaRutas and cargarRuta run getListaRutas or getRuta on an AsyncTask worker
 * thread, then call exactly one success or error callback on the main thread. Both queries join
 * rutas to rutas_zonas, and each row's WKT geometry text is also parsed into an Esri Polyline.
 * getRuta also loads the POIs and resources of the route's zone and sorts the resources into one
 * list per media kind.
 */
package com.cymeria.seo.mod_global.model;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.WKTUtil;
import com.cymeria.seo.mod_global.data_access.DBManager;
import com.esri.core.geometry.Polyline;

import java.util.ArrayList;

public class Ruta {
	public String id;
	public String nombre;
	public String descripcion;
	/**
	 * Kept as the raw column text in the list; only getRuta passes it through Util.cleanText.
	 */
	public String longitud;
	public String geometria;
	
	/**
	 * Null when the geometry text fails to parse; the route is still returned, with its raw
	 * geometria.
	 */
	public Polyline polyline;
	
	/**
	 * Set only by getRuta, and only when the first resource of the zone is a photo (see the loop
	 * there).
	 */
	public Recurso imagenDestacada;
	
	public ArrayList<Recurso> recursos;
	
	/**
	 * Filled only by getRuta, where imgs takes featured photos, photos, drawings and maps, so one
	 * Recurso can sit both in imgs and in dibujos or mapas.
	 */
	public ArrayList<Recurso> imgs;
	public ArrayList<Recurso> vids;
	public ArrayList<Recurso> auds;
	public ArrayList<Recurso> mapas;
	public ArrayList<Recurso> dibujos;
	/**
	 * Points of interest of the route's zone, not of the route itself; see getRuta.
	 */
	public ArrayList<Poi> pois;
	
	/**
	 * One static listener shared by both loaders; it is read when a task finishes, so whichever
	 * listener is set at that moment gets the result, and a null listener drops it.
	 */
	public static IRutas rutasInterface;
	public interface IRutas {
		public abstract void seCargoListaRutas(ArrayList<Ruta> arrayListRutas);
		public abstract void seCargoRuta(Ruta rutaDevolver);
		public abstract void errorAlCargarRuta(String txtError);
		public abstract void errorAlCargarListaRutas(String txtError);
	}
	
	public static void cargarListaRutas(final Application application, final String idZona) {

		new AsyncTask<Integer, Float, Integer>() {
			
			//Se crea un array que más tarde devolveremos rellenado
			ArrayList<Ruta> arrayDevolver = new ArrayList<Ruta>();
			String error;

			protected Integer doInBackground(Integer... arg0) {
				try {
					arrayDevolver = Ruta.getListaRutas(application, idZona);
				} catch (Exception ex) {
					// Any exception, including a database failure, becomes its toString text so
					// onPostExecute can report it instead of a list.
					error = ex.toString();
				}
				return 0;
			}

			protected void onPostExecute(Integer bytes) {
				// The error check comes first, so after a failure the error callback fires and the
				// initial empty list is never delivered.
				if (Ruta.rutasInterface != null) {
					if (error != null) Ruta.rutasInterface.errorAlCargarListaRutas(error);
					else Ruta.rutasInterface.seCargoListaRutas(arrayDevolver);
				}
			}
		}.execute(1);
	}
	
	public static void cargarRuta(final Application application, final String idRuta) {

		new AsyncTask<Integer, Float, Integer>() {
			
			//Se crea una ruta que más tarde devolveremos rellenada
			Ruta rutaDevolver = new Ruta();
			String error;

			protected Integer doInBackground(Integer... arg0) {
				try {
					rutaDevolver = Ruta.getRuta(application, idRuta);
				} catch (Exception ex) {
					error = ex.toString();
				}
				return 0;
			}

			protected void onPostExecute(Integer bytes) {
				if (Ruta.rutasInterface != null) {
					if (error != null) Ruta.rutasInterface.errorAlCargarRuta(error);
					else Ruta.rutasInterface.seCargoRuta(rutaDevolver);
				}
			}
		}.execute(1);
	}
	
	/**
	 * Builds one SQL string, runs it through DBManager and turns each row into a Ruta with id,
	 * name, shortened description, length, geometry and polyline; pois and resources stay null. A
	 * null or empty idZona lists every route.
	 */
	public static ArrayList<Ruta> getListaRutas(Application application, String idZona) {
		MainApp app = (MainApp)application;
		//Array que devolveremos rellenado
		ArrayList<Ruta> arrayDevolver = new ArrayList<Ruta>();
		
		String fieldId = "r.id";
		String fieldNombre = "r.nombre";
		String fieldDescripcion = "substr(r.descripcion, 0, 50)";
		String fieldLongitud = "r.longitud";
		String fieldGeometria = "r.geometria";
		String fieldIdZona = "rz.id_zona";
		
		// DISTINCT matters because of the join: a route linked to three zones gives three joined
		// rows, but since no zone column is selected they are identical and collapse into one.
		String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s, %s FROM rutas r LEFT OUTER JOIN rutas_zonas rz ON r.id = rz.id_ruta", 
				fieldId, fieldNombre, fieldDescripcion, fieldLongitud, fieldGeometria);
		// (1 = 1) is always true so the optional filter can be appended as ' AND (...)'; with
		// idZona "7" the clause becomes ' WHERE (1 = 1) AND (rz.id_zona = 7)'.
		String WHERE = " WHERE (1 = 1)";
		String ORDERBY;
		
		if (idZona != null && !idZona.equals("")) {
			WHERE += String.format(" AND (%s = %s)", fieldIdZona, idZona);
		}

		ORDERBY = String.format(" ORDER BY %s ASC", 
				fieldNombre);
		
		String consultaFinal = SELECT + WHERE + ORDERBY;
		Milog.d(consultaFinal);
		
		//Consultamos
		Cursor c = DBManager.consultar(consultaFinal, app);
		Milog.d("1");
		// Rows come back as lists of strings in SELECT order, which the row.get indexes below rely
		// on; a null result set gives an empty list.
		ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);
		Milog.d("2");
		if (resultSet != null) {
			Milog.d("3");
			for (ArrayList<String> row: resultSet) {
				//Obtenemos los datos de la ruta
				String id = row.get(0);
				String nombre = row.get(1);
				String descripcion = row.get(2);
				String longitud = row.get(3);
				String geometria = row.get(4);
				Milog.d("4");
				
				//Obtenemos el polyline de la geometría
				Polyline poly = null;
				// A bad or missing WKT is only logged; the route is still added with a null
				// polyline.
				try {
					poly =  WKTUtil.getPolylineFromWKTLineStringField(app, geometria);
				} catch (Exception ex) {
					Milog.d("Excepcion al parsear ruta a polyline: " + ex.toString());
				}
				
				Milog.d("5");
				
				//Se crea la ruta
				Ruta ruta = new Ruta();
				ruta.id = id;
				ruta.nombre = nombre;
				ruta.descripcion = descripcion;
				ruta.longitud= longitud;
				ruta.geometria = geometria;
				ruta.polyline = poly;
				
				arrayDevolver.add(ruta);
			}
		}
		Milog.d("6");
		return arrayDevolver;
	}
	
	/**
	 * Returns a fully loaded route for idRuta, or a Ruta with every field null when no row
	 * matches.
	 */
	public static Ruta getRuta(Application application, String idRuta) {
		MainApp app = (MainApp)application;
		Ruta ruta = new Ruta();
		
		String fieldId = "r.id";
		String fieldNombre = "r.nombre";
		String fieldDescripcion = "r.descripcion";
		String fieldLongitud = "r.longitud";
		String fieldGeometria = "r.geometria";
		String fieldIdZona = "rz.id_zona";
		
		// Here the zone id is selected too, so a route in several zones gives several distinct
		// rows; only the first is used, and its zone decides which POIs and resources are loaded.
		String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s, %s, %s FROM rutas r LEFT OUTER JOIN rutas_zonas rz ON r.id = rz.id_ruta", 
				fieldId, fieldNombre, fieldDescripcion, fieldLongitud, fieldGeometria, fieldIdZona);
		String WHERE = String.format(" WHERE (%s = %s)", 
				fieldId, idRuta);
		
		
		String consultaFinal = SELECT + WHERE;
		Milog.d(consultaFinal);
		
		//Consultamos
		Cursor cRuta = DBManager.consultar(consultaFinal, app);
		Milog.d("1");
		ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(cRuta);
		Milog.d("2");
		if (resultSet != null) {
			Milog.d("3");
			if (resultSet.size() > 0) {
				Milog.d("4");
				ArrayList<String> row = resultSet.get(0);
				Milog.d("5");
				//Obtenemos los datos de la ruta
				String id = row.get(0);
				String nombre = row.get(1);
				String descripcion = row.get(2);
				String longitud = row.get(3);
				String geometria = row.get(4);
				String idZona = row.get(5);
				
				//Obtenemos el polyline de la geometría
				Polyline poly = null;
				try {
					poly =  WKTUtil.getPolylineFromWKTLineStringField(app, geometria);
				} catch (Exception ex) {
					Milog.d("Excepcion al parsear ruta a polyline: " + ex.toString());
				}

				
				Milog.d("6");

				
				//Se rellena la ruta
				ruta.id = id;
				// Only the detail load runs the texts through Util.cleanText; the id is kept as
				// read.
				ruta.nombre = Util.cleanText(nombre);
				ruta.descripcion = Util.cleanText(descripcion);
				ruta.longitud = Util.cleanText(longitud);
				ruta.geometria = Util.cleanText(geometria);
				ruta.polyline = poly;
				
				// POIs and resources are looked up by the zone id, so routes of the same zone get
				// the same ones.
				ruta.pois = Poi.getListaPois(app, idZona);
				
				ruta.recursos = Recurso.getListaRecursosZona(application, idZona);
				
				// The five lists are created even when recursos is null, so callers get empty
				// lists rather than null.
				ruta.imgs = new ArrayList<Recurso>();
				ruta.vids = new ArrayList<Recurso>();
				ruta.auds = new ArrayList<Recurso>();
				ruta.mapas = new ArrayList<Recurso>();
				ruta.dibujos = new ArrayList<Recurso>();
				
				if (ruta.recursos != null) {
					// index counts every resource, not only photos, so imagenDestacada is set only
					// when the very first resource is a photo: for [MAPA, FOTO] the photo has
					// index 1 and imagenDestacada stays null.
					int index = 0;
					for (Recurso rec: ruta.recursos) {
						// Each branch calls equals on rec.tipo, so a resource with a null tipo
						// throws here, which through cargarRuta reaches errorAlCargarRuta; types
						// not listed go into none of the split lists.
						if (rec.tipo.equals(Recurso.TIPO_FOTO_DESTACADA)) {
							ruta.imgs.add(rec);
						} else if (rec.tipo.equals(Recurso.TIPO_FOTO)) {
							if (index == 0) ruta.imagenDestacada = rec;
							ruta.imgs.add(rec);
						} else if (rec.tipo.equals(Recurso.TIPO_DIBUJO)) {
							ruta.imgs.add(rec);
							ruta.dibujos.add(rec);
						} else if (rec.tipo.equals(Recurso.TIPO_MAPA)) {
							ruta.imgs.add(rec);
							ruta.mapas.add(rec);
						} else if (rec.tipo.equals(Recurso.TIPO_CANTO)) {
							ruta.auds.add(rec);
						} else if (rec.tipo.equals(Recurso.TIPO_VIDEO)) {
							ruta.vids.add(rec);
						}
						index++;
					}
				}
				
			}
		}

		Milog.d("Fin del método getListaRutas");
		
		return ruta;
	}
}
