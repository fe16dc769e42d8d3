package com.cymeria.seo.mod_global.data_access;

import android.app.Application;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;

import java.util.ArrayList;

/**
 * Clase con métodos para acceder a la base de datos. Trabaja con la copia local de la base de 
 * datos guardada en el directorio de ficheros de la aplicación.
 */
public class DBManager{
	

	/**
	 * Método para ejecutar una consulta sobre la base de datos local
	 * @param consulta Sentencia SQL a ejecutar
	 * @param application Aplicación, usada para localizar el fichero de la base de datos
	 * @return Un Cursor con el resultado de la consulta
	 */
	public static Cursor consultar(String consulta, Application application){
		MainApp app = (MainApp)application;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			// Opened read-only on every call. It stays open while the cursor is read (rows past the
			// first window are fetched from it) and is closed with the cursor, or in finally when
			// the query fails.
			db = SQLiteDatabase.openDatabase(app.getFilesDir().getAbsolutePath()+"/"+app.NOMBRE_FICH_BBDD, null, SQLiteDatabase.OPEN_READONLY);
			final SQLiteDatabase dbCursor = db;
			c = new CursorWrapper(db.rawQuery(consulta,null)) {
				@Override
				public void close() {
					super.close();
					dbCursor.close();
				}
			};
			if (c != null) {
				// Moves to the first row only when rows exist, so an empty result returns a cursor
				// with no row selected.
				if (c.getCount() > 0){
					c.moveToFirst();
				}
			}
		} catch (SQLiteException ex) {
			// The error is only logged, so the caller gets null back.
			Milog.d("Error en metodo consultar(): " + ex.getMessage());
		} finally {
			if (db != null && c == null) {
				db.close();
			}
		}
		return c;
	}
	
	/**
	 * Método para pasar el cursor a un ArrayList
	 * @return En el ArrayList se cargan sublistas con cada fila. En caso de que el cursor sea null, devuelve null. 
	 * El cursor (y su base de datos) queda cerrado.
	 */
	public static ArrayList<ArrayList<String>> getArrayListFromCursor(Cursor c) {
		ArrayList<ArrayList<String>> rs = null;
		if (c != null) {
			rs = new ArrayList<ArrayList<String>>();
			// Rewinds first. An empty cursor gives an empty list, and every value is read as a
			// string.
			c.moveToFirst();
			while ( ! c.isAfterLast()) {
				ArrayList<String> row = new ArrayList<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
				    row.add(c.getString(i));
				}
				rs.add(row);
				c.moveToNext();
			}
			c.close();
		}		
		return rs;
	}
	
	
}
