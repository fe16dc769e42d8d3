/*
 * Loads natural-area records from the local espacios table and carries them between Android
 * components as Parcelables. getListaEspaciosNaturales builds a SQL string, runs it through
 * DBManager and maps each row's four columns by position to fields, passing name and description
 * through Util.cleanText. writeToParcel and CREATOR must handle the four strings in the same
 * order.
 */
package com.cymeria.seo.mod_global.model;

import android.app.Application;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.data_access.DBManager;

import java.util.ArrayList;

public class Espacio implements Parcelable {
	public String id;
	public String nombre;
	public String descripcion;
	public String idZona;
	

	public static ArrayList<Espacio> getListaEspaciosNaturales(Application application, String idZona) {
		MainApp app = (MainApp)application;
    	ArrayList<Espacio> arrayDevolver = new ArrayList<Espacio>();
    	
    	String fieldId = "e.id";
    	String fieldNombre = "e.nombre";
    	String fieldDescripcion = "e.descripcion";
    	String fieldIdZona = "e.id_zona";
    	
    	
    	String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s FROM espacios e"
    			,fieldId, fieldNombre, fieldDescripcion, fieldIdZona);
    	
    	// The always-true (1 = 1) lets the optional zone filter be appended with AND without a
    	// special case.
    	String WHERE = " WHERE (1 = 1)";
    	// A null or empty idZona leaves the query unfiltered, returning every area.
    	if (idZona != null && !idZona.equals("")) {
    		// The id goes into the SQL text unquoted; for idZona "7" the clause becomes " WHERE (1
    		// = 1) AND (e.id_zona = 7)".
    		WHERE += String.format(" AND (%s = %s)" , fieldIdZona, idZona);
		}
    	
    	String ORDERBY = String.format(" ORDER BY %s ASC", fieldNombre);
    	
    	String consultaFinal = SELECT + WHERE + ORDERBY;
    	
    	Milog.d(consultaFinal);
    	
    	Cursor c = DBManager.consultar(consultaFinal, app);
    	ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);
    	if (resultSet != null) {
    		// Row indices follow the SELECT column order, so changing the SELECT means updating
    		// these reads.
    		for (ArrayList<String> row : resultSet) {
    			String id = row.get(0);
				String nombre = row.get(1);
				String descripcion = row.get(2);
				String id_zona = row.get(3);
				
				Espacio espacio = new Espacio();
				espacio.id = id;
				espacio.nombre = Util.cleanText(nombre);
				espacio.descripcion = Util.cleanText(descripcion);
				espacio.idZona = id_zona;
				
				arrayDevolver.add(espacio);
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
		// The write order must match the read order in createFromParcel.
		dest.writeString(id);
		dest.writeString(nombre);
		dest.writeString(descripcion);
		dest.writeString(idZona);
	}

	public static final Parcelable.Creator<Espacio> CREATOR = new Parcelable.Creator<Espacio>() {
			public Espacio createFromParcel(Parcel in) {
			  Espacio espacio = new Espacio();
			  espacio.id = in.readString();
			  espacio.nombre = in.readString();
			  espacio.descripcion = in.readString();
			  espacio.idZona = in.readString();
			  
			  return espacio;
			}
	
			public Espacio[] newArray(int size) {
			  return new Espacio[size];
		}
	};
}
