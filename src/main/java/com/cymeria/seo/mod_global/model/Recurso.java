/*
 * Loads media and link resources attached to a post from the local recursos table and passes them
 * between components as Parcelables. getListaRecursosAve and getListaRecursosZona build the same
 * query and both filter on id_post, so a bird id and a zone id are matched against the same
 * column. Each row's seven columns are mapped by position into fields, and tipo holds one of the
 * TIPO_ codes as a string. resId is never filled by the queries but is carried through the parcel.
 */
package com.cymeria.seo.mod_global.model;

import android.app.Application;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.data_access.DBManager;

import java.util.ArrayList;

public class Recurso implements Parcelable {
	public String idRecurso;
	public String idPost;
	public String titulo;
	public String descripcion;
	public String tipo;
	public String nombreFichero;
	public String url;
	/**
	 * Not read from the database, so it stays 0 unless a caller assigns it; written last in the
	 * parcel.
	 */
	public int resId;
	
	/**
	 * With single-digit codes, ORDER BY tipo lists photos first and web links last whether the
	 * column holds text or numbers.
	 */
	public final static String TIPO_FOTO = "1";
	public final static String TIPO_FOTO_DESTACADA = "2";
	public final static String TIPO_DIBUJO = "3";
	public final static String TIPO_MAPA = "4";
	public final static String TIPO_CANTO = "5";
	public final static String TIPO_VIDEO = "6";
	public final static String TIPO_ENLACE_WEB = "7";
	
	public static ArrayList<Recurso> getListaRecursosAve(Application application, String idAve) {
		MainApp app = (MainApp)application;
    	ArrayList<Recurso> arrayDevolver = new ArrayList<Recurso>();
    	
    	String fieldIdRecurso = "r.id_recurso";
    	String fieldIdPost = "r.id_post";
    	String fieldTitulo = "r.titulo";
    	String fieldDescripcion = "r.descripcion";
    	String fieldTipo = "r.tipo";
    	String fieldNombreFichero = "r.nombre_fichero";
    	String fieldUrl = "r.url";
    	
    	
    	String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s, %s, %s, %s"
    			+ " FROM recursos r"
    			,fieldIdRecurso, fieldIdPost, fieldTitulo, fieldDescripcion, fieldTipo, fieldNombreFichero, fieldUrl);
    	
    	// Unlike the zone filters in Espacio and Poi there is no empty check: a null idAve formats
    	// as the text null, and r.id_post = null matches no rows, so the list comes back empty.
    	String WHERE = String.format(" WHERE (%s = %s)" , fieldIdPost, idAve);

    	
    	// orden is used only for sorting and is not selected; within each tipo rows come in
    	// ascending orden.
    	String ORDERBY =  " ORDER BY tipo, orden ASC";
    	
    	String consultaFinal = SELECT + WHERE + ORDERBY;
    	
    	Milog.d(consultaFinal);
    	
    	Cursor c = DBManager.consultar(consultaFinal, app);
    	ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);
    	if (resultSet != null) {
    		// Indices follow the SELECT column order; changing one requires changing the other.
    		for (ArrayList<String> row : resultSet) {
    			String idRecurso = row.get(0);
    			String idPost = row.get(1);
    			String titulo = row.get(2);
    			String descripcion = row.get(3);
    			String tipo = row.get(4);
    			String nombreFichero = row.get(5);
    			String url = row.get(6);
				
    			Recurso rec = new Recurso();
				rec.idRecurso = idRecurso;
				rec.idPost = idPost;
				rec.titulo = titulo;
				rec.descripcion = descripcion;
				rec.tipo = tipo;
				rec.nombreFichero = nombreFichero;
				rec.url = url;

				
				arrayDevolver.add(rec);
			}
		}
    	
		return arrayDevolver;
	}
	
	public static ArrayList<Recurso> getListaRecursosZona(Application application, String idZona) {
		MainApp app = (MainApp)application;
    	ArrayList<Recurso> arrayDevolver = new ArrayList<Recurso>();
    	
    	String fieldIdRecurso = "r.id_recurso";
    	String fieldIdPost = "r.id_post";
    	String fieldTitulo = "r.titulo";
    	String fieldDescripcion = "r.descripcion";
    	String fieldTipo = "r.tipo";
    	String fieldNombreFichero = "r.nombre_fichero";
    	String fieldUrl = "r.url";

    	
    	
    	
    	String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s, %s, %s, %s"
    			+ " FROM recursos r"
    			,fieldIdRecurso, fieldIdPost, fieldTitulo, fieldDescripcion, fieldTipo, fieldNombreFichero, fieldUrl);
    	
    	// The zone id is compared against id_post, the same column the bird query uses, and is
    	// inserted unquoted.
    	String WHERE = String.format(" WHERE (%s = %s)" , fieldIdPost, idZona);

    	String ORDERBY =  " ORDER BY tipo, orden ASC";
    	
    	String consultaFinal = SELECT + WHERE + ORDERBY;
    	
    	Milog.d(consultaFinal);
    	
    	Cursor c = DBManager.consultar(consultaFinal, app);
    	ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);
    	if (resultSet != null) {
    		// Same positional mapping as in getListaRecursosAve.
    		for (ArrayList<String> row : resultSet) {
    			String idRecurso = row.get(0);
    			String idPost = row.get(1);
    			String titulo = row.get(2);
    			String descripcion = row.get(3);
    			String tipo = row.get(4);
    			String nombreFichero = row.get(5);
    			String url = row.get(6);
				
    			Recurso rec = new Recurso();
				rec.idRecurso = idRecurso;
				rec.idPost = idPost;
				rec.titulo = titulo;
				rec.descripcion = descripcion;
				rec.tipo = tipo;
				rec.nombreFichero = nombreFichero;
				rec.url = url;

				
				arrayDevolver.add(rec);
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
		// The write order must match createFromParcel, including the trailing resId int.
		dest.writeString(idRecurso);
		dest.writeString(idPost);
		dest.writeString(titulo);
		dest.writeString(descripcion);
		dest.writeString(tipo);
		dest.writeString(nombreFichero);
		dest.writeString(url);
		dest.writeInt(resId);
	}

	public static final Parcelable.Creator<Recurso> CREATOR = new Parcelable.Creator<Recurso>() {
			public Recurso createFromParcel(Parcel in) {
			  Recurso recurso = new Recurso();
			  recurso.idRecurso = in.readString();
			  recurso.idPost = in.readString();
			  recurso.titulo = in.readString();
			  recurso.descripcion = in.readString();
			  recurso.tipo = in.readString();
			  recurso.nombreFichero = in.readString();
			  recurso.url = in.readString();
			  recurso.resId = in.readInt();
			  
			  return recurso;
			}
	
			public Recurso[] newArray(int size) {
			  return new Recurso[size];
		}
	};
}
