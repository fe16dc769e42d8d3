/*
 * Tests the bird queries in Ave against the sample database that TestSupport's app holds. Each
 * query goes through the static Ave.avesInterface callback. setUp points that callback at one
 * shared list, and the ids and cargarAve helpers clear the list, trigger a load, and idle the main
 * looper before reading it. Filters and orderings are plain SharedPreferences entries, so ids
 * resets them and then stores only the pairs a call asks for. From the asserted lists, the sample
 * birds are 1 Águila real, 2 Buitre leonado, 3 Garza real, 4 Garceta común, 5 Grulla siberiana and
 * 6 Jilguero europeo.
 */
package com.cymeria.seo.mod_global.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bird queries behind the list and the card, on the sample database the app makes at start. */
@RunWith(RobolectricTestRunner.class)
public class AveTest {

    /**
     * One app instance per test object; its preferences and database persist across the calls made
     * inside a test.
     */
    private final MainApp app = TestSupport.app();
    /**
     * Receives every bird the callbacks deliver, both whole lists and single birds; the helpers
     * clear it before each load so results never mix.
     */
    private final List<Ave> recibidas = new ArrayList<>();

    @Before
    public void setUp() {
        // Called before the callback is installed; the helpers still idle the main looper
        // afterwards so that posted results have arrived before they are read.
        TestSupport.tareasSincronas();
        // avesInterface is a static field, so each test replaces whatever an earlier test left
        // there. The error callbacks do nothing, so a failed load appears as an empty list here,
        // or as a size failure in cargarAve.
        Ave.avesInterface = new Ave.IAves() {
            public void seCargoListaAves(ArrayList<Ave> arrayAves) {
                recibidas.addAll(arrayAves);
            }

            public void seCargoAve(Ave ave) {
                recibidas.add(ave);
            }

            public void errorAlCargarListaAves(String mensajeError) {
            }

            public void errorAlCargarAve(String mensajeError) {
            }
        };
    }

    /** The ids Ave.cargarListaAves hands on, after clearing the filters and storing the given key/value pairs. */
    private List<String> ids(Object... clavesYValores) {
        // Both resets come first so that a key stored by an earlier ids call cannot carry over;
        // for example, ids() straight after a family filter still returns all six birds.
        app.resetAveFilters();
        app.resetAveOrders();
        SharedPreferences.Editor edit = app.preferencias.edit();
        // Arguments alternate key, value, so callers pass an even count. Integer values are stored
        // with putInt and anything else with putString, which matches how the order and language
        // keys (ints) and the filter keys (strings) are read.
        for (int i = 0; i < clavesYValores.length; i += 2) {
            if (clavesYValores[i + 1] instanceof Integer) {
                edit.putInt((String) clavesYValores[i], (Integer) clavesYValores[i + 1]);
            } else {
                edit.putString((String) clavesYValores[i], (String) clavesYValores[i + 1]);
            }
        }
        // commit writes synchronously, so the load on the next lines already sees the new values.
        edit.commit();
        recibidas.clear();
        Ave.cargarListaAves(app);
        // Runs the posted seCargoListaAves callback; without it, recibidas would still be empty
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (Ave ave : recibidas) {
            ids.add(ave.id);
        }
        return ids;
    }

    private Ave cargarAve(String id) {
        recibidas.clear();
        Ave.cargarAve(app, id);
        shadowOf(Looper.getMainLooper()).idle();
        // A load by id must deliver exactly one bird, even for an unknown id (see
        // unIdDesconocidoDaUnAveEnBlanco).
        assertEquals(1, recibidas.size());
        return recibidas.get(0);
    }

    @Test
    public void cadaFiltroConSuTipoDeRelacion() {
        // With nothing set, all six birds come back, the occasional one (5) included, in the same
        // order that ORDER_KEY_AVE 10 gives.
        assertEquals(Arrays.asList("1", "2", "4", "3", "5", "6"), ids());
        assertEquals(Arrays.asList("1", "2", "4", "3", "6"), ids(app.FILTER_KEY_AVE_PRESENCIA, "habi"));
        assertEquals(Arrays.asList("5"), ids(app.FILTER_KEY_AVE_PRESENCIA, "ocasi"));
        // Family 2 yields 4 and 3, which are the two birds the family screen later lists under
        // Ardeidae.
        assertEquals(Arrays.asList("4", "3"), ids(app.FILTER_KEY_AVE_ID_FAMILIA, "2"));
        assertEquals(Arrays.asList("5"), ids(app.FILTER_KEY_AVE_ID_FAMILIA, "3", app.FILTER_KEY_AVE_PRESENCIA, "ocasi"));
        // Filters combine with AND: family 3 holds only the occasional bird, so asking for
        // habitual ones as well leaves nothing.
        assertEquals(Arrays.asList(), ids(app.FILTER_KEY_AVE_ID_FAMILIA, "3", app.FILTER_KEY_AVE_PRESENCIA, "habi"));

        // Birds related to a bird: those its relations list, by song ('1') or by look ('2'); one row each without a type.
        assertEquals(Arrays.asList("6"), ids(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA, "1", app.FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION, "1"));
        assertEquals(Arrays.asList("2"), ids(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA, "1", app.FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION, "2"));
        // With no relation type, bird 3's related birds are returned one row each.
        assertEquals(Arrays.asList("4"), ids(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA, "3"));

        // Birds of a zone by relation: 1 resident, 2 summer, 3 winter, 4 passage.
        assertEquals(Arrays.asList("1", "2"), ids(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, "101", app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "1"));
        assertEquals(Arrays.asList("4"), ids(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, "101", app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "2"));
        assertEquals(Arrays.asList("3"), ids(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, "101", app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "3"));
        assertEquals(Arrays.asList("5"), ids(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, "101", app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "4"));
        // Without a relation type, zone 102 returns its birds once each, whatever kind of relation
        // links them.
        assertEquals(Arrays.asList("2", "4", "3", "6"), ids(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, "102"));
    }

    @Test
    public void laBusquedaMiraElIdiomaElegidoYElCientificoSinTildes() {
        String texto = app.FILTER_KEY_AVE_TEXTO_BUSQUEDA;
        String idioma = app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR;
        // The match ignores accents and case: "aguila" finds Águila real, and "GARCETA COMUN"
        // finds Garceta común.
        assertEquals(Arrays.asList("1"), ids(texto, "aguila"));
        assertEquals(Arrays.asList("4"), ids(texto, "GARCETA COMUN"));
        assertEquals(Arrays.asList("2"), ids(texto, "gyps"));
        // A search combines with the presence filter, so 5 is not counted even though the search
        // could match other birds.
        assertEquals(Arrays.asList("4", "3"), ids(texto, "garz", app.FILTER_KEY_AVE_PRESENCIA, "habi"));
        assertEquals(Arrays.asList("1"), ids(texto, "aliga", idioma, 22));
        // With language 22 chosen, the Spanish name no longer matches, while a scientific name
        // still does (see "ardea" under 23).
        assertEquals(Arrays.asList(), ids(texto, "aguila", idioma, 22));
        assertEquals(Arrays.asList("6"), ids(texto, "xilgaro", idioma, 23));
        assertEquals(Arrays.asList("3"), ids(texto, "ardea", idioma, 23));
        assertEquals(Arrays.asList("1"), ids(texto, "beltza", idioma, 24));
        assertEquals(Arrays.asList("6"), ids(texto, "goldfinch", idioma, 25));
        assertEquals(Arrays.asList(), ids(texto, "it's"));
    }

    @Test
    public void ordenaPorNombreEnElIdiomaElegidoOPorCientifico() {
        String orden = app.ORDER_KEY_AVE;
        String idioma = app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR;
        // Order 10 gives the same sequence as no order key at all.
        assertEquals(Arrays.asList("1", "2", "4", "3", "5", "6"), ids(orden, 10));
        // Order 11 gives the sequence that the list's "Ordenar por nombre científico" menu shows
        // (Aquila, Ardea, … Grus).
        assertEquals(Arrays.asList("1", "3", "6", "4", "2", "5"), ids(orden, 11));
        assertEquals(Arrays.asList("1", "3", "6", "5", "4", "2"), ids(orden, 10, idioma, 22));
        assertEquals(Arrays.asList("1", "4", "3", "5", "2", "6"), ids(orden, 10, idioma, 23));
        assertEquals(Arrays.asList("6", "1", "3", "2", "4", "5"), ids(orden, 10, idioma, 25));
        assertEquals(Arrays.asList("1", "3", "6", "4", "2", "5"), ids(orden, 11, idioma, 25));
        // Garceta común (4) has an empty Basque name: it goes after every named bird.
        assertEquals(Arrays.asList("1", "6", "5", "3", "2", "4"), ids(orden, 10, idioma, 24));
    }

    @Test
    public void unNombreQueFaltaEnElIdiomaElegidoVaAlFinal() {
        // Edits the shared sample database for this test only, so that a NULL name can be compared
        // with the empty Basque name in the test above.
        TestSupport.sql("UPDATE aves SET nombre_ingles = NULL WHERE id = ?", "4");
        // Compared with the language-25 order in ordenaPorNombreEnElIdiomaElegidoOPorCientifico
        // (6, 1, 3, 2, 4, 5), bird 4 moves from fifth place to last once its name is NULL.
        assertEquals(Arrays.asList("6", "1", "3", "2", "5", "4"), ids(app.ORDER_KEY_AVE, 10, app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR, 25));
    }

    @Test
    public void lasMarcasDePresenciaYMesesSalenDeLosTermsDelAve() {
        Ave garceta = cargarAve("4");
        // The flags come from the bird's terms: Garceta común is habitual, summer and passage, and
        // none of the other three.
        assertTrue(garceta.isHabitual && garceta.isEstival && garceta.isDePaso);
        assertFalse(garceta.isOcasional || garceta.isResidente || garceta.isInvernante);
        boolean[] meses = {garceta.isEnero, garceta.isFebrero, garceta.isMarzo, garceta.isAbril, garceta.isMayo, garceta.isJunio,
                garceta.isJulio, garceta.isAgosto, garceta.isSeptiembre, garceta.isOctubre, garceta.isNoviembre, garceta.isDiciembre};
        // Months are marked from April to September; all others are unmarked.
        assertEquals("[false, false, false, true, true, true, true, true, true, false, false, false]", Arrays.toString(meses));
        assertEquals("Ardeidae", garceta.familiaTerm.nombre);

        // A Term with no nombre has to be skipped without failing, while the other Term still
        // matches.
        Term sinNombre = new Term();
        Term dePaso = new Term();
        dePaso.nombre = "De paso";
        ArrayList<Term> terms = new ArrayList<>(Arrays.asList(sinNombre, dePaso));
        // The match is a case-insensitive substring of a term's name ("PASO" in "De paso"). Empty
        // text, null text and a null list all give false.
        assertTrue(Term.checkIfTextIsOnAnyTerm("PASO", terms));
        assertFalse(Term.checkIfTextIsOnAnyTerm("esti", terms));
        assertFalse(Term.checkIfTextIsOnAnyTerm("", terms));
        assertFalse(Term.checkIfTextIsOnAnyTerm(null, terms));
        assertFalse(Term.checkIfTextIsOnAnyTerm("paso", null));
    }

    @Test
    public void unIdDesconocidoDaUnAveEnBlanco() {
        // An unknown id still reaches seCargoAve, as a bird whose fields are left null or false
        // rather than as an error.
        Ave ave = cargarAve("999");

        assertNull(ave.id);
        assertNull(ave.nombreComun);
        assertNull(ave.imagenDestacada);
        assertNull(ave.imgs);
        assertFalse(ave.isHabitual || ave.isOcasional || ave.isEnero);
    }
}
