/*
 * Runs the expansion file request once, on open. If the files are already on the device the screen
 * closes at once; otherwise it inflates its layout, fills the controls, asks Google Play for the
 * file named after the first XAPK entry and shows the answer. mostrarRespuesta then hides the
 * progress bar and shows the back button whatever the answer, so the user can always leave. The
 * header's left button and that button both close with the pop animation.
 */
package com.cymeria.seo.mod_global.xapk;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.PlayStoreRequest;

/**
 * Pide a Google Play el expansion file main cuando no esta en el dispositivo y muestra la respuesta.
 * Sin el, la aplicacion toma imagenes, cantos y videos de sus URLs.
 */
public class XAPKDownloaderActivity extends Activity {

	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	ImageButton btnHeaderDerecha;
	TextView lblEstado;
	ProgressBar progressBar;
	Button btnVolver;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Si los expansion files ya estan no hay nada que descargar
		if (XAPK.expansionFilesDelivered(this)) {
			finish();
			// Returns before setContentView, so no control lookup runs while there is no layout.
			return;
		}

		setContentView(R.layout.mod_global__xapk_downloader);
		capturarControles();
		inicializarForm();
		escucharEventos();

		XAPK.XAPKFile xf = XAPK.xAPKS[0];
		// The expected file name is built from that entry's main flag and version.
		String nombreFichero = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
		Milog.d("Solicitando a Google Play: " + nombreFichero);
		// Runs after the controls are set up, because mostrarRespuesta writes to them.
		mostrarRespuesta(PlayStoreRequest.askForFile(this, nombreFichero));
	}

	@Override
	public void finish(){
		super.finish();
		//Animación para cerrar esta activity
		overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
	}

	private void capturarControles(){
		btnHeaderIzquierda = (ImageButton)findViewById(R.id.btnHeaderIzquierda);
		lblHeaderTitulo = (TextView)findViewById(R.id.lblHeaderTitulo);
		btnHeaderDerecha = (ImageButton)findViewById(R.id.btnHeaderDerecha);
		lblEstado = (TextView)findViewById(R.id.lblEstado);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		btnVolver = (Button)findViewById(R.id.btnVolver);
	}

	private void inicializarForm(){
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		lblHeaderTitulo.setTypeface(tfAntipasto);
		lblEstado.setTypeface(tfAntipasto);
		btnVolver.setTypeface(tfAntipasto);
		lblHeaderTitulo.setText("Descarga de contenidos");
		btnHeaderDerecha.setVisibility(View.GONE);
	}

	private void escucharEventos(){
		// Volver a la aplicación
		btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void mostrarRespuesta(int respuesta){
		// Only this answer changes lblEstado; for any other answer the label keeps the text it
		// already has.
		if (respuesta == PlayStoreRequest.REFUSED_NOT_AUTHORISED)
			lblEstado.setText("No se pudo descargar el fichero de expansión: Google Play no ha autorizado la descarga. "
					+ "Las imágenes, cantos y vídeos se tomarán de internet.");
		progressBar.setVisibility(View.GONE);
		btnVolver.setVisibility(View.VISIBLE);
	}
}
