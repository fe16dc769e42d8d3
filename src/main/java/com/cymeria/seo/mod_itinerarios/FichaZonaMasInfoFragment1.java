/*
 * Shows the first tab of a zone's extra information: location, main formations, protection figures
 * and presentation, each received as a String argument. onCreateView inflates the layout and keeps
 * the root view. onActivityCreated reads the arguments, finds the labels, applies the font and
 * fills each label. Each text is rendered as HTML, or as "Dato no disponible" when it is null or
 * empty.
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

public class FichaZonaMasInfoFragment1 extends Fragment {
	/**
	 * Argument keys; the activity fills them from the matching Zona fields.
	 */
	public static final String PARAM_KEY_LOCALIZACION 				= "param_key_localizacion";
	public static final String PARAM_KEY_FORMACIONES_PRINCIPALES 	= "param_key_formaciones_principales";
	public static final String PARAM_KEY_FIGURAS_DE_PROTECCION 		= "param_key_figuras_de_proteccion";
	public static final String PARAM_KEY_PRESENTACION 				= "param_key_presentacion";
	
	/**
	 * Kept from onCreateView so that capturarControles, which runs later from onActivityCreated,
	 * can look up the labels in it.
	 */
	View fragmentView;
	  
	TextView lblCabeceraGeneral, 
			 lblCabeceraLocalizacion, lblLocalizacion,
			 lblCabeceraFormacionesPrincipales, lblFormacionesPrincipales,
			 lblCabeceraFigurasDeProteccion, lblFigurasDeProteccion,
			 lblCabeceraPresentacion, lblPresentacion;
	
	String localizacion,
		   formacionesPrincipales,
		   figurasDeProteccion,
		   presentacion;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.fragmentView = inflater.inflate(R.layout.mod_itinerarios__ficha_zona_mas_info_fragment_1, container, false);
		return this.fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//obtengo el bundle con los datos pasados
		Bundle args = this.getArguments();
		
		// Without arguments, all four strings stay null and every label shows the placeholder.
		if (args != null){
			this.localizacion = args.getString(PARAM_KEY_LOCALIZACION);
			this.formacionesPrincipales = args.getString(PARAM_KEY_FORMACIONES_PRINCIPALES);
			this.figurasDeProteccion = args.getString(PARAM_KEY_FIGURAS_DE_PROTECCION);
			this.presentacion = args.getString(PARAM_KEY_PRESENTACION);
		}
		
		// The arguments are read first because rellenarCampos uses them, and the labels must be
		// found before inicializarForm sets their font.
		this.capturarControles();
		this.escucharEventos();
		this.inicializarForm();
		this.rellenarCampos();
	}
	 
	private void capturarControles() {
		this.lblCabeceraGeneral 					= ((TextView)this.fragmentView.findViewById(R.id.lblCabeceraGeneral));
		
		this.lblCabeceraLocalizacion 				= ((TextView)this.fragmentView.findViewById(R.id.lblCabeceraLocalizacion));
		this.lblLocalizacion						= ((TextView)this.fragmentView.findViewById(R.id.lblLocalizacion));
		
		this.lblCabeceraFormacionesPrincipales 		= ((TextView)this.fragmentView.findViewById(R.id.lblCabeceraFormacionesPrincipales));
		this.lblFormacionesPrincipales 				= ((TextView)this.fragmentView.findViewById(R.id.lblFormacionesPrincipales));
		
		this.lblCabeceraFigurasDeProteccion 		= ((TextView)this.fragmentView.findViewById(R.id.lblCabeceraFigurasDeProteccion));
		this.lblFigurasDeProteccion 				= ((TextView)this.fragmentView.findViewById(R.id.lblFigurasDeProteccion));
		
		this.lblCabeceraPresentacion 				= ((TextView)this.fragmentView.findViewById(R.id.lblCabeceraPresentacion));
		this.lblPresentacion 						= ((TextView)this.fragmentView.findViewById(R.id.lblPresentacion));
	}
	
	private void escucharEventos() {}
	
	private void inicializarForm() {
		//seteo de fuentes
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this.getActivity());
		
		this.lblCabeceraGeneral.setTypeface(tfAntipasto);
		
		this.lblCabeceraLocalizacion.setTypeface(tfAntipasto);
		this.lblLocalizacion.setTypeface(tfAntipasto);
		
		this.lblCabeceraFormacionesPrincipales.setTypeface(tfAntipasto);
		this.lblFormacionesPrincipales.setTypeface(tfAntipasto);
		
		this.lblCabeceraFormacionesPrincipales.setTypeface(tfAntipasto);
		this.lblFormacionesPrincipales.setTypeface(tfAntipasto);
		
		this.lblCabeceraFigurasDeProteccion.setTypeface(tfAntipasto);
		this.lblFigurasDeProteccion.setTypeface(tfAntipasto);
		
		this.lblCabeceraPresentacion.setTypeface(tfAntipasto);
		this.lblPresentacion.setTypeface(tfAntipasto);
		
	}
	
	private void rellenarCampos() {	
				
		// For example, null or "" shows "Dato no disponible", while "<b>Norte</b>" is parsed by
		// Html.fromHtml into bold styled text kept as a Spannable buffer.
		if((localizacion == null) || (localizacion.equals(""))){
			this.lblLocalizacion.setText("Dato no disponible");
		} else {
			this.lblLocalizacion.setText(Html.fromHtml(localizacion), BufferType.SPANNABLE);
		}
		
		if((formacionesPrincipales == null) || (formacionesPrincipales.equals(""))){
			this.lblFormacionesPrincipales.setText("Dato no disponible");
		} else {
			this.lblFormacionesPrincipales.setText(Html.fromHtml(formacionesPrincipales), BufferType.SPANNABLE);
		}
		
		if((figurasDeProteccion == null) || (figurasDeProteccion.equals(""))){
			this.lblFigurasDeProteccion.setText("Dato no disponible");
		} else {
			this.lblFigurasDeProteccion.setText(Html.fromHtml(figurasDeProteccion), BufferType.SPANNABLE);
		}
		
		if((presentacion == null) || (presentacion.equals(""))){
			this.lblPresentacion.setText("Dato no disponible");
		} else {
			this.lblPresentacion.setText(Html.fromHtml(presentacion), BufferType.SPANNABLE);
		}
		
	}
	
}
