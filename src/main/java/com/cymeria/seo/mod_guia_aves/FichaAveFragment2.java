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
 * Second page of the sheet. Its four texts arrive only through the arguments Bundle, under the
 * PARAM_KEY_ constants below, and unlike the first page it has no sections that get hidden.
 */
public class FichaAveFragment2 extends Fragment
{
    // KEYS PARA ACCEDER A PROPIEDADES DE ESTA CLASE
    public static final String PARAM_KEY_EN_EL_MUNDO = "param_key_en_el_mundo";
    public static final String PARAM_KEY_EN_ESPANA = "param_key_en_espana";
    public static final String PARAM_KEY_DESPLAZAMIENTOS_Y_MIGRACIONES = "param_key_desplazamientos_y_migraciones";
    public static final String PARAM_KEY_POBLACION = "param_key_poblacion";

    // INTERFAZ GRAFICA
        // VISTA
        View fragmentView;

        // CONTROLES
            // CABECERA GENERAL
            TextView lblCabeceraGeneral;

            // CABECERA EN EL MUNDO
            TextView lblCabeceraEnElMundo;
            TextView lblEnElMundo;

            // CABECERA EN ESPANA
            TextView lblCabeceraEnEspana;
            TextView lblEnEspana;

            // CABECERA DESPLAZAMIENTOS Y MIGRACIONES
            TextView lblCabeceraDesplazamientosYMigraciones;
            TextView lblDesplazamientosYMigraciones;

            // CABECERA POBLACION
            TextView lblCabeceraPoblacion;
            TextView lblPoblacion;

    // CONTEXTO
    /*
         * El contexto lo obtendremos a partir de la propiedad getActivity(), ya que el objeto Context derivara de Activity al
         * implementarse este dentro de un contenedor Activity
    */

    String enElMundo;
    String enEspana;
    String desplazamientosYMigraciones;
    String poblacion;

    /**
     * fragmentView is assigned here, before onActivityCreated; every later findViewById searches
     * inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflado del layout del fragment
        fragmentView = inflater.inflate(R.layout.mod_guia_aves__ficha_ave_fragment_2, container, false);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The calls below must keep their order, because inicializarForm and rellenarCampos
        // dereference the controls that capturarControles looks up.
        super.onActivityCreated(savedInstanceState);

        // Obtencion de los parametros recibidos desde la Activity que contiene a este Fragment,
        // y asignacion de estos a los atributos.
        Bundle b = this.getArguments();
        // Without arguments all four texts stay null and each shows the placeholder.
        if (b != null)
        {
            enElMundo = b.getString(PARAM_KEY_EN_EL_MUNDO);
            enEspana = b.getString(PARAM_KEY_EN_ESPANA);
            desplazamientosYMigraciones = b.getString(PARAM_KEY_DESPLAZAMIENTOS_Y_MIGRACIONES);
            poblacion = b.getString(PARAM_KEY_POBLACION);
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

        // CABECERA EN EL MUNDO
        lblCabeceraEnElMundo = (TextView)fragmentView.findViewById(R.id.lblCabeceraEnElMundo);
        // Every id must exist in mod_guia_aves__ficha_ave_fragment_2. A missing one leaves its
        // field null, and the typeface step then throws.
        lblEnElMundo = (TextView)fragmentView.findViewById(R.id.lblEnElMundo);

        // CABECERA EN ESPANA
        lblCabeceraEnEspana = (TextView)fragmentView.findViewById(R.id.lblCabeceraEnEspana);
        lblEnEspana = (TextView)fragmentView.findViewById(R.id.lblEnEspana);

        // CABECERA DESPLAZAMIENTOS Y MIGRACIONES
        lblCabeceraDesplazamientosYMigraciones = (TextView)fragmentView.findViewById(R.id.lblCabeceraDesplazamientosYMigraciones);
        lblDesplazamientosYMigraciones = (TextView)fragmentView.findViewById(R.id.lblDesplazamientosYMigraciones);

        // CABECERA POBLACION
        lblCabeceraPoblacion = (TextView)fragmentView.findViewById(R.id.lblCabeceraPoblacion);
        lblPoblacion = (TextView)fragmentView.findViewById(R.id.lblPoblacion);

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
        // Headers and bodies share one typeface; a label left out of this list keeps the layout's
        // default font.
        lblCabeceraEnElMundo.setTypeface(tfAntipasto);
        lblEnElMundo.setTypeface(tfAntipasto);
        lblCabeceraEnEspana.setTypeface(tfAntipasto);
        lblEnEspana.setTypeface(tfAntipasto);
        lblCabeceraDesplazamientosYMigraciones.setTypeface(tfAntipasto);
        lblDesplazamientosYMigraciones.setTypeface(tfAntipasto);
        lblCabeceraPoblacion.setTypeface(tfAntipasto);
        lblPoblacion.setTypeface(tfAntipasto);



    }

    /**
     * Rellena los campos de la interfaz grafica con los valores correspondientes
     */
    private void rellenarCampos()
    {
        // Null and the empty string both fall back to the placeholder; any other value is parsed
        // as HTML and kept SPANNABLE so its styling survives.
        if (enElMundo != null && !enElMundo.equals(""))
            lblEnElMundo.setText(Html.fromHtml(enElMundo), TextView.BufferType.SPANNABLE);
        else
            lblEnElMundo.setText("Dato no disponible");

        if (enEspana != null && !enEspana.equals(""))
            lblEnEspana.setText(Html.fromHtml(enEspana), TextView.BufferType.SPANNABLE);
        else
            lblEnEspana.setText("Dato no disponible");

        if (desplazamientosYMigraciones != null && !desplazamientosYMigraciones.equals(""))
            lblDesplazamientosYMigraciones.setText(Html.fromHtml(desplazamientosYMigraciones), TextView.BufferType.SPANNABLE);
        else
            lblDesplazamientosYMigraciones.setText("Dato no disponible");

        if (poblacion != null && !poblacion.equals(""))
            lblPoblacion.setText(Html.fromHtml(poblacion), TextView.BufferType.SPANNABLE);
        else
            lblPoblacion.setText("Dato no disponible");
    }

}
