/*
 * Loads terms of the taxonomies named by the TAX_ constants from the local database. Every lookup
 * goes through getListaTerms, which builds a filtered SQL query over terms joined to terms_aves
 * and maps the rows, sorted by name, to Term objects. cargarListaFamilias runs the family search
 * on an AsyncTask and reports through the static termsInterface listener. checkIfTextIsOnAnyTerm
 * is an in-memory name match over a list already loaded.
 */
package com.cymeria.seo.mod_global.model;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.data_access.DBManager;

import java.util.ArrayList;

public class Term {
	
	/**
	 * Values of the t.tax column; getListaTerms wraps them in single quotes in the WHERE clause.
	 */
	public static final String TAX_FAMILIAS_AVES = "familiasAves";
	public static final String TAX_PRESENCIAS_AVES = "catsAves";
	public static final String TAX_MESES_AVES = "mesesAves";
	
	public String tid;
	public String tax;
	public String nombre;
	
	/**
	 * Shared static listener, read when the task ends; if it is null the result is dropped.
	 */
	public static ITerms termsInterface;
	public interface ITerms {
		public abstract void seCargoListaTerms(ArrayList<Term> arrayListTerm);
		public abstract void errorAlCargarListaTerms(String txtError);
	}
	
	/**
	 * txtBuscar filters family names by substring; null or empty lists every family.
	 */
	public static void cargarListaFamilias(final Application application, final String txtBuscar) {

		new AsyncTask<Integer, Float, Integer>() {
			
			//Se crea un array que más tarde devolveremos rellenado
			ArrayList<Term> arrayDevolver = new ArrayList<Term>();
			String error;

			protected Integer doInBackground(Integer... arg0) {
				// The exception is caught so a callback still fires: the error one.
				try {
					arrayDevolver = Term.getTodasFamilias(application, txtBuscar);
				} catch (Exception ex) {
					Milog.d("Excepcion al en asyncTask: " + ex.toString());
					error = ex.toString();
				}
				return 0;
			}

			protected void onPostExecute(Integer bytes) {
				if (Term.termsInterface != null) {
					if (error != null) Term.termsInterface.errorAlCargarListaTerms(error);
					else Term.termsInterface.seCargoListaTerms(arrayDevolver);
				}
			}
		}.execute(1);
	}
	
	public static ArrayList<Term> getListaPresenciasAve(Application application, String idAve) {
		return getListaTerms(application, TAX_PRESENCIAS_AVES, null, idAve);
	}
	
	public static ArrayList<Term> getListaMesesAve(Application application, String idAve) {
		return getListaTerms(application, TAX_MESES_AVES, null, idAve);
	}
	
	/**
	 * Returns the first family in name order, or null when the ave has none.
	 */
	public static Term getFamiliaAve(Application application, String idAve) {
		//Inicializamos el objeto del método a devolver
		Term familiaAve = null;
		ArrayList<Term> listaFamilias = getListaTerms(application, TAX_FAMILIAS_AVES, null, idAve);
		if (listaFamilias != null && listaFamilias.size() > 0) familiaAve = listaFamilias.get(0);
		return familiaAve;
	}
	
	private static ArrayList<Term> getTodasFamilias(Application application, String txtBuscar) {
		// idAve is null so no terms_aves filter is applied; DISTINCT then merges the repeats a
		// family gets from being joined to many aves.
		return getListaTerms(application, TAX_FAMILIAS_AVES, txtBuscar, null);
	}
	
	/**
	 * Each non-null, non-empty argument adds one AND condition to the always-true WHERE (1 = 1);
	 * with all three null the query returns every term of every taxonomy.
	 */
	private static ArrayList<Term> getListaTerms(Application application, String taxFind, String txtFind, String idAve) {
		MainApp app = (MainApp)application;
		//Array que devolveremos rellenado
		ArrayList<Term> arrayDevolver = new ArrayList<Term>();
		
		String fieldId = "t.tid";
		String fieldTax = "t.tax";
		String fieldNombre = "t.nombre";
		String fieldIdAve = "ta.id_ave";
		
		// Only term columns are selected, so DISTINCT collapses the one-row-per-linked-ave
		// duplicates that the LEFT OUTER JOIN produces.
		String SELECT = String.format("SELECT DISTINCT %s, %s, %s FROM terms t LEFT OUTER JOIN terms_aves ta ON t.tid = ta.tid", 
				fieldId, fieldTax, fieldNombre);
		String WHERE = " WHERE (1 = 1)";
		String ORDERBY;
		
		if (taxFind != null && !taxFind.equals("")) {
			WHERE += String.format(" AND (%s = '%s')", fieldTax, taxFind);
		}
		
		if (idAve != null && !idAve.equals("")) {
			WHERE += String.format(" AND (%s = %s)", fieldIdAve, idAve);
		}
		
		if (txtFind != null && !txtFind.equals("")) {
			//Se escapan las comillas simples del texto a buscar
			WHERE += String.format(" AND (%s LIKE '%%%s%%')", fieldNombre, txtFind.replace("'", "''"));
		}
		
		ORDERBY = String.format(" ORDER BY %s ASC", 
				fieldNombre);
		
		String consultaFinal = SELECT + WHERE + ORDERBY;
		Milog.d(consultaFinal);
		
		//Consultamos
		Cursor c = DBManager.consultar(consultaFinal, app);
		ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);
		if (resultSet != null) {
			for (ArrayList<String> row: resultSet) {
				//Obtenemos los datos del term
				String tid = row.get(0);
				String tax = row.get(1);
				String nombre = row.get(2);
				
				//Se crea el term
				Term term = new Term();
				term.tid = tid;
				term.tax = tax;
				term.nombre = nombre;
				
				arrayDevolver.add(term);
			}
		}
		
		return arrayDevolver;
	}
	
	/**
	 * Case-insensitive substring test that returns true as soon as one term name contains
	 * txtBuscar, e.g. "arz" matches "Garzas"; null or empty text, a null list or no match gives
	 * false, and terms with a null name are skipped.
	 */
	public static boolean checkIfTextIsOnAnyTerm(String txtBuscar, ArrayList<Term> terms) {
		//Inicializamos el booleano (valor a devolver)
		boolean res = false;
		
		if (terms == null || txtBuscar == null || txtBuscar.equals("")) return res;
		
		for (Term term: terms) {
			
			if (term.nombre == null) continue;
			
			String nombreLowerCase = term.nombre.toLowerCase();
			String txtBuscarLowerCase = txtBuscar.toLowerCase();
			
			Log.d("Milog", "Nombre tax: " + nombreLowerCase + " Texto buscar: " + txtBuscarLowerCase);
			if (nombreLowerCase.contains(txtBuscarLowerCase)) {
				res = true;
				break;
			}
		}
		
		return res;
	}
}
