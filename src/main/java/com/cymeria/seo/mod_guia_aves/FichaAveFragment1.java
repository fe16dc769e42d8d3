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
 * First page of the sheet. Its content arrives only through the arguments Bundle, under the
 * PARAM_KEY_ constants below. Callers must use these constants, since nothing else is read.
 */
public class FichaAveFragment1 extends Fragment
{
    // KEYS PARA ACCEDER A PROPIEDADES DE ESTA CLASE
        public static final String PARAM_KEY_INTRODUCCION = "param_key_introduccion";
        public static final String PARAM_KEY_CLASIFICACION = "param_key_clasificacion";
        public static final String PARAM_KEY_LONGITUD = "param_key_longitud";
        public static final String PARAM_KEY_ENVERGADURA = "param_key_envergadura";

        public static final String PARAM_KEY_IDENTIFICACION = "param_key_identificacion";
        public static final String PARAM_KEY_ECOLOGIA = "param_key_ecologia";
        public static final String PARAM_KEY_DISTRIBUCION_EN_EL_MUNDO = "param_key_distribucion_en_el_mundo";
        public static final String PARAM_KEY_CITAS_EN_ESPANA = "param_key_citas_en_espana";
        public static final String PARAM_KEY_CANTO = "param_key_canto";

        /**
         * Chooses which sections rellenarCampos hides; when the key is absent it reads as false.
         */
        public static final String PARAM_KEY_IS_OCASIONAL = "param_key_is_ocasional";

    // INTERFAZ GRAFICA
        // VISTA
        View fragmentView;

        // CONTROLES
            // CABECERA GENERAL
                TextView lblCabeceraDescripcion;

            // CABECERA INTRODUCCION
                TextView lblCabeceraIntroduccion;
                TextView lblIntroduccion;

            // CABECERA CLASIFICACION
                TextView lblCabeceraClasificacion;
                TextView lblClasificacion;

            // CABECERA LONGITUD
                TextView lblCabeceraLongitud;
                TextView lblLongitud;

            // CABECERA ENVERGADURA
                TextView lblCabeceraEnvergadura;
                TextView lblEnvergadura;

            // CABECERA IDENTIFICACION
                TextView lblCabeceraIdentificacion;
                TextView lblIdentificacion;

            // CABECERA ECOLOGIA
                TextView lblCabeceraEcologia;
                TextView lblEcologia;

            // CABECERA DISTRIBUCION EN EL MUNDO
                TextView lblCabeceraDistribucionEnElMundo;
                TextView lblDistribucionEnElMundo;

            // CABECERA CITAS EN ESPANA
                TextView lblCabeceraCitasEnEspana;
                TextView lblCitasEnEspana;

            // CABECERA CANTO
                TextView lblCabeceraCanto;
                TextView lblCanto;


    // CONTEXTO
                /*
                 * El contexto lo obtendremos a partir de la propiedad getActivity(), ya que el objeto Context derivara de Activity al
                 * implementarse este dentro de un contenedor Activity
                 */


    String introduccion;
    String clasificacion;
    String longitud;
    String envergadura;

    String identificacion;
    String ecologia;
    String distribucionEnElMundo;
    String citasEnEspana;
    String canto;

    /**
     * Stays false unless the arguments set it, which gives the non-occasional layout.
     */
    boolean isOcasional;


    /**
     * fragmentView is assigned here, before onActivityCreated runs; every later lookup searches
     * inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflado del layout del fragment
        fragmentView = inflater.inflate(R.layout.mod_guia_aves__ficha_ave_fragment_1, container, false);

        return fragmentView;
    }

    /**
     * The steps below must keep their order: controls are looked up first because inicializarForm
     * and rellenarCampos dereference them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Obtencion de los parametros recibidos desde la Activity que contiene a este Fragment,
        // y asignacion de estos a los atributos.
        Bundle b = this.getArguments();
        // Without arguments every text stays null and shows the placeholder, and isOcasional stays
        // false.
        if (b != null)
        {
            introduccion = b.getString(PARAM_KEY_INTRODUCCION);
            clasificacion = b.getString(PARAM_KEY_CLASIFICACION);
            longitud = b.getString(PARAM_KEY_LONGITUD);
            envergadura = b.getString(PARAM_KEY_ENVERGADURA);

            identificacion = b.getString(PARAM_KEY_IDENTIFICACION);
            ecologia = b.getString(PARAM_KEY_ECOLOGIA);
            distribucionEnElMundo = b.getString(PARAM_KEY_DISTRIBUCION_EN_EL_MUNDO);
            citasEnEspana = b.getString(PARAM_KEY_CITAS_EN_ESPANA);
            canto = b.getString(PARAM_KEY_CANTO);

            // getBoolean returns false when the key is missing.
            isOcasional =  b.getBoolean(PARAM_KEY_IS_OCASIONAL);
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
        lblCabeceraDescripcion = (TextView)fragmentView.findViewById(R.id.lblCabeceraDescripcion);

        // CABECERA INTRODUCCION
        lblCabeceraIntroduccion = (TextView)fragmentView.findViewById(R.id.lblCabeceraIntroduccion);
        // Every id must exist in mod_guia_aves__ficha_ave_fragment_1. A missing one leaves its
        // field null, and inicializarForm then throws on setTypeface.
        lblIntroduccion = (TextView)fragmentView.findViewById(R.id.lblIntroduccion);

        // CABECERA CLASIFICACION
        lblCabeceraClasificacion = (TextView)fragmentView.findViewById(R.id.lblCabeceraClasificacion);
        lblClasificacion = (TextView)fragmentView.findViewById(R.id.lblClasificacion);

        // CABECERA LONGITUD
        lblCabeceraLongitud = (TextView)fragmentView.findViewById(R.id.lblCabeceraLongitud);
        lblLongitud = (TextView)fragmentView.findViewById(R.id.lblLongitud);

        // CABECERA ENVERGADURA
        lblCabeceraEnvergadura = (TextView)fragmentView.findViewById(R.id.lblCabeceraEnvergadura);
        lblEnvergadura = (TextView)fragmentView.findViewById(R.id.lblEnvergadura);

        // CABECERA IDENTIFICACION
        lblCabeceraIdentificacion = (TextView)fragmentView.findViewById(R.id.lblCabeceraIdentificacion);
        lblIdentificacion = (TextView)fragmentView.findViewById(R.id.lblIdentificacion);

        // CABECERA ECOLOGIA
        lblCabeceraEcologia = (TextView)fragmentView.findViewById(R.id.lblCabeceraEcologia);
        lblEcologia = (TextView)fragmentView.findViewById(R.id.lblEcologia);

        // CABEZERA DISTRIBUCION EN EL MUNDO
        lblCabeceraDistribucionEnElMundo = (TextView)fragmentView.findViewById(R.id.lblCabeceraDistribucionEnElMundo);
        lblDistribucionEnElMundo = (TextView)fragmentView.findViewById(R.id.lblDistribucionEnElMundo);

        // CABECERA CITAS EN ESPANA
        lblCabeceraCitasEnEspana = (TextView)fragmentView.findViewById(R.id.lblCabeceraCitasEnEspana);
        lblCitasEnEspana = (TextView)fragmentView.findViewById(R.id.lblCitasEnEspana);

        // CABECERA CANTO
        lblCabeceraCanto = (TextView)fragmentView.findViewById(R.id.lblCabeceraCanto);
        lblCanto = (TextView)fragmentView.findViewById(R.id.lblCanto);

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
        lblCabeceraDescripcion.setTypeface(tfAntipasto);
        // Headers and bodies share one typeface. A label left out of this list keeps the layout's
        // default font.
        lblCabeceraIntroduccion.setTypeface(tfAntipasto);
        lblIntroduccion.setTypeface(tfAntipasto);
        lblCabeceraClasificacion.setTypeface(tfAntipasto);
        lblClasificacion.setTypeface(tfAntipasto);
        lblCabeceraLongitud.setTypeface(tfAntipasto);
        lblLongitud.setTypeface(tfAntipasto);
        lblCabeceraEnvergadura.setTypeface(tfAntipasto);
        lblEnvergadura.setTypeface(tfAntipasto);
        lblCabeceraIdentificacion.setTypeface(tfAntipasto);
        lblIdentificacion.setTypeface(tfAntipasto);
        lblCabeceraEcologia.setTypeface(tfAntipasto);
        lblEcologia.setTypeface(tfAntipasto);
        lblCabeceraDistribucionEnElMundo.setTypeface(tfAntipasto);
        lblDistribucionEnElMundo.setTypeface(tfAntipasto);
        lblCabeceraCitasEnEspana.setTypeface(tfAntipasto);
        lblCitasEnEspana.setTypeface(tfAntipasto);
        lblCabeceraCanto.setTypeface(tfAntipasto);
        lblCanto.setTypeface(tfAntipasto);

    }

    /**
     * Rellena los campos de la interfaz grafica con los valores correspondientes
     */
    private void rellenarCampos()
    {
        // Null and the empty string both fall back to the placeholder. A string of only spaces
        // passes the check and is shown as it is. SPANNABLE keeps the styling produced from the
        // markup.
        if (introduccion != null && !introduccion.equals(""))
            lblIntroduccion.setText(Html.fromHtml(introduccion), TextView.BufferType.SPANNABLE);
        else
            lblIntroduccion.setText("Dato no disponible");

        if (clasificacion != null && !clasificacion.equals(""))
            lblClasificacion.setText(Html.fromHtml(clasificacion), TextView.BufferType.SPANNABLE);
        else
            lblClasificacion.setText("Dato no disponible");

        if (longitud != null && !longitud.equals(""))
            lblLongitud.setText(Html.fromHtml(longitud), TextView.BufferType.SPANNABLE);
        else
            lblLongitud.setText("Dato no disponible");

        if (envergadura != null && !envergadura.equals(""))
            lblEnvergadura.setText(Html.fromHtml(envergadura), TextView.BufferType.SPANNABLE);
        else
            lblEnvergadura.setText("Dato no disponible");

        if (identificacion != null && !identificacion.equals(""))
            lblIdentificacion.setText(Html.fromHtml(identificacion), TextView.BufferType.SPANNABLE);
        else
            lblIdentificacion.setText("Dato no disponible");

        if (ecologia != null && !ecologia.equals(""))
            lblEcologia.setText(Html.fromHtml(ecologia), TextView.BufferType.SPANNABLE);
        else
            lblEcologia.setText("Dato no disponible");

        if (distribucionEnElMundo != null && !distribucionEnElMundo.equals(""))
            lblDistribucionEnElMundo.setText(Html.fromHtml(distribucionEnElMundo), TextView.BufferType.SPANNABLE);
        else
            lblDistribucionEnElMundo.setText("Dato no disponible");

        if (citasEnEspana != null && !citasEnEspana.equals(""))
            lblCitasEnEspana.setText(Html.fromHtml(citasEnEspana), TextView.BufferType.SPANNABLE);
        else
            lblCitasEnEspana.setText("Dato no disponible");

        // Canto is filled even when isOcasional hides it below; the same applies to the three
        // sections hidden in the other branch.
        if (canto != null && !canto.equals(""))
            lblCanto.setText(Html.fromHtml(canto), TextView.BufferType.SPANNABLE);
        else
            lblCanto.setText("Dato no disponible");


        // En caso de tratarse de una especie ocasional, se ocultan las cabeceras referentes al
        // canto, y se muestran las cabeceras referentes a la ecologia, la distribucion en el mundo
        // y las citas en España
        if (isOcasional)
        {
            // Ocultacion de las cabeceras que no proceden
            lblCabeceraCanto.setVisibility(View.GONE);
            // GONE, not INVISIBLE, so the hidden header and text leave no empty gap in the layout.
            lblCanto.setVisibility(View.GONE);
        }
        else
        {
            // Ocultacion de las cabeceras que no proceden
            lblCabeceraEcologia.setVisibility(View.GONE);
            // Non-occasional species keep canto. Ecologia, distribucion en el mundo and citas en
            // Espana are removed, each together with its header. lblCabeceraDescripcion is never
            // hidden in either branch.
            lblEcologia.setVisibility(View.GONE);
            lblCabeceraDistribucionEnElMundo.setVisibility(View.GONE);
            lblDistribucionEnElMundo.setVisibility(View.GONE);
            lblCabeceraCitasEnEspana.setVisibility(View.GONE);
            lblCitasEnEspana.setVisibility(View.GONE);
        }
    }

}
