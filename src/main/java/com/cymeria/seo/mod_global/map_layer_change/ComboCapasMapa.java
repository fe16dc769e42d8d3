package com.cymeria.seo.mod_global.map_layer_change;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;

import java.util.ArrayList;

/**
 * Dialog to choose the maps' base layer: a single-choice list of CapaBase names with the current
 * one checked. A choice is kept in app.capaBaseSeleccionada, the dialog closes and the screen is
 * told through comboCapasMapaInterface, so it can swap its map's layer 0.
 */
public class ComboCapasMapa {

	public interface ComboCapasMapaInterface {
		void seCerroComboCapas();
	}

	public ComboCapasMapaInterface comboCapasMapaInterface;

	MainApp app;
	Activity activity;

	public ComboCapasMapa(Application application, Activity activity) {
		this.app = (MainApp) application;
		this.activity = activity;
	}

	public void show() {
		final ArrayList<CapaBase> capas = CapaBase.getCapasBase(activity);
		String[] nombres = new String[capas.size()];
		int seleccionada = -1;
		for (int i = 0; i < capas.size(); i++) {
			nombres[i] = capas.get(i).nombre;
			if (app.capaBaseSeleccionada != null && nombres[i].equals(app.capaBaseSeleccionada.nombre)) {
				seleccionada = i;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Tipo de mapa");
		builder.setSingleChoiceItems(nombres, seleccionada, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Milog.d("Capa base elegida: " + capas.get(which).nombre);
				app.capaBaseSeleccionada = capas.get(which);
				dialog.dismiss();
				comboCapasMapaInterface.seCerroComboCapas();
			}
		});
		builder.show();
	}
}
