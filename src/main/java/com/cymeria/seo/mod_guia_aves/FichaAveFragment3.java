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
 * Third page of the sheet. The string value of PARAM_KEY_HABITAT does not follow the pattern of
 * its name, so callers must pass the constant, not a spelled-out key.
 */
public class FichaAveFragment3 extends Fragment
{
    // KEYS PARA ACCEDER A PROPIEDADES DE ESTA CLASE
        public static final String PARAM_KEY_HABITAT = "param_key_en_habitat";
        public static final String PARAM_KEY_ALIMENTACION = "param_key_alimentacion";
        public static final String PARAM_KEY_REPRODUCCION = "param_key_reproduccion";

    // INTERFAZ GRAFICA
        // VISTA
        View fragmentView;

        // CONTROLES
            // CABECERA GENERAL
            TextView lblCabeceraGeneral;

            // CABECERA HABITAT
            TextView lblCabeceraHabitat;
            TextView lblHabitat;

            // CABECERA ALIMENTACION
            TextView lblCabeceraAlimentacion;
            TextView lblAlimentacion;

            // CABECERA REPRODUCCION
            TextView lblCabeceraReproduccion;
            TextView lblReproduccion;


    // CONTEXTO
            /*
             * El contexto lo obtendremos a partir de la propiedad getActivity(), ya que el objeto Context derivara de Activity al
             * implementarse este dentro de un contenedor Activity
             */

    String habitat;
    String alimentacion;
    String reproduccion;

    /**
     * fragmentView is assigned here, before onActivityCreated; every later lookup searches inside
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflado del layout del fragment
        fragmentView = inflater.inflate(R.layout.mod_guia_aves__ficha_ave_fragment_3, container, false);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Controls must be looked up before inicializarForm and rellenarCampos, which dereference
        // them.
        super.onActivityCreated(savedInstanceState);

        // Obtencion de los parametros recibidos desde la Activity que contiene a este Fragment,
        // y asignacion de estos a los atributos.
        Bundle b = this.getArguments();
        // Without arguments all three texts stay null and each shows the placeholder.
        if (b != null)
        {
            habitat = b.getString(PARAM_KEY_HABITAT);
            alimentacion = b.getString(PARAM_KEY_ALIMENTACION);
            reproduccion = b.getString(PARAM_KEY_REPRODUCCION);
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

        // CABECERA HABITAT
        lblCabeceraHabitat = (TextView)fragmentView.findViewById(R.id.lblCabeceraHabitat);
        // Every id must exist in mod_guia_aves__ficha_ave_fragment_3; a missing one leaves its
        // field null and the typeface step throws.
        lblHabitat = (TextView)fragmentView.findViewById(R.id.lblHabitat);

        // CABECERA ALIMENTACION
        lblCabeceraAlimentacion = (TextView)fragmentView.findViewById(R.id.lblCabeceraAlimentacion);
        lblAlimentacion = (TextView)fragmentView.findViewById(R.id.lblAlimentacion);

        // CABECERA REPRODUCCION
        lblCabeceraReproduccion = (TextView)fragmentView.findViewById(R.id.lblCabeceraReproduccion);
        lblReproduccion = (TextView)fragmentView.findViewById(R.id.lblReproduccion);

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
        lblCabeceraHabitat.setTypeface(tfAntipasto);
        lblHabitat.setTypeface(tfAntipasto);
        lblCabeceraAlimentacion.setTypeface(tfAntipasto);
        lblAlimentacion.setTypeface(tfAntipasto);
        lblCabeceraReproduccion.setTypeface(tfAntipasto);
        lblReproduccion.setTypeface(tfAntipasto);

    }

    /**
     * Rellena los campos de la interfaz grafica con los valores correspondientes
     */
    private void rellenarCampos()
    {
        // Null and the empty string both fall back to the placeholder; other values are parsed as
        // HTML.
        if (habitat != null && !habitat.equals(""))
            lblHabitat.setText(Html.fromHtml(habitat), TextView.BufferType.SPANNABLE);
        else
            lblHabitat.setText("Dato no disponible");

        if (alimentacion != null && !alimentacion.equals(""))
            lblAlimentacion.setText(Html.fromHtml(alimentacion), TextView.BufferType.SPANNABLE);
        else
            lblAlimentacion.setText("Dato no disponible");

        if (reproduccion != null && !reproduccion.equals(""))
            lblReproduccion.setText(Html.fromHtml(reproduccion), TextView.BufferType.SPANNABLE);
        else
            lblReproduccion.setText("Dato no disponible");
    }
}
