/*
 * Shows four text sections (access, information centres, lodging and remarks) whose HTML strings
 * come from the fragment arguments. onCreateView inflates the layout and keeps its root.
 * onActivityCreated then copies the arguments into fields and runs the helpers in a fixed order:
 * find the labels, apply the shared typeface, fill the text. The order matters because the labels
 * exist only after lookup, and the lookup needs the root kept by onCreateView.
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

import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;

public class FichaZonaMasInfoFragment3 extends Fragment {

	/**
	 * The caller must put a string under each key; a missing key leaves that field null, and its
	 * label shows the fallback text.
	 */
	public static final String PARAM_KEY_ACCESOS = "param_key_interes_accesos";
	public static final String PARAM_KEY_CENTROS_DE_INFORMACION = "param_key_centros_de_informacion";
	public static final String PARAM_KEY_ALOJAMIENTO = "param_key_alojamiento";
	public static final String PARAM_KEY_OBSERVACIONES = "param_key_observaciones";	
	
	/**
	 * Root view kept from onCreateView so capturarControles can find the labels later; it is null
	 * until onCreateView has run.
	 */
	View fragmentView;
	
	TextView lblCabeceraGeneral;
	TextView lblCabeceraAccesos;
	TextView lblAccesos;
	TextView lblCabeceraCentrosDeInformacion;
	TextView lblCentrosDeInformacion;
	TextView lblCabeceraAlojamiento;
	TextView lblAlojamiento;
	TextView lblCabeceraObservaciones;
	TextView lblObservaciones;
	
	/**
	 * Raw HTML strings from the arguments; each is null when the bundle is missing or lacks its
	 * key.
	 */
	String accesos;
	String centrosDeInformacion;
	String alojamiento;
	String observaciones;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.mod_itinerarios__ficha_zona_mas_info_fragment_3, container, false);
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
		// Without arguments all four fields stay null, so every section shows "Dato no
		// disponible".
		Bundle b = getArguments();
		
		if (b != null) {
			accesos = b.getString(PARAM_KEY_ACCESOS);
			centrosDeInformacion = b.getString(PARAM_KEY_CENTROS_DE_INFORMACION);
			alojamiento = b.getString(PARAM_KEY_ALOJAMIENTO);
			observaciones = b.getString(PARAM_KEY_OBSERVACIONES);
		}
		
		// Labels must be captured first; the typeface and fill steps would otherwise dereference
		// null fields.
		capturarControles();
		escucharEventos();
		inicializarForm();
		rellenarCampos();
	}
	
	
	
	private void capturarControles(){
		
		// The header labels are looked up only so they receive the same typeface; only the four
		// body labels get text.
		lblCabeceraGeneral = (TextView) fragmentView.findViewById(R.id.lblCabeceraGeneral);
		lblCabeceraAccesos = (TextView) fragmentView.findViewById(R.id.lblCabeceraAccesos);
		lblAccesos = (TextView) fragmentView.findViewById(R.id.lblAccesos);
		lblCabeceraCentrosDeInformacion = (TextView) fragmentView.findViewById(R.id.lblCabeceraCentrosDeInformacion);
		lblCentrosDeInformacion = (TextView) fragmentView.findViewById(R.id.lblCentrosDeInformacion);
		lblCabeceraAlojamiento = (TextView) fragmentView.findViewById(R.id.lblCabeceraAlojamiento);
		lblAlojamiento = (TextView) fragmentView.findViewById(R.id.lblAlojamiento);
		lblCabeceraObservaciones = (TextView) fragmentView.findViewById(R.id.lblCabeceraObservaciones);
		lblObservaciones = (TextView) fragmentView.findViewById(R.id.lblObservaciones);
	}

	private void escucharEventos(){
		
	}

	private void inicializarForm() {

		// One typeface is fetched once and shared by all nine labels.
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(getActivity());
		lblCabeceraGeneral.setTypeface(tfAntipasto);
		lblCabeceraAccesos.setTypeface(tfAntipasto);
		lblAccesos.setTypeface(tfAntipasto);
		lblCabeceraCentrosDeInformacion.setTypeface(tfAntipasto);
		lblCentrosDeInformacion.setTypeface(tfAntipasto);
		lblCabeceraAlojamiento.setTypeface(tfAntipasto);
		lblAlojamiento.setTypeface(tfAntipasto);
		lblCabeceraObservaciones.setTypeface(tfAntipasto);
		lblObservaciones.setTypeface(tfAntipasto);
	}

	/**
	 * Each section follows the same rule: a non-empty string is parsed as HTML, while null or ""
	 * gives the fallback. For example, "<b>A-6</b>" shows a bold A-6, and "" shows "Dato no
	 * disponible".
	 */
	private void rellenarCampos(){

			//ACCESOS
			if (accesos != null && !accesos.equals("")){
				
				// The SPANNABLE buffer keeps the markup parsed by Html.fromHtml as styling spans
				// on the label.
				lblAccesos.setText(Html.fromHtml(accesos), TextView.BufferType.SPANNABLE);
			}
			else{
				
				lblAccesos.setText("Dato no disponible");
			}
			
			//CENTROS DE INFORMACION
			if (centrosDeInformacion != null && !centrosDeInformacion.equals("")){
				
				lblCentrosDeInformacion.setText(Html.fromHtml(centrosDeInformacion), TextView.BufferType.SPANNABLE);
			}
			else{
				
				lblCentrosDeInformacion.setText("Dato no disponible");
			}
			
			//ALOJAMIENTO
			if (alojamiento != null && !alojamiento.equals("")){
				
				lblAlojamiento.setText(Html.fromHtml(alojamiento), TextView.BufferType.SPANNABLE);
			}
			else{
				
				lblAlojamiento.setText("Dato no disponible");
			}
			
			//OBSERVACIONES
			if (observaciones != null && !observaciones.equals("")){
				
				lblObservaciones.setText(Html.fromHtml(observaciones), TextView.BufferType.SPANNABLE);
			}
			else{
				
				lblObservaciones.setText("Dato no disponible");
			}
			
	}
}
