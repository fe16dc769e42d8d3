/*
 * Models a bird record read from the local database: names in six languages, long descriptive
 * texts, media resources, and presence and month flags. Two static loaders run their query on an
 * AsyncTask worker thread. They report back on the main thread through the one static IAves
 * listener, so that listener must be set by the time a task finishes. getListaAves turns the
 * filter preferences saved in MainApp into one SELECT and sorts the rows with AveComparator.
 * getAve reads one bird in full, loads its term lists and resources, sorts the resources by type
 * and derives the boolean flags from the term lists.
 */
package com.cymeria.seo.mod_global.model;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.data_access.DBManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Instances built by getListaAves carry only id, the six names and imagenDestacada; every other
 * text, list and flag stays null or false until getAve builds a full instance, so list screens
 * must not read them.
 */
public class Ave {
    /**
     * Holds aves.id unchanged; getAve stores it raw, while every other text it reads goes through
     * Util.cleanText first.
     */
    public String id;
    public String nombreComun;
    public String nombreCientifico;
    public String nombreCatalan;
    public String nombreGallego;
    public String nombreEuskera;
    public String nombreIngles;
    public String clasificacion;
    public String introduccion;
    /**
     * longitud and envergadura are kept as database text, so any arithmetic on them needs parsing
     * first.
     */
    public String longitud;
    public String envergadura;
    public String identificacion;
    public String canto;
    public String ecologia;
    public String distribucionEnElMundo;
    public String citasEnEspana;
    public String enElMundo;
    public String enEspana;
    public String desplazamientos;
    public String poblacion;
    public String habitat;
    public String alimentacion;
    public String reproduccion;
    public String amenazas;
    /**
     * Filled from column a.canto_info, the last column (index 24) of getAve's SELECT.
     */
    public String canto_info;

    /**
     * In a list entry this is always a new Recurso with only url and nombreFichero set from the
     * two subqueries; getAve sets it to the last resource of type TIPO_FOTO_DESTACADA and leaves
     * it null when there is none.
     */
    public Recurso imagenDestacada;
    /**
     * Holds photos and drawings together, in resource-list order, so a gallery shows both;
     * drawings also appear in dibujos.
     */
    public ArrayList<Recurso> imgs;
    public ArrayList<Recurso> dibujos;
    public ArrayList<Recurso> vids;
    /**
     * auds receives the TIPO_CANTO resources and vids the TIPO_VIDEO ones.
     */
    public ArrayList<Recurso> auds;
    public ArrayList<Recurso> mapas;

    public Term familiaTerm;
    public ArrayList<RelacionAveAve> avesRelacionadas;

    /**
     * Set only by getAve, after presenciasTerms is loaded; entries from the list query keep false.
     */
    public boolean isHabitual;
    public boolean isOcasional;
    public boolean isResidente;
    public boolean isDePaso;
    public boolean isEstival;
    public boolean isInvernante;

    /**
     * Derived by getAve from mesesTerms, one flag per month fragment checked near the end of the
     * class; list entries keep false.
     */
    public boolean isEnero;
    public boolean isFebrero;
    public boolean isMarzo;
    public boolean isAbril;
    public boolean isMayo;
    public boolean isJunio;
    public boolean isJulio;
    public boolean isAgosto;
    public boolean isSeptiembre;
    public boolean isOctubre;
    public boolean isNoviembre;
    public boolean isDiciembre;

    /**
     * The full resource list from Recurso.getListaRecursosAve; a resource whose type matches none
     * of the six checked in getAve stays only here.
     */
    public ArrayList<Recurso> recursos;
    public ArrayList<Term> presenciasTerms;
    public ArrayList<Term> mesesTerms;


    /**
     * Orders birds by one name field fixed at construction; birds with a null or empty name in
     * that field go after birds that have one, and two empty names tie.
     */
    public static class AveComparator implements Comparator<Ave> {
        public static final int CAMPO_NOMBRE_COMUN = 0;
        public static final int CAMPO_NOMBRE_CIENTIFICO = 1;
        public static final int CAMPO_NOMBRE_CATALAN = 2;
        public static final int CAMPO_NOMBRE_EUSKERA = 3;
        public static final int CAMPO_NOMBRE_GALLEGO = 4;
        public static final int CAMPO_NOMBRE_INGLES = 5;

        /**
         * Holds one of the CAMPO_* constants; any other value falls to the default branch of
         * compare, which uses nombreComun.
         */
        int campoAComparar = CAMPO_NOMBRE_COMUN;
        Collator collator;

        public AveComparator() {
            super();
            campoAComparar = CAMPO_NOMBRE_COMUN;
            // Creo el collator para caracteres latinos
            collator = Collator.getInstance();
            // Collator.getInstance follows the device's default locale, and PRIMARY strength
            // ignores case and accent differences, so "Águila" and "aguila" compare equal and
            // accented names sort among their plain letters.
            collator.setStrength(Collator.PRIMARY);
        }

        /**
         * Takes one of the CAMPO_* constants above; getListaAves picks it from the order and
         * language preferences.
         */
        public AveComparator(int _campoComparar) {
            super();
            campoAComparar = _campoComparar;
            // Creo el collator para caracteres latinos
            collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
        }

        /**
         * Example with nombreComun: "Garza" against null skips the tie and MAX_VALUE branches and
         * also the collator branch, so ret keeps Integer.MIN_VALUE and Garza sorts first; null
         * against "Garza" gives Integer.MAX_VALUE; two filled names get the collator's result.
         */
        @Override
        public int compare(Ave ave1, Ave ave2) {
            // This start value is the result only when ave1 has a name and ave2 does not, which
            // places the named bird first.
            int ret = Integer.MIN_VALUE;

            if (ave1 != null && ave2 != null) {
                switch (campoAComparar) {
                    case CAMPO_NOMBRE_COMUN:
                        if ((ave1.nombreComun == null || ave1.nombreComun.isEmpty()) && (ave2.nombreComun == null || ave2.nombreComun.isEmpty())) {
                            ret = 0;
                        } else if ((ave1.nombreComun == null) || ave1.nombreComun.isEmpty()) {
                            // A missing name on the first bird returns a large positive value,
                            // pushing it after every named bird.
                            ret = Integer.MAX_VALUE;
                        } else if (ave2.nombreComun != null && !ave2.nombreComun.isEmpty()) {
                            ret = collator.compare(ave1.nombreComun, ave2.nombreComun);
                        }
                        break;

                    // Each case repeats the same three-way rule for its own field; a new language
                    // needs a constant plus a case with the same branches.
                    case CAMPO_NOMBRE_CIENTIFICO:
                        if ((ave1.nombreCientifico == null || ave1.nombreCientifico.isEmpty()) && (ave2.nombreCientifico == null || ave2.nombreCientifico.isEmpty())) {
                            ret = 0;
                        } else if (ave1.nombreCientifico == null || ave1.nombreCientifico.isEmpty()) {
                            ret = Integer.MAX_VALUE;
                        } else if (ave2.nombreCientifico != null && !ave2.nombreCientifico.isEmpty()) {
                            ret = collator.compare(ave1.nombreCientifico, ave2.nombreCientifico);
                        }
                        break;

                    case CAMPO_NOMBRE_CATALAN:
                        if ((ave1.nombreCatalan == null || ave1.nombreCatalan.isEmpty()) && (ave2.nombreCatalan == null || ave2.nombreCatalan.isEmpty())) {
                            ret = 0;
                        } else if ((ave1.nombreCatalan == null) || ave1.nombreCatalan.isEmpty()) {
                            ret = Integer.MAX_VALUE;
                        } else if (ave2.nombreCatalan != null && !ave2.nombreCatalan.isEmpty()) {
                            ret = collator.compare(ave1.nombreCatalan, ave2.nombreCatalan);
                        }
                        break;

                    case CAMPO_NOMBRE_EUSKERA:
                        if ((ave1.nombreEuskera == null || ave1.nombreEuskera.isEmpty()) && (ave2.nombreEuskera == null || ave2.nombreEuskera.isEmpty())) {
                            ret = 0;
                        } else if ((ave1.nombreEuskera == null) || ave1.nombreEuskera.isEmpty()) {
                            ret = Integer.MAX_VALUE;
                        } else if (ave2.nombreEuskera != null && !ave2.nombreEuskera.isEmpty()) {
                            ret = collator.compare(ave1.nombreEuskera, ave2.nombreEuskera);
                        }
                        break;

                    case CAMPO_NOMBRE_GALLEGO:
                        if ((ave1.nombreGallego == null || ave1.nombreGallego.isEmpty()) && (ave2.nombreGallego == null || ave2.nombreGallego.isEmpty())) {
                            ret = 0;
                        } else if ((ave1.nombreGallego == null) || ave1.nombreGallego.isEmpty()) {
                            ret = Integer.MAX_VALUE;
                        } else if (ave2.nombreGallego != null && !ave2.nombreGallego.isEmpty()) {
                            ret = collator.compare(ave1.nombreGallego, ave2.nombreGallego);
                        }
                        break;

                    case CAMPO_NOMBRE_INGLES:
                        if ((ave1.nombreIngles == null || ave1.nombreIngles.isEmpty()) && (ave2.nombreIngles == null || ave2.nombreIngles.isEmpty())) {
                            ret = 0;
                        } else if ((ave1.nombreIngles == null) || ave1.nombreIngles.isEmpty()) {
                            ret = Integer.MAX_VALUE;
                        } else if (ave2.nombreIngles != null && !ave2.nombreIngles.isEmpty()) {
                            ret = collator.compare(ave1.nombreIngles, ave2.nombreIngles);
                        }
                        break;

                    // Covers unknown campoAComparar values with the common-name rule.
                    default:
                        if ((ave1.nombreComun == null || ave1.nombreComun.isEmpty()) && (ave2.nombreComun == null || ave2.nombreComun.isEmpty())) {
                            ret = 0;
                        } else if ((ave1.nombreComun == null) || ave1.nombreComun.isEmpty()) {
                            ret = Integer.MAX_VALUE;
                        } else if (ave2.nombreComun != null && !ave2.nombreComun.isEmpty()) {
                            ret = collator.compare(ave1.nombreComun, ave2.nombreComun);
                        }
                        break;
                }
            } else {
                // A null Ave on either side counts as equal to the other bird instead of throwing.
                ret = 0;
            }
            return ret;
        }
    }

    /**
     * Carga la lista de aves en segundo plano.
     *
     * @param context Aplicacion (MainApp)
     */
    public static void cargarListaAves(final Application context) {
        // An exception is logged and handed to the listener's error callback instead of the list.
        new AsyncTask<Integer, Float, Integer>() {
            // On failure this list is never delivered, because onPostExecute checks error first.
            ArrayList<Ave> arrayDevolver = new ArrayList<>();
            // Null means success; it is set only in the catch, from ex.toString(), which gives the
            // exception class name plus its message.
            String error;

            @Override
            protected Integer doInBackground(Integer... params) {
                // Runs on the worker thread, so the filter and order preferences read inside
                // getListaAves are those current when the task runs, not when it was queued.
                try {
                    arrayDevolver = getListaAves(context);
                } catch (Exception ex) {
                    Milog.d("Excepcion al en asyncTask: " + ex.toString());
                    error = ex.toString();
                }

                // The result value and the execute argument are ignored by both callbacks; outcome
                // travels through arrayDevolver and error.
                return 0;
            }

            @Override
            protected void onPostExecute(Integer bytes) {
                // The listener is read on the main thread when the task ends; if it is null then,
                // the result is dropped, and if it changed meanwhile, the new listener receives
                // it.
                if (avesInterface != null) {
                    if (error != null) avesInterface.errorAlCargarListaAves(error);
                    else avesInterface.seCargoListaAves(arrayDevolver);
                }
            }

        }.execute(1);
    }

    /**
     * Loads one bird in the background with the same callback pattern; success goes to seCargoAve
     * and failure to errorAlCargarAve.
     */
    public static void cargarAve(final Application context, final String idAve) {
        new AsyncTask<Integer, Float, Integer>() {
            // If the query throws, the listener gets the error callback instead of this Ave.
            Ave ave = new Ave();
            String error;

            @Override
            protected Integer doInBackground(Integer... params) {
                try {
                    // getAve returns a blank Ave rather than null when no row matches, so
                    // seCargoAve can receive an Ave whose fields are all null.
                    ave = getAve(context, idAve);
                } catch (Exception ex) {
                    Milog.d("Excepcion al en asyncTask: " + ex.toString());
                    error = ex.toString();
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer bytes) {
                // As in the list task, a listener missing at completion drops the result.
                if (avesInterface != null) {
                    if (error != null) avesInterface.errorAlCargarAve(error);
                    else avesInterface.seCargoAve(ave);
                }
            }

        }.execute(1);
    }

    /**
     * Consulta la lista de aves aplicando los filtros y el orden guardados en las preferencias.
     *
     * @param context Aplicacion (MainApp)
     * @return Lista de aves encontradas
     */
    private static ArrayList<Ave> getListaAves(final Application context) {
        // The cast requires the Application to be a MainApp; otherwise the ClassCastException is
        // caught in doInBackground and reported through the error callback.
        MainApp app = (MainApp) context;

        ArrayList<Ave> arrayDevolver = new ArrayList<>();

        String campoId = "a.id";
        String campoNombreComun = "a.nombre_comun";
        String campoNombreCientifico = "a.nombre_cientifico";
        String campoNombreCatalan = "a.nombre_catalan";
        String campoNombreGallego = "a.nombre_gallego";
        String campoNombreEuskera = "a.nombre_euskera";
        String campoNombreIngles = "a.nombre_ingles";
        // These scalar subqueries fetch the featured image's url and file name per bird;
        // Recurso.TIPO_FOTO_DESTACADA is placed into the SQL text as-is, without quotes.
        String campoUrlImagenDestacada = String.format("(SELECT url FROM recursos WHERE id_post = a.id AND tipo = %s)", Recurso.TIPO_FOTO_DESTACADA);
        String campoNombreFichImagenDestacada = String.format("(SELECT nombre_fichero FROM recursos WHERE id_post = a.id AND tipo = %s)", Recurso.TIPO_FOTO_DESTACADA);

        // The zone and relation joins can repeat a bird once per zone or relation row, but none of
        // their columns are selected, so DISTINCT collapses them: a bird in three zones gives
        // three identical rows and one result.
        String campoIdZona = "az.id_zona";
        String campoTipoRelAveZona = "az.tipo_relacion";

        String campoIdAveRel = "ar.id_ave";
        String campoTipoRelAveAve = "ar.tipo_relacion";

        // Picks one family term from taxonomy 'familiasAves' through LIMIT 1, exposed as alias
        // tidFamilia for the family filter below.
        String campoTidFamilia = "(SELECT terms.tid FROM terms LEFT OUTER JOIN terms_aves ON terms.tid = terms_aves.tid WHERE terms_aves.id_ave = a.id AND terms.tax = 'familiasAves' LIMIT 1) AS tidFamilia";
        // Counts the bird's 'catsAves' terms whose nombre contains "ocas"; a bird with one such
        // term gets 1, with none 0. The alias is what the presence filter tests.
        String campoIsOcasional = "(SELECT Count(terms.tid) FROM terms LEFT OUTER JOIN terms_aves ON terms.tid = terms_aves.tid WHERE terms_aves.id_ave = a.id AND terms.tax = 'catsAves' AND nombre LIKE '%ocas%') AS isOcasional";

        // Construyo la sentencia SQL

        String SELECT = String.format(
                "SELECT DISTINCT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s " +
                        "FROM aves a " +
                        "LEFT OUTER JOIN aves_zonas az ON a.id = az.id_ave " +
                        "LEFT OUTER JOIN aves_relacionadas ar ON a.id = ar.id_ave_rel",
                campoId,
                campoNombreComun,
                campoNombreCientifico,
                campoNombreCatalan,
                campoNombreGallego,
                campoNombreEuskera,
                campoNombreIngles,
                campoUrlImagenDestacada,
                campoNombreFichImagenDestacada,
                campoTidFamilia,
                campoIsOcasional
        );

        // Starting with an always-true condition lets every filter append " AND ..." without
        // tracking whether it is the first.
        String WHERE = " WHERE (1 = 1)";

        // Busqueda por nombre (comun/cientifico)
        String textoBusqueda = app.preferencias.getString(app.FILTER_KEY_AVE_TEXTO_BUSQUEDA, null);
        // A null or empty search text adds no name condition, so every bird passes this step.
        if (textoBusqueda != null && !textoBusqueda.equals("")) {
            // Construyo el patron LIKE como literal SQL escapado
            String patronBusqueda = DatabaseUtils.sqlEscapeString("%" + textoBusqueda + "%");
            // The default 0 matches no case, so it reaches the default branch.
            int idiomaMostrar = app.preferencias.getInt(app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR, 0);

            // default sits before case 20 and falls into it, so unknown language values search the
            // common name.
            switch (idiomaMostrar)
            {
                default:
                case 20:
                    // The search matches either the display-language name or the scientific name;
                    // only the display column is wrapped by Util.getReplacedSQLField.
                    WHERE += String.format(" AND ((%s LIKE %s) OR (%s LIKE %s))", Util.getReplacedSQLField(campoNombreComun), patronBusqueda, campoNombreCientifico, patronBusqueda);
                    break;
                case 22:
                    WHERE += String.format(" AND ((%s LIKE %s) OR (%s LIKE %s))", Util.getReplacedSQLField(campoNombreCatalan), patronBusqueda, campoNombreCientifico, patronBusqueda);
                    break;
                case 25:
                    WHERE += String.format(" AND ((%s LIKE %s) OR (%s LIKE %s))", Util.getReplacedSQLField(campoNombreIngles), patronBusqueda, campoNombreCientifico, patronBusqueda);
                    break;
                case 24:
                    WHERE += String.format(" AND ((%s LIKE %s) OR (%s LIKE %s))", Util.getReplacedSQLField(campoNombreEuskera), patronBusqueda, campoNombreCientifico, patronBusqueda);
                    break;
                case 23:
                    WHERE += String.format(" AND ((%s LIKE %s) OR (%s LIKE %s))", Util.getReplacedSQLField(campoNombreGallego), patronBusqueda, campoNombreCientifico, patronBusqueda);
                    break;
            }

        }

        // Zona de residencia
        String idZonaAsociada = app.preferencias.getString(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, null);

        if (idZonaAsociada != null && !idZonaAsociada.equals("")) {
            // Because the zone join is LEFT OUTER, birds with no aves_zonas row have NULL here and
            // are excluded once a zone is chosen.
            WHERE += String.format(" AND %s = %s", campoIdZona, DatabaseUtils.sqlEscapeString(idZonaAsociada));

            // Compruebo si tiene el tipo de relacion rellena
            String tipoRelacionAveZona = app.preferencias.getString(app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, null);
            // The relation type is applied only inside the zone branch; a type saved without a
            // zone adds nothing.
            if (tipoRelacionAveZona != null && !tipoRelacionAveZona.equals(""))
                WHERE += String.format(" AND (%s = %s)", campoTipoRelAveZona, DatabaseUtils.sqlEscapeString(tipoRelacionAveZona));
        }

        // Aves relacionadas
        String idAveRelacionada = app.preferencias.getString(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA, null);

        if (idAveRelacionada != null && !idAveRelacionada.equals("")) {
            // The join matches ar.id_ave_rel to the listed bird and the filter fixes ar.id_ave, so
            // choosing bird 7 lists the birds recorded as related to bird 7.
            WHERE += String.format(" AND (%s = %s)", campoIdAveRel, DatabaseUtils.sqlEscapeString(idAveRelacionada));

            // Compruebo si tiene el tipo de relacion rellena
            String tipoRelacionAveAve = app.preferencias.getString(app.FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION, null);
            // As with zones, the relation type is only used when a related bird is chosen.
            if (tipoRelacionAveAve != null && !tipoRelacionAveAve.equals(""))
                WHERE += String.format(" AND (%s = %s)", campoTipoRelAveAve, DatabaseUtils.sqlEscapeString(tipoRelacionAveAve));
        }

        // Familia del taxon
        String idFamilia = app.preferencias.getString(app.FILTER_KEY_AVE_ID_FAMILIA, null);
        if (idFamilia != null && !idFamilia.equals("")) {
            // Refers to the select-list alias tidFamilia; renaming the alias in campoTidFamilia
            // means changing this condition too.
            WHERE += String.format(" AND tidFamilia = %s", DatabaseUtils.sqlEscapeString(idFamilia));
        }

        // Presencia del taxon
        String presenciaSeleccionada = app.preferencias.getString(app.FILTER_KEY_AVE_PRESENCIA, null);
        if (presenciaSeleccionada != null && !presenciaSeleccionada.equals("")) {
            // Matched ignoring case: "ocasi" keeps birds with exactly one "ocas" term, "habi"
            // keeps those with none, and any other value adds no filter. A bird with two such
            // terms passes neither filter.
            if (presenciaSeleccionada.equalsIgnoreCase("ocasi")) {
                WHERE += " AND isOcasional = 1";
            } else if (presenciaSeleccionada.equalsIgnoreCase("habi")) {
                WHERE += " AND isOcasional = 0";
            }
        }

        String consultaFinal = SELECT + WHERE;
        Milog.d(consultaFinal);

        // The query runs synchronously on the calling thread, which here is the AsyncTask worker.
        Cursor c = DBManager.consultar(consultaFinal, app);
        ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(c);

        // A null result set returns the empty list and skips sorting.
        if (resultSet != null) {
            for (ArrayList<String> row : resultSet) {
                // Indexes 0 to 8 follow the SELECT's argument order; columns 9 and 10 (tidFamilia,
                // isOcasional) exist only for the WHERE filters and are not read.
                String id = row.get(0);
                String nombreComun = row.get(1);
                String nombreCientifico = row.get(2);
                String nombreCatalan = row.get(3);
                String nombreGallego = row.get(4);
                String nombreEuskera = row.get(5);
                String nombreIngles = row.get(6);
                String urlImagenDestacada = row.get(7);
                String nombreFicheroImagenDestacada = row.get(8);

                // Creo el objeto y lo relleno
                Ave ave = new Ave();
                ave.id = id;
                ave.nombreComun = nombreComun;
                ave.nombreCientifico = nombreCientifico;
                ave.nombreCatalan = nombreCatalan;
                ave.nombreGallego = nombreGallego;
                ave.nombreEuskera = nombreEuskera;
                ave.nombreIngles = nombreIngles;

                // Every list entry gets a featured Recurso object, even when the bird has no
                // featured image.
                Recurso imagenDestacada = new Recurso();
                imagenDestacada.url = urlImagenDestacada;
                imagenDestacada.nombreFichero = nombreFicheroImagenDestacada;
                ave.imagenDestacada = imagenDestacada;

                arrayDevolver.add(ave);
            }

            // Compruebo si hay que ordenar
            int ordenarPor = app.preferencias.getInt(app.ORDER_KEY_AVE, 0);

            // 10 sorts by the name in the display language, 11 by scientific name, and 12 or any
            // other value by common name.
            switch (ordenarPor) {
                case 10:
                    // Selecciono el orden de los nombres comunes
                    int idiomaMostrar = app.preferencias.getInt(app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR, 0);

                    // Again default falls into case 20: order 10 with language 22 sorts by Catalan
                    // name, while order 10 with language 0 sorts by common name.
                    switch (idiomaMostrar)
                    {
                        default:
                        case 20:
                            Collections.sort(arrayDevolver, new AveComparator(AveComparator.CAMPO_NOMBRE_COMUN));
                            break;
                        case 22:
                            Collections.sort(arrayDevolver, new AveComparator(AveComparator.CAMPO_NOMBRE_CATALAN));
                            break;
                        case 25:
                            Collections.sort(arrayDevolver, new AveComparator(AveComparator.CAMPO_NOMBRE_INGLES));
                            break;
                        case 24:
                            Collections.sort(arrayDevolver, new AveComparator(AveComparator.CAMPO_NOMBRE_EUSKERA));
                            break;
                        case 23:
                            Collections.sort(arrayDevolver, new AveComparator(AveComparator.CAMPO_NOMBRE_GALLEGO));
                            break;

                    }
                    break;

                case 11:
                    // Collections.sort is stable, so birds that tie, such as two with empty names,
                    // keep their query order.
                    Collections.sort(arrayDevolver, new AveComparator(AveComparator.CAMPO_NOMBRE_CIENTIFICO));
                    break;

                default:
                case 12:
                    Collections.sort(arrayDevolver, new AveComparator(AveComparator.CAMPO_NOMBRE_COMUN));
                    break;
            }
        }

        Milog.d("Num aves total: " + arrayDevolver.size());

        return arrayDevolver;
    }

    /**
     * Builds a complete Ave for one id: the full text columns, term lists, resources split by type
     * and all derived flags.
     */
    private static Ave getAve(final Application context, final String idAve) {
        MainApp app = (MainApp) context;

        Ave ave = new Ave();

        // Campos de la consulta
        String campoId = "a.id";
        String campoNombreComun = "a.nombre_comun";
        String campoNombreCientifico = "a.nombre_cientifico";
        String campoNombreCatalan = "a.nombre_catalan";
        String campoNombreGallego = "a.nombre_gallego";
        String campoNombreEuskera = "a.nombre_euskera";
        String campoNombreIngles = "a.nombre_ingles";

        String campoIntroduccion = "a.introduccion";
        String campoClasificacion = "a.clasificacion";
        String campoLongitud = "a.longitud";
        String campoEnvergadura = "a.envergadura";
        String campoIdentificacion = "a.identificacion";
        String campoCanto = "a.canto";
        String campoEcologia = "a.ecologia";
        String campoDistribucionEnElMundo = "a.distribucion_en_el_mundo";
        String campoCitasEnEspana = "a.citas_en_espana";
        String campoEnElMundo = "a.en_el_mundo";
        String campoEnEspana = "a.en_espana";
        String campoDesplazamientos = "a.desplazamientos";
        String campoPoblacion = "a.poblacion";
        String campoHabitat = "a.habitat";
        String campoAlimentacion = "a.alimentacion";
        String campoReproduccion = "a.reproduccion";
        String campoAmenazas = "a.amenazas";
        String campoCantoInfo = "a.canto_info";

        String SELECT = String.format("SELECT DISTINCT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM aves a",
                campoId,
                campoNombreComun,
                campoNombreCientifico,
                campoNombreCatalan,
                campoNombreGallego,
                campoNombreEuskera,
                campoNombreIngles,
                campoIntroduccion,
                campoClasificacion,
                campoLongitud,
                campoEnvergadura,
                campoIdentificacion,
                campoCanto,
                campoEcologia,
                campoDistribucionEnElMundo,
                campoCitasEnEspana,
                campoEnElMundo,
                campoEnEspana,
                campoDesplazamientos,
                campoPoblacion,
                campoHabitat,
                campoAlimentacion,
                campoReproduccion,
                campoAmenazas,
                campoCantoInfo
        );

        // String.valueOf turns a null idAve into the text "null", so the query then looks for that
        // literal id; any other id is escaped and quoted.
        String WHERE = String.format(" WHERE (%s = %s)", campoId, DatabaseUtils.sqlEscapeString(String.valueOf(idAve)));
        String consultaFinal = SELECT + WHERE;
        Milog.d(consultaFinal);

        Cursor cAve = DBManager.consultar(consultaFinal, app);
        ArrayList<ArrayList<String>> resultSet = DBManager.getArrayListFromCursor(cAve);

        // With no matching row, the blank Ave created above is returned with every field null.
        if (resultSet != null && resultSet.size() > 0) {
            // Solo voy a sacar la primera fila (solo puede haber una)
            ArrayList<String> row = resultSet.get(0);

            // Indexes 0 to 24 mirror the SELECT's argument order, where introduccion (7) comes
            // before clasificacion (8), unlike the field declarations.
            String id = row.get(0);
            String nombreComun = row.get(1);
            String nombreCientifico = row.get(2);
            String nombreCatalan = row.get(3);
            String nombreGallego = row.get(4);
            String nombreEuskera = row.get(5);
            String nombreIngles = row.get(6);

            String introduccion = row.get(7);
            String clasificacion = row.get(8);
            String longitud = row.get(9);
            String envergadura = row.get(10);
            String identificacion = row.get(11);
            String canto = row.get(12);
            String ecologia = row.get(13);
            String distribucionEnElMundo = row.get(14);
            String citasEnEspana = row.get(15);
            String enElMundo = row.get(16);
            String enEspana = row.get(17);
            String desplazamientos = row.get(18);
            String poblacion = row.get(19);
            String habitat = row.get(20);
            String alimentacion = row.get(21);
            String reproduccion = row.get(22);
            String amenazas = row.get(23);
            String cantoInfo = row.get(24);

            // Only the id is stored without Util.cleanText.
            ave.id = id;
            ave.nombreComun = Util.cleanText(nombreComun);
            ave.nombreCientifico = Util.cleanText(nombreCientifico);
            ave.nombreCatalan = Util.cleanText(nombreCatalan);
            ave.nombreGallego = Util.cleanText(nombreGallego);
            ave.nombreEuskera = Util.cleanText(nombreEuskera);
            ave.nombreIngles = Util.cleanText(nombreIngles);

            ave.introduccion = Util.cleanText(introduccion);
            ave.clasificacion = Util.cleanText(clasificacion);
            ave.longitud = Util.cleanText(longitud);
            ave.envergadura = Util.cleanText(envergadura);
            ave.identificacion = Util.cleanText(identificacion);
            ave.canto = Util.cleanText(canto);
            ave.ecologia = Util.cleanText(ecologia);
            ave.distribucionEnElMundo = Util.cleanText(distribucionEnElMundo);
            ave.citasEnEspana = Util.cleanText(citasEnEspana);
            ave.enElMundo = Util.cleanText(enElMundo);
            ave.enEspana = Util.cleanText(enEspana);
            ave.desplazamientos = Util.cleanText(desplazamientos);
            ave.poblacion = Util.cleanText(poblacion);
            ave.habitat = Util.cleanText(habitat);
            ave.alimentacion = Util.cleanText(alimentacion);
            ave.reproduccion = Util.cleanText(reproduccion);
            ave.amenazas = Util.cleanText(amenazas);
            ave.canto_info = Util.cleanText(cantoInfo);

            // Presencias del ave
            ave.presenciasTerms = Term.getListaPresenciasAve(app, idAve);
            ave.mesesTerms = Term.getListaMesesAve(context, idAve);

            // Familia del ave
            ave.familiaTerm = Term.getFamiliaAve(context, idAve);

            // Recursos
            ave.recursos = Recurso.getListaRecursosAve(context, idAve);
            // The typed lists are created before the loop, so a found bird always has non-null
            // lists, empty when recursos is null or has no such type.
            ave.imgs = new ArrayList<Recurso>();
            ave.vids = new ArrayList<Recurso>();
            ave.auds = new ArrayList<Recurso>();
            ave.mapas = new ArrayList<Recurso>();
            ave.dibujos = new ArrayList<Recurso>();

            if (ave.recursos != null) {
                for (Recurso rec : ave.recursos) {
                    // Each resource lands in one branch, except drawings, which go to two lists;
                    // with several featured photos the last one wins. A resource with a null tipo
                    // throws here, and cargarAve reports that through errorAlCargarAve.
                    if (rec.tipo.equals(Recurso.TIPO_FOTO_DESTACADA)) {
                        ave.imagenDestacada = rec;
                    } else if (rec.tipo.equals(Recurso.TIPO_FOTO)) {
                        ave.imgs.add(rec);
                    } else if (rec.tipo.equals(Recurso.TIPO_DIBUJO)) {
                        ave.dibujos.add(rec);
                        ave.imgs.add(rec);
                    } else if (rec.tipo.equals(Recurso.TIPO_MAPA)) {
                        ave.mapas.add(rec);
                    } else if (rec.tipo.equals(Recurso.TIPO_CANTO)) {
                        ave.auds.add(rec);
                    } else if (rec.tipo.equals(Recurso.TIPO_VIDEO)) {
                        ave.vids.add(rec);
                    }
                }
            }

            // Calculo los is*****
            ave.isHabitual = ave.checkIfAveIsHabitual();
            ave.isOcasional = ave.checkIfAveIsOcasional();
            ave.isResidente = ave.checkIfAveIsResidente();
            ave.isDePaso = ave.checkIfAveIsDePaso();
            ave.isEstival = ave.checkIfAveIsEstival();
            ave.isInvernante = ave.checkIfAveIsInvernante();

            ave.isEnero = ave.checkIfAveIsEnero();
            ave.isFebrero = ave.checkIfAveIsFebrero();
            ave.isMarzo = ave.checkIfAveIsMarzo();
            ave.isAbril = ave.checkIfAveIsAbril();
            ave.isMayo = ave.checkIfAveIsMayo();
            ave.isJunio = ave.checkIfAveIsJunio();
            ave.isJulio = ave.checkIfAveIsJulio();
            ave.isAgosto = ave.checkIfAveIsAgosto();
            ave.isSeptiembre = ave.checkIfAveIsSeptiembre();
            ave.isOctubre = ave.checkIfAveIsOctubre();
            ave.isNoviembre = ave.checkIfAveIsNoviembre();
            ave.isDiciembre = ave.checkIfAveIsDiciembre();

        }

        return ave;
    }

    /**
     * One static listener is shared by both loaders and by every caller; assigning it replaces the
     * previous one.
     */
    public static IAves avesInterface;

    /**
     * For each load, at most one of the success or error methods runs, and only if a listener is
     * set when the task ends.
     */
    public interface IAves {
        void seCargoListaAves(ArrayList<Ave> arrayAves);
        void seCargoAve(Ave ave);

        void errorAlCargarListaAves(String mensajeError);
        void errorAlCargarAve(String mensajeError);
    }

    /**
     * Chequea si lo esta, siempre, habitualmente u ocasionalmente.
     * @return Si el ave tiene o no alguno de estos term en su array
     */
    public boolean checkIfAveIsHabitual() { return Term.checkIfTextIsOnAnyTerm("habi", this.presenciasTerms); }
    /**
     * Each presence check passes a fixed text fragment and presenciasTerms to
     * Term.checkIfTextIsOnAnyTerm; "ocasi" and "habi" are also the preference values of the list's
     * presence filter, which instead tests the SQL count isOcasional.
     */
    public boolean checkIfAveIsOcasional() { return Term.checkIfTextIsOnAnyTerm("ocasi", this.presenciasTerms); }
    public boolean checkIfAveIsResidente() { return Term.checkIfTextIsOnAnyTerm("resi", this.presenciasTerms); }
    public boolean checkIfAveIsDePaso() { return Term.checkIfTextIsOnAnyTerm("paso", this.presenciasTerms); }
    public boolean checkIfAveIsEstival() { return Term.checkIfTextIsOnAnyTerm("esti", this.presenciasTerms); }
    public boolean checkIfAveIsInvernante() { return Term.checkIfTextIsOnAnyTerm("inve", this.presenciasTerms); }


    /**
     * The month checks pass fixed four-letter fragments, one per month, against mesesTerms.
     */
    public boolean checkIfAveIsEnero() { return Term.checkIfTextIsOnAnyTerm("ener", this.mesesTerms); }
    public boolean checkIfAveIsFebrero() { return Term.checkIfTextIsOnAnyTerm("febr", this.mesesTerms); }
    public boolean checkIfAveIsMarzo() { return Term.checkIfTextIsOnAnyTerm("marz", this.mesesTerms); }
    public boolean checkIfAveIsAbril() { return Term.checkIfTextIsOnAnyTerm("abri", this.mesesTerms); }
    public boolean checkIfAveIsMayo() { return Term.checkIfTextIsOnAnyTerm("mayo", this.mesesTerms); }
    public boolean checkIfAveIsJunio() { return Term.checkIfTextIsOnAnyTerm("juni", this.mesesTerms); }
    public boolean checkIfAveIsJulio() { return Term.checkIfTextIsOnAnyTerm("juli", this.mesesTerms); }
    public boolean checkIfAveIsAgosto() { return Term.checkIfTextIsOnAnyTerm("agos", this.mesesTerms); }
    public boolean checkIfAveIsSeptiembre() { return Term.checkIfTextIsOnAnyTerm("sept", this.mesesTerms); }
    public boolean checkIfAveIsOctubre() { return Term.checkIfTextIsOnAnyTerm("octu", this.mesesTerms); }
    public boolean checkIfAveIsNoviembre() { return Term.checkIfTextIsOnAnyTerm("novi", this.mesesTerms); }
    public boolean checkIfAveIsDiciembre() { return Term.checkIfTextIsOnAnyTerm("dici", this.mesesTerms); }


}
