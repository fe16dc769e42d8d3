/*
 * Shows a settings screen where the user picks which language's names to display, saved as an
 * integer under app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR in app.preferencias. onCreate must run
 * capturarControles first, because inicializarForm, escucharEventos and recargarForm all use the
 * views it looks up. getIndiceSel maps the stored value back to a position in the parallel arrays
 * ids and textos, and both the button label and the dialog's preselected row come from it. Picking
 * a row stores the matching id, relabels the button and closes the dialog.
 */
package com.cymeria.seo.mod_ajustes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;

public class AjustesActivity extends Activity {
		
	MainApp app;
	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	ImageButton btnHeaderDerecha;
	TextView lblCabeceraIdioma;
	TextView lblCabeceraIdiomaDetalle;
	Button btnSelecIdioma;
	
	/**
	 * Parallel to textos: ids[i] is the value stored for the choice labelled textos[i], so both
	 * arrays must keep the same length and order.
	 */
	int[] ids = {20,22,24,23,25};
	String[] textos = {"Nombre en castellano","Nombre en catalán","Nombre en euskera","Nombre en gallego","Nombre en inglés"};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mod_ajustes__ajustes);
		app = (MainApp)getApplication();
		capturarControles();
		inicializarForm();
		escucharEventos();
		recargarForm();
		
	}
	
	
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Every call to finish, including the one from btnHeaderIzquierda, also applies the pop enter
	 * and exit animations.
	 */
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
		lblCabeceraIdioma = (TextView)findViewById(R.id.lblCabeceraIdioma);
		lblCabeceraIdiomaDetalle = (TextView)findViewById(R.id.lblCabeceraIdiomaDetalle);
		btnSelecIdioma = (Button)findViewById(R.id.btnSelecIdioma);
	}
	
	private void escucharEventos(){
		// Volver al aplicación
		btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Selección del idioma
		btnSelecIdioma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder constructorCombo = new AlertDialog.Builder(AjustesActivity.this); 
				constructorCombo.setTitle("Selecciona el idioma");
				constructorCombo.setSingleChoiceItems(textos, getIndiceSel(), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int index) {
		        	    // index is the dialog row, so picking the second row stores ids[1], which
		        	    // is 22.
		        	    int idNuevoSel = ids[index];
		        	    SharedPreferences.Editor edit = app.preferencias.edit();
		        	    edit.putInt(app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR, idNuevoSel);
		        	    // The value is saved before recargarForm reads it back through
		        	    // getIndiceSel to relabel the button.
		        	    edit.commit();
		        	    
	        			recargarForm();
		        	    
		                dialog.dismiss();
		           }
		        });
				constructorCombo.show();  
			}
		});
	}
	
	private void inicializarForm(){
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		lblHeaderTitulo.setTypeface(tfAntipasto);
		lblCabeceraIdioma.setTypeface(tfAntipasto);
		lblCabeceraIdiomaDetalle.setTypeface(tfAntipasto);
		btnSelecIdioma.setTypeface(tfAntipasto);
	}
	
	private void recargarForm(){
		
	    int indiceSel = getIndiceSel();
	    // getIndiceSel only returns positions from 0 to ids.length - 1, so this lookup stays
	    // inside textos while both arrays have the same length.
	    String textoSel = textos[indiceSel];
	    btnSelecIdioma.setText(textoSel);
	}
	
	/**
	 * Searches ids linearly for the stored id. A missing key, which reads as 0, or any id not in
	 * ids falls back to index 0, the first entry. For example, a stored 24 gives index 2.
	 */
	private int getIndiceSel(){
		int indiceSel = 0;
		
		int idIdiomaSel = app.preferencias.getInt(app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR,0);
		
		int idIdiomaActual = 0;
		for (int i=0; i < ids.length; i++){
			idIdiomaActual = ids[i];
			if (idIdiomaActual == idIdiomaSel){
				indiceSel = i;
				break;
			}
		}
		
		return indiceSel;
	}
}
