package com.cymeria.seo.mod_guia_aves;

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

/**
 * Fourth page of the sheet, with a single text read from the arguments Bundle under
 * PARAM_KEY_AMENAZAS_Y_CONSERVACION.
 */
public class FichaAveFragment4 extends Fragment
{
    // KEYS PARA ACCEDER A PROPIEDADES DE ESTA CLASE
    public static final String PARAM_KEY_AMENAZAS_Y_CONSERVACION = "param_key_amenazas_y_conservacion";

    // INTERFAZ GRAFICA
        // VISTA
        View fragmentView;

        // CONTROLES
            // CABECERA GENERAL
            TextView lblCabeceraGeneral;

            // CABEZERA AMENAZAS Y CONSERVACION
            TextView lblAmenazasYConservacion;

    // CONTEXTO
            /*
             * El contexto lo obtendremos a partir de la propiedad getActivity(), ya que el objeto Context derivara de Activity al
             * implementarse este dentro de un contenedor Activity
             */

    String amenazasYConservacion;

    /**
     * fragmentView is assigned here, before onActivityCreated; both lookups search inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflado del layout del fragment
        fragmentView = inflater.inflate(R.layout.mod_guia_aves__ficha_ave_fragment_4, container, false);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Controls must be looked up before inicializarForm and rellenarCampos use them.
        super.onActivityCreated(savedInstanceState);

        // Obtencion de los parametros recibidos desde la Activity que contiene a este Fragment,
        // y asignacion de estos a los atributos.
        Bundle b = this.getArguments();
        // Without arguments the text stays null and the placeholder is shown.
        if (b != null)
        {
            amenazasYConservacion = b.getString(PARAM_KEY_AMENAZAS_Y_CONSERVACION);
        }

        // CAPTURA DE CONTROLES
        capturarControles();

        // REGISTRO DE EVENTOS
        escucharEventos();

        // INICIALIZACION DEL FORM
        inicializarForm();

        // RELLENADO DE CAMPOS
        rellenarCampos();
    }

    /**
     * Captura los controles de la interfaz grafica, asociando cada variable de control con la
     * correspondiente vista.
     */
    private void capturarControles()
    {
        // CABECERA GENERAL
        lblCabeceraGeneral = (TextView)fragmentView.findViewById(R.id.lblCabeceraGeneral);

        // CABECERA AMENAZAS Y CONSERVACION
        lblAmenazasYConservacion = (TextView)fragmentView.findViewById(R.id.lblAmenazasYConservacion);
    }

    /**
     * Define el comportamiento de los eventos que seran escuchados en el curso de este Fragment
     */
    private void escucharEventos()
    {

    }

    /**
     * Aplica los valores por defecto sobre los controles contenidos en la interfaz grafica
     */
    private void inicializarForm()
    {
        // Obtencion de la tipografia que se aplicara a los controles incluidos en la interfaz grafica
        Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(getActivity());

        // Aplicacion de la tipografia a los controles incluidos en la interfaz grafica
        lblCabeceraGeneral.setTypeface(tfAntipasto);
        // Both ids must exist in mod_guia_aves__ficha_ave_fragment_4, or these calls throw on a
        // null field.
        lblAmenazasYConservacion.setTypeface(tfAntipasto);
    }

    /**
     * Rellena los campos de la interfaz grafica con los valores correspondientes
     */
    private void rellenarCampos()
    {
        // Null and the empty string both show the placeholder; any other value is parsed as HTML.
        if (amenazasYConservacion != null && !amenazasYConservacion.equals(""))
            lblAmenazasYConservacion.setText(Html.fromHtml(amenazasYConservacion), TextView.BufferType.SPANNABLE);
        else
            lblAmenazasYConservacion.setText("Dato no disponible");
    }

}
