/*
 * Shows the second tab of a zone's extra information, the ornithological-interest text received as
 * a String argument. It follows the same steps as the first tab: inflate, read the argument, find
 * the labels, set the font, then render the text as HTML or show "Dato no disponible" when it is
 * null or empty.
 */
package com.cymeria.seo.mod_itinerarios;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;

public class FichaZonaMasInfoFragment2 extends Fragment {
	/**
	 * Filled by the activity from the zone's interesOrnitologico field.
	 */
	public static final String PARAM_KEY_INTERES_ORNITOLOGICO 	= "param_key_interes_ornitologico";
	
	View fragmentView;
	  
	TextView lblCabeceraGeneral, 
			 lblInteresOrnitologico;
		
	String interesOrnitologico;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.fragmentView = inflater.inflate(R.layout.mod_itinerarios__ficha_zona_mas_info_fragment_2, container, false);
		return this.fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//obtengo el bundle con los datos pasados
		Bundle args = this.getArguments();
		
		// Without arguments, the field stays null and the placeholder is shown.
		if (args != null){
			this.interesOrnitologico = args.getString(PARAM_KEY_INTERES_ORNITOLOGICO);
		}
		
		this.capturarControles();
		this.escucharEventos();
		this.inicializarForm();
		this.rellenarCampos();
	}
	 
	private void capturarControles() {
		this.lblCabeceraGeneral 					= ((TextView)this.fragmentView.findViewById(R.id.lblCabeceraGeneral));		
		this.lblInteresOrnitologico					= ((TextView)this.fragmentView.findViewById(R.id.lblInteresOrnitologico));		
	}
	
	private void escucharEventos() {
				
	}
	
	private void inicializarForm() {
		//seteo de fuentes
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this.getActivity());		
		this.lblCabeceraGeneral.setTypeface(tfAntipasto);		
		this.lblInteresOrnitologico.setTypeface(tfAntipasto);		
	}
	
	private void rellenarCampos() {			
		// For example, null or "" gives "Dato no disponible"; any other text is parsed as HTML, so
		// tags in it become styled spans.
		if((interesOrnitologico == null) || (interesOrnitologico.equals(""))){
			this.lblInteresOrnitologico.setText("Dato no disponible");
		} else {
			this.lblInteresOrnitologico.setText(Html.fromHtml(interesOrnitologico), BufferType.SPANNABLE);
		}		
	}
	
}
