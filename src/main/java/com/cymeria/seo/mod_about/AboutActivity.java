/*
 * Shows the About screen: a header whose left button closes it, the app name and the installed
 * version, all in the app's font. onCreate inflates the layout, then looks up the views, fills
 * them and wires the button, in that order, since the later steps use the fields the first one
 * sets. Closing always plays the pop animation.
 */
package com.cymeria.seo.mod_about;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;

/**
 * About screen: the app's name and the version read from its package.
 */
public class AboutActivity extends Activity {

	// Header
	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	ImageButton btnHeaderDerecha;

	TextView lblNombreApp;
	TextView lblVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mod_about__about);

		capturarControles();
		inicializarForm();
		escucharEventos();
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so every way of closing, the header button or the back key,
		// leaves with the same pop animation.
		overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
	}

	private void capturarControles() {
		btnHeaderIzquierda = (ImageButton)findViewById(R.id.btnHeaderIzquierda);
		lblHeaderTitulo = (TextView)findViewById(R.id.lblHeaderTitulo);
		btnHeaderDerecha = (ImageButton)findViewById(R.id.btnHeaderDerecha);
		lblNombreApp = (TextView)findViewById(R.id.lblNombreApp);
		lblVersion = (TextView)findViewById(R.id.lblVersion);
	}

	private void inicializarForm() {
		Typeface tf = Util.getTypefaceAncillaryRegular(this);
		lblHeaderTitulo.setTypeface(tf);
		lblNombreApp.setTypeface(tf);
		lblVersion.setTypeface(tf);

		lblHeaderTitulo.setText("Acerca de");
		// INVISIBLE (not GONE) keeps the title centred between the two header buttons
		btnHeaderDerecha.setVisibility(View.INVISIBLE);

		lblNombreApp.setText(getString(R.string.app_name));

		// La version se lee del paquete instalado
		try {
			// Flags 0 ask only for the basic package info, which carries versionName.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			lblVersion.setText("Versión " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Milog.d("No se pudo leer la version: " + e.toString());
			// The label is hidden rather than left with its layout text when the package info
			// can't be read.
			lblVersion.setVisibility(View.GONE);
		}
	}

	private void escucharEventos() {
		btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
