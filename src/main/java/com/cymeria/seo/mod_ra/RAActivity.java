package com.cymeria.seo.mod_ra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;
import com.wikitude.architect.ArchitectView;

/**
 * Augmented reality screen. It hosts the AR view, loads into it the world given by the extra
 * activityArchitectWorldUrl and hands the world the POIs of the extra json_poi_data_string
 * (a JSON array made by JSONPOIParser) through World.loadPoisFromJsonData.
 */
public class RAActivity extends Activity {

	// Header
	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	ImageButton btnHeaderDerecha;

	ArchitectView architectView;

	// Parametros
	String titulo;
	String architectWorldUrl;
	String jsonPoiDataString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mod_ra__ra);

		// Obtengo los parametros que me lleguen por Intent
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titulo = bundle.getString("activityTitle");
			architectWorldUrl = bundle.getString("activityArchitectWorldUrl");
			jsonPoiDataString = bundle.getString("json_poi_data_string");
		}

		capturarControles();
		inicializarForm();
		escucharEventos();

		architectView.onCreate();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		architectView.onPostCreate();

		// Cargo el mundo y le paso los POIs
		if (architectWorldUrl != null) {
			architectView.load(architectWorldUrl);
			if (jsonPoiDataString != null) {
				architectView.callJavascript("World.loadPoisFromJsonData(" + jsonPoiDataString + ")");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		architectView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		architectView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		architectView.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
	}

	private void capturarControles() {
		btnHeaderIzquierda = (ImageButton)findViewById(R.id.btnHeaderIzquierda);
		lblHeaderTitulo = (TextView)findViewById(R.id.lblHeaderTitulo);
		btnHeaderDerecha = (ImageButton)findViewById(R.id.btnHeaderDerecha);
		architectView = (ArchitectView)findViewById(R.id.architectView);
	}

	private void inicializarForm() {
		lblHeaderTitulo.setTypeface(Util.getTypefaceAncillaryRegular(this));
		if (titulo != null) {
			lblHeaderTitulo.setText(titulo);
		}
		// INVISIBLE (not GONE) keeps the title centred between the two header buttons
		btnHeaderDerecha.setVisibility(View.INVISIBLE);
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
