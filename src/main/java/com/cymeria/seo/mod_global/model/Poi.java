/*
 * Loads points of interest from the local pois table, optionally limited to one zone through
 * pois_zonas, and projects their coordinates into the app's spatial reference for map use.
 * cargarListaPois runs getListaPois on a background AsyncTask and hands the list to the static
 * poisInterface on the UI thread, so a caller must set poisInterface before the task ends to
 * receive it. Pois are also Parcelable, but only id, name and the three coordinates are written;
 * point is not.
 */
package com.cymeria.seo.mod_global.model;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.data_access.DBManager;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;

import java.util.ArrayList;

public class Poi implements Parcelable {
	public String id;
	public String nombre;
	public double geom_lat;
	public double geom_lon;
	public double geom_alt;
	/**
	 * Set by projecting geom_lon and geom_lat into app.spatialReference; it stays null when
	 * coordinate parsing fails and after unparcelling.
	 */
	public Point point;
	
	public interface IPois {
		public void seCargoListaPois(ArrayList<Poi> listaPois);
		public void errorAlCargarListaPois(String error);
	}
	/**
	 * One static listener shared by every load; each task reads it only when it finishes.
	 */
	public static IPois poisInterface;
	
	public static void cargarListaPois(final Application application, final String idZona) {
		new AsyncTask<Integer, Float, Integer>() { 
	         ArrayList<Poi> arrayDevolver = new ArrayList<Poi>();
	         
	         @Override 
	         protected Integer doInBackground(Integer... params) {
	            
	        	 // Runs off the UI thread; the returned list replaces the empty one created above,
	        	 // which is what onPostExecute sends.
	        	 arrayDevolver = getListaPois(application, idZona);
	             
	            return 0;
	         }
	         
	         protected void onPostExecute(Integer bytes) {
	        	 
	        	// If no listener is registered when the task finishes, the loaded list is
	        	// discarded.
	        	if (poisInterface != null) {
	        		poisInterface.seCargoListaPois(arrayDevolver);
				}
	 		}
	         
	      }.execute(1);
	}
	
	public static ArrayList<Poi> getListaPois(Application application, String idZona) {
		MainApp app = (MainApp)application;
    	ArrayList<Poi> arrayDevolver = new ArrayList<Poi>();
    	
    	String fieldId = "p.id";
    	String fieldNombre = "p.nombre";
    	String fieldGeomLat = "p.geom_lat";
    	String fieldGeomLon = "p.geom_lon";
    	String fieldGeomAlt = "p.geom_alt";
    	String fieldIdZona = "pz.id_zona";

    	
    	
    	// Only poi columns are selected, so with no zone filter DISTINCT collapses a poi linked to
    	// several zones into one row, and pois with no zone still appear through the outer join.
    	String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s, %s"
    			+ " FROM pois p"
    			+ " LEFT OUTER JOIN pois_zonas pz ON p.id = pz.id_poi"
    			,fieldId, fieldNombre, fieldGeomLat, fieldGeomLon, fieldGeomAlt);
    	
    	String WHERE = " WHERE (1 = 1)";
    	if (idZona != null && !idZona.equals("")) {
    		// With a zone, only pois linked to it remain; idZona is inserted unquoted as in the
    		// other model queries.
    		WHERE += String.format(" AND (%s = %s)" , fieldIdZona, idZona);
		}
    	
    	String ORDERBY = String.format(" ORDER BY %s ASC", fieldNombre);
    	
    	String consultaFinal = SELECT + WHERE + ORDERBY;
    	
    	Milog.d(consultaFinal);
    	
    	Cursor c = DBManager.consultar(consultaFinal, app);
    	ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);
    	if (resultSet != null) {
    		for (ArrayList<String> row : resultSet) {
    			String id = row.get(0);
				String nombre = row.get(1);
				
				String geom_lat = row.get(2);
				String geom_lon = row.get(3);
				String geom_alt = row.get(4);
				
				Poi poi = new Poi();
				poi.id = id;
				poi.nombre = nombre;
				// A failed parse keeps the poi: fields parsed before the failure keep their
				// values, later ones stay 0.0 and point stays null, e.g. lat "40.4" and lon null
				// leave geom_lat 40.4, geom_lon 0.0.
				try {
					poi.geom_lat = Double.parseDouble(geom_lat);
					poi.geom_lon = Double.parseDouble(geom_lon);
					poi.geom_alt = Double.parseDouble(geom_alt);
					
					// project takes longitude first, then latitude.
					poi.point = GeometryEngine.project(poi.geom_lon, poi.geom_lat, app.spatialReference);
				}
				catch (Exception e) {
					Milog.d("Excepcion al parsear coordenadas de poi: " + e.toString());
				}
				
				
				arrayDevolver.add(poi);
			}
		}
    	
		return arrayDevolver;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel; point is not written, so it must be recomputed
		// after unparcelling.
		dest.writeString(id);
		dest.writeString(nombre);
		dest.writeDouble(geom_lat);
		dest.writeDouble(geom_lon);
		dest.writeDouble(geom_alt);
	}

	public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {
			public Poi createFromParcel(Parcel in) {
			  Poi poi = new Poi();
			  poi.id = in.readString();
			  poi.nombre = in.readString();
			  poi.geom_lat = in.readDouble();
			  poi.geom_lon = in.readDouble();
			  poi.geom_alt = in.readDouble();
			  
			  return poi;
			}
	
			public Poi[] newArray(int size) {
			  return new Poi[size];
		}
	};
	
	
}
