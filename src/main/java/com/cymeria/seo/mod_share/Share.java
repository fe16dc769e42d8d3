package com.cymeria.seo.mod_share;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_global.model.Ave;
import com.cymeria.seo.mod_global.model.Ruta;
import com.cymeria.seo.mod_global.model.Zona;

/**
 * Shares a bird, a zone or a route as plain text through the apps the user picks in a chooser:
 * the name as subject, the name and the main text of its card (HTML stripped) as text.
 * Nothing happens when the object is null (e.g. not loaded yet).
 */
public class Share {

	public static void compartir(MainApp app, Activity activity, Ave ave) {
		if (ave != null) {
			lanzar(activity, ave.nombreComun, ave.introduccion);
		}
	}

	public static void compartir(MainApp app, Activity activity, Zona zona) {
		if (zona != null) {
			lanzar(activity, zona.nombre, zona.presentacion);
		}
	}

	public static void compartir(MainApp app, Activity activity, Ruta ruta) {
		if (ruta != null) {
			lanzar(activity, ruta.nombre, ruta.descripcion);
		}
	}

	private static void lanzar(Activity activity, String nombre, String textoHtml) {
		if (nombre == null) nombre = "";
		String texto = nombre;
		if (textoHtml != null && !textoHtml.equals("")) {
			texto = nombre + "\n\n" + Html.fromHtml(textoHtml).toString().trim();
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, nombre);
		intent.putExtra(Intent.EXTRA_TEXT, texto);
		activity.startActivity(Intent.createChooser(intent, "Compartir"));
	}
}
