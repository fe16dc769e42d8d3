/*
 * Loads zones from the local database and delivers them through the static zonasInterface
 * listener. cargarListaZonas and cargarZona run getListaZonas or getZona on an AsyncTask worker
 * and call exactly one success or error callback on the main thread. The list query reads summary
 * columns plus a featured photo chosen by subqueries on recursos. The detail query reads every
 * text column and cleans it with Util.cleanText, then loads the zone's resources, sorted into
 * per-media lists, its POIs and its related espacios.
 */
package com.cymeria.seo.mod_global.model;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.data_access.DBManager;

import java.util.ArrayList;

public class Zona {
	public String id;
	public String nombre;
	public String localizacion;
	public String formacionesPrincipales;
	public String figurasDeProteccion;
	public String presentacion;
	public String interesOrnitologico;
	public String accesos;
	public String centrosDeInformacion;
	public String alojamiento;
	public String observaciones;

	/**
	 * Stay 0.0 when the stored value does not parse.
	 */
	public double geom_lat;
	public double geom_lon;
	public double geom_alt;
	
	/**
	 * In the list it is a bare Recurso holding only url and nombreFichero; in the detail it is the
	 * first resource when that one is a photo.
	 */
	public Recurso imagenDestacada;

	public ArrayList<Recurso> recursos;

	public ArrayList<Recurso> imgs;
	public ArrayList<Recurso> vids;
	public ArrayList<Recurso> auds;
	public ArrayList<Recurso> mapas;
	public ArrayList<Recurso> dibujos;
	public ArrayList<Poi> pois;
	public ArrayList<Espacio> espacios;
	public ArrayList<Ruta> rutas;
	public ArrayList<RelacionZonaAve> avesRelacionadas;

	/**
	 * Static listener shared by both loaders and read only when a task finishes; a null listener
	 * means the result is dropped.
	 */
	public static IZonas zonasInterface;
	
	public static void cargarListaZonas(final Application application) {

		new AsyncTask<Integer, Float, Integer>() {
			
			//Se crea un array que más tarde devolveremos rellenado
			ArrayList<Zona> arrayDevolver = new ArrayList<Zona>();
			String error;

			protected Integer doInBackground(Integer... arg0) {
				try {
					arrayDevolver = Zona.getListaZonas(application);
				} catch (Exception ex) {
					// The exception text is kept in error, so onPostExecute calls
					// errorAlCargarListaZonas instead of seCargoListaZonas.
					error = ex.toString();
				}
				return 0;
			}

			protected void onPostExecute(Integer bytes) {
				if (Zona.zonasInterface != null) {
					if (error != null) Zona.zonasInterface.errorAlCargarListaZonas(error);
					else Zona.zonasInterface.seCargoListaZonas(arrayDevolver);
				}
			}
		}.execute(1);
	}
	
	public static void cargarZona(final Application application, final String idZona) {

		new AsyncTask<Integer, Float, Integer>() {

			// Replaced by getZona's result, which is an empty Zona with a null id when no row
			// matches.
			Zona zona = new Zona();
			String error;
			
			protected Integer doInBackground(Integer... arg0) {
				try {
					zona = Zona.getZona(application, idZona);
				} catch (Exception ex) {
					error = ex.toString();
				}
				return 0;
			}

			protected void onPostExecute(Integer bytes) {
				if (Zona.zonasInterface != null) {
					if (error != null) Zona.zonasInterface.errorAlCargarZona(error);
					else Zona.zonasInterface.seCargoZona(zona);
				}
			}
		}.execute(1);
	}
	
	public interface IZonas {
		public abstract void seCargoListaZonas(ArrayList<Zona> arrayListZonas);
		public abstract void seCargoZona(Zona zona);
		public abstract void errorAlCargarListaZonas(String txtError);
		public abstract void errorAlCargarZona(String txtError);
	}
	
	/**
	 * One row per zone, with no join or DISTINCT, sorted by name; the location is shortened and
	 * passed through Util.cleanText while the name is kept raw.
	 */
	private static ArrayList<Zona> getListaZonas(Application application) {
		MainApp app = (MainApp)application;
		//Array que devolveremos rellenado
		ArrayList<Zona> arrayDevolver = new ArrayList<Zona>();
		
		String fieldId = "z.id";
		String fieldNombre = "z.nombre";
		String fieldLocalizacion = "substr(z.localizacion, 0, 50)";
		String fieldGeomLat = "z.geom_lat";
		String fieldGeomLon = "z.geom_lon";
		String fieldGeomAlt = "z.geom_alt";
		
		// Scalar subqueries: the database uses the first row they return, so each picks the zone's
		// photo with the lowest orden, and a zone without photos gets NULL in that column; both
		// share filter and order so they point at the same photo when orden values differ.
		String fieldUrlImagenDestacada = String.format("(SELECT url FROM recursos WHERE id_post = z.id AND tipo = %s ORDER BY orden ASC)", Recurso.TIPO_FOTO);
		String fieldNombreFichImagenDestacada = String.format("(SELECT nombre_fichero FROM recursos WHERE id_post = z.id AND tipo = %s ORDER BY orden ASC)", Recurso.TIPO_FOTO);
		
		String SELECT = String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s FROM zonas z", 
				fieldId, fieldNombre, fieldLocalizacion, fieldGeomLat, fieldGeomLon, fieldGeomAlt, fieldUrlImagenDestacada, fieldNombreFichImagenDestacada);
		String ORDERBY = String.format(" ORDER BY %s ASC", 
				fieldNombre);
		
		String sql = SELECT + ORDERBY;
		Milog.d("Consulta: " + sql);
		
		//Consultamos
		Cursor c = DBManager.consultar(sql, app);
		ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);
		if (resultSet != null) {
			for (ArrayList<String> row: resultSet) {
				//Obtenemos los datos de la zona
				String id = row.get(0);
				String nombre = row.get(1);
				String localizacion = row.get(2);
				String lat = row.get(3);
				String lon = row.get(4);
				String alt = row.get(5);
				String urlImagenDestacada = row.get(6);
				String nombreFicheroImagenDestacada = row.get(7);
				
				//Se crea la zona
				Zona zona = new Zona();
				zona.id = id;
				zona.nombre = nombre;
				zona.localizacion = Util.cleanText(localizacion);
				// Coordinates are parsed in order. If lon is malformed or null, lat keeps its value
				// and lon and alt stay 0.0.
				try {
					zona.geom_lat = Double.parseDouble(lat);
					zona.geom_lon = Double.parseDouble(lon);
					zona.geom_alt = Double.parseDouble(alt);
				} catch (Exception ex) {
					Milog.d("Fallo al formatear: " + ex.toString());
				}
				
				// A Recurso is made for every zone, even when both columns are empty, so
				// imagenDestacada is never null in this list.
				Recurso imagenDestacada = new Recurso();
				imagenDestacada.url = urlImagenDestacada;
				imagenDestacada.nombreFichero = nombreFicheroImagenDestacada;
				
				zona.imagenDestacada = imagenDestacada;
				
				arrayDevolver.add(zona);
			}
		}
		
		return arrayDevolver;
	}
	
	/**
	 * Returns the zone for idZona with cleaned texts, coordinates and related data, or a Zona with
	 * every field at its default when no row matches, in which case no resources, POIs or espacios
	 * are loaded.
	 */
	private static Zona getZona(Application application, String idZona) {
		MainApp app = (MainApp)application;
		Zona zona = new Zona();

		String fieldId = "z.id";
		String fieldNombre = "z.nombre";
		String fieldLocalizacion = "z.localizacion";
		String fieldFormacionesPrincipales = "z.formaciones_principales";
		String fieldFigurasDeProteccion = "z.figuras_de_proteccion";
		String fieldPresentacion = "z.presentacion";
		String fieldInteresOrnitologico = "z.interes_ornitologico";
		String fieldAccesos = "z.accesos";
		String fieldCentros_de_informacion = "z.centros_de_informacion";
		String fieldAlojamiento = "z.alojamiento";
		String fieldObservaciones = "z.observaciones";
		String fieldGeomLat = "z.geom_lat";
		String fieldGeomLon = "z.geom_lon";
		String fieldGeomAlt = "z.geom_alt";
		
		String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM zonas z", 
				fieldId, fieldNombre, fieldLocalizacion, fieldFormacionesPrincipales, fieldFigurasDeProteccion, fieldPresentacion, fieldInteresOrnitologico, 
				fieldAccesos, fieldCentros_de_informacion, fieldAlojamiento, fieldObservaciones, fieldGeomLat, fieldGeomLon, fieldGeomAlt);
		String WHERE = String.format(" WHERE (%s = %s)", 
				fieldId, idZona);

		String consultaFinal = SELECT + WHERE;
		Milog.d(consultaFinal);
		
		Cursor cZona = DBManager.consultar(consultaFinal, app);
		ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(cZona);
		if (resultSet != null && resultSet.size() > 0) {
			ArrayList<String> row = resultSet.get(0);

			String id = row.get(0);
			String nombre = row.get(1);
			String localizacion = row.get(2);
			String formacionesPrincipales = row.get(3);
			String figurasDeProteccion = row.get(4);
			String presentacion = row.get(5);
			String interesOrnitologico = row.get(6);
			String accesos = row.get(7);
			String centros_de_informacion = row.get(8);
			String alojamiento = row.get(9);
			String observaciones = row.get(10);
			String geom_lat = row.get(11);
			String geom_lon = row.get(12);
			String geom_alt = row.get(13);
			
			zona.id = id;
			zona.nombre = Util.cleanText(nombre);
			zona.localizacion = Util.cleanText(localizacion);
			zona.formacionesPrincipales = Util.cleanText(formacionesPrincipales);
			zona.figurasDeProteccion = Util.cleanText(figurasDeProteccion);
			zona.presentacion = Util.cleanText(presentacion);
			zona.interesOrnitologico = Util.cleanText(interesOrnitologico);
			zona.accesos = Util.cleanText(accesos);
			zona.centrosDeInformacion = Util.cleanText(centros_de_informacion);
			zona.alojamiento = Util.cleanText(alojamiento);
			zona.observaciones = Util.cleanText(observaciones);

			// Same parse order as the list: a failure leaves the later coordinates at 0.0 and is
			// only logged, and the zone is still returned.
			try {
				zona.geom_lat = Double.parseDouble(geom_lat);
				zona.geom_lon = Double.parseDouble(geom_lon);
				zona.geom_alt = Double.parseDouble(geom_alt);
			} catch (Exception ex) {
				Milog.d("Excepcion al parsear coordenadas de zona: " + ex.toString());
			}
			
			//Cargamos los recursos de la zona
			zona.recursos = Recurso.getListaRecursosZona(application, idZona);
			
			//Repartimos los recursos por tipos para su uso más cómodo
			//Inicializamos los arrays
			zona.imgs = new ArrayList<Recurso>();
			zona.vids = new ArrayList<Recurso>();
			zona.auds = new ArrayList<Recurso>();
			zona.mapas = new ArrayList<Recurso>();
			zona.dibujos = new ArrayList<Recurso>();
			//Recorremos los recursos, los vamos repartiendo en los arrays correspondientes
			if (zona.recursos != null) {
				// index counts all resources, so imagenDestacada is set only when the first
				// resource overall is a photo; unlike Ruta.getRuta, drawings and maps stay out of
				// imgs here.
				int index = 0;
				for (Recurso rec: zona.recursos) {
					// A resource with a null tipo makes equals throw, which through cargarZona
					// reaches errorAlCargarZona; unlisted types go into none of the lists.
					if (rec.tipo.equals(Recurso.TIPO_FOTO_DESTACADA)) {
						zona.imgs.add(rec);
					} else if (rec.tipo.equals(Recurso.TIPO_FOTO)) {
						if (index == 0) zona.imagenDestacada = rec;
						zona.imgs.add(rec);
					} else if (rec.tipo.equals(Recurso.TIPO_DIBUJO)) {
						zona.dibujos.add(rec);
					} else if (rec.tipo.equals(Recurso.TIPO_MAPA)) {
						zona.mapas.add(rec);
					} else if (rec.tipo.equals(Recurso.TIPO_CANTO)) {
						zona.auds.add(rec);
					} else if (rec.tipo.equals(Recurso.TIPO_VIDEO)) {
						zona.vids.add(rec);
					}
					index++;
				}
			}
			
			//Cargamos los pois de la zona
			zona.pois = Poi.getListaPois(app, idZona);
			
			//Cargamos los espacios naturales relacionados
			zona.espacios = Espacio.getListaEspaciosNaturales(app, idZona); 
		}
		
		return zona;
	}
}
