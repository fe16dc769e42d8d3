/*
 * Lists a set of Espacio entries under a header, building the rows in code instead of in the
 * layout. onCreateView inflates and keeps the root. onActivityCreated reads the parcelable list
 * from the arguments, finds the header and the container llRaiz, sets the header typeface and then
 * appends a name row and a description row for each entry.
 */
package com.cymeria.seo.mod_itinerarios;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.model.Espacio;

import java.util.ArrayList;

public class FichaZonaMasInfoFragment4 extends Fragment {

	/**
	 * The value is a parcelable ArrayList of Espacio; without it only the header is shown.
	 */
	public static final String PARAM_KEY_ESPACIOS = "param_key_espacios";
	
	View fragmentView;
	
	TextView lblCabeceraGeneral;
	LinearLayout llRaiz;
	
	ArrayList<Espacio> espacios;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.mod_itinerarios__ficha_zona_mas_info_fragment_4, container, false);
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
		Bundle b = getArguments();
		
		if (b != null) {
			// getParcelableArrayList returns null when the key is absent, and rellenarCampos then
			// adds nothing.
			espacios = b.getParcelableArrayList(PARAM_KEY_ESPACIOS);
		}
		
		capturarControles();
		escucharEventos();
		inicializarForm();
		rellenarCampos();
	}
	
	private void capturarControles(){
		
		lblCabeceraGeneral = (TextView) fragmentView.findViewById(R.id.lblCabeceraGeneral);
		llRaiz = (LinearLayout) fragmentView.findViewById(R.id.llRaiz);
	}

	private void escucharEventos(){
		
	}

	private void inicializarForm() {

		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(getActivity());
		lblCabeceraGeneral.setTypeface(tfAntipasto);
	}

	/**
	 * Rows are appended in list order after whatever llRaiz already holds. Each entry adds two
	 * views, so three espacios give six new TextViews.
	 */
	private void rellenarCampos(){
		
            if (espacios != null){
                
            	// The typeface is fetched once outside the loop and shared by every row.
            	Typeface tf = Util.getTypefaceAncillaryRegular(getActivity());
            	
            	for (Espacio esp: espacios){
            		
            		//Nombre espacio
            		TextView lblNombre = new TextView(getActivity());
            		LayoutParams lblNombreLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            		// Padding given in dp is converted to pixels so the spacing scales with screen
            		// density. The name gets 5dp on every side.
            		lblNombre.setPadding(Util.dpToPx(5, getActivity()), Util.dpToPx(5, getActivity()), Util.dpToPx(5, getActivity()), Util.dpToPx(5, getActivity()));
            		lblNombre.setText(esp.nombre);
            		lblNombre.setBackgroundResource(R.color.color_naranja_mas_claro);
            		// COMPLEX_UNIT_SP makes the size follow the user's font scale. The name is
            		// 20sp and the description 15sp.
            		lblNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            		lblNombre.setTextColor(Color.BLACK);
            		lblNombre.setTypeface(tf);
            		llRaiz.addView(lblNombre, lblNombreLp);
            		
            		//Descripcion espacio
            		TextView lblDescripcion = new TextView(getActivity());
            		LayoutParams lblDescripcionLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            		// The description is indented 20dp left and right, against 5dp for the name,
            		// so it reads as nested under it.
            		lblDescripcion.setPadding(Util.dpToPx(20, getActivity()), Util.dpToPx(5, getActivity()), Util.dpToPx(20, getActivity()), Util.dpToPx(5, getActivity()));
            		lblDescripcion.setText(esp.descripcion);
            		lblDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            		lblDescripcion.setTextColor(Color.BLACK);
            		lblDescripcion.setTypeface(tf);
            		llRaiz.addView(lblDescripcion, lblDescripcionLp);
            	}
            }
	}
}
