/*
 * Tests the bird list and the family list as the user reaches them from home. Static helpers here
 * open the list from MainActivity, read the row titles through the adapter and tap a row;
 * FichaAveActivityTest reuses them. The tests cover the default habitual list, the menu's sort and
 * presence options, the delayed search and its empty panel, and the index bar's sections per
 * display language. They also cover opening a card, the navigation menu, and the family list with
 * its search and its filtered bird list. Menu choices and the display language are kept in the
 * app's preferences, so they carry over to later steps within a test.
 */
package com.cymeria.seo.mod_guia_aves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_ajustes.AjustesActivity;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_itinerarios.ListaZonasActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The bird list and the family list, opened from home as the user does. */
@RunWith(RobolectricTestRunner.class)
public class ListaAvesActivityTest {

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
    }

    /** Home's "Guía de aves" row opens the list (the download screen that home opens without an expansion file is skipped). */
    static ListaAvesActivity abrirListaDesdeInicio() {
        // setup() runs the whole start-up, and that can start the expansion-file download screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each call removes one started intent, so after the loop the next intent read is the one
        // the guide row starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the expansion-file download screen
        }
        main.findViewById(R.id.rlGuiaAves).performClick();
        return TestSupport.abrirSiguiente(main, ListaAvesActivity.class);
    }

    /** The titles the list's rows show, in order. */
    static List<String> filas(ListaAvesActivity lista) {
        List<String> filas = new ArrayList<>();
        // The adapter is null until the first load, which gives an empty list. getView with a null
        // convertView builds a fresh row every time.
        for (int i = 0; lista.listView.getAdapter() != null && i < lista.listView.getAdapter().getCount(); i++) {
            View fila = lista.listView.getAdapter().getView(i, null, lista.listView);
            filas.add(((TextView) fila.findViewById(R.id.lblTitulo)).getText().toString());
        }
        return filas;
    }

    static void pulsarFila(ListaAvesActivity lista, String titulo) {
        int pos = filas(lista).indexOf(titulo);
        // Fails with the missing title in the message instead of tapping position -1.
        assertTrue("no row " + titulo, pos >= 0);
        // The position also serves as the item id.
        lista.listView.performItemClick(lista.listView.getAdapter().getView(pos, null, lista.listView), pos, pos);
    }

    @Test
    public void abreConLasAvesHabitualesPorNombreComun() {
        ListaAvesActivity lista = abrirListaDesdeInicio();

        assertEquals("Aves", lista.lblHeaderTitulo.getText().toString());
        // The first screen shows only habitual birds, sorted by common name, so Grulla siberiana
        // is absent.
        assertEquals(Arrays.asList("Águila real", "Buitre leonado", "Garceta común", "Garza real", "Jilguero europeo"), filas(lista));
        View fila = lista.listView.getAdapter().getView(0, null, lista.listView);
        assertEquals("Aquila chrysaetos", ((TextView) fila.findViewById(R.id.lblSubtitulo)).getText().toString());
        assertEquals(View.GONE, lista.panelCargando.getVisibility());
        assertEquals(View.GONE, lista.panelSinResultados.getVisibility());
        assertEquals(View.GONE, lista.tbBuscar.getVisibility());
    }

    @Test
    public void elMenuOrdenaYFiltraPorPresencia() {
        ListaAvesActivity lista = abrirListaDesdeInicio();

        TestSupport.pulsarMenu(lista, "Ordenar por nombre científico");
        // The sort choice persists when the presence filter changes: "Mostrar todas" keeps the
        // scientific order and adds the occasional bird at its place.
        assertEquals(Arrays.asList("Águila real", "Garza real", "Jilguero europeo", "Garceta común", "Buitre leonado"), filas(lista));
        TestSupport.pulsarMenu(lista, "Mostrar sólo aves ocasionales");
        assertEquals(Arrays.asList("Grulla siberiana"), filas(lista));
        TestSupport.pulsarMenu(lista, "Mostrar todas");
        assertEquals(Arrays.asList("Águila real", "Garza real", "Jilguero europeo", "Garceta común", "Buitre leonado", "Grulla siberiana"),
                filas(lista));
        TestSupport.pulsarMenu(lista, "Ordenar por nombre común");
        assertEquals(Arrays.asList("Águila real", "Buitre leonado", "Garceta común", "Garza real", "Grulla siberiana", "Jilguero europeo"),
                filas(lista));
        TestSupport.pulsarMenu(lista, "Mostrar sólo aves habituales");
        assertEquals(Arrays.asList("Águila real", "Buitre leonado", "Garceta común", "Garza real", "Jilguero europeo"), filas(lista));
    }

    @Test
    public void buscarRecargaMedioSegundoDespuesDeEscribir() throws Exception {
        ListaAvesActivity lista = abrirListaDesdeInicio();

        TestSupport.pulsarMenu(lista, "Buscar");
        assertEquals(View.VISIBLE, lista.tbBuscar.getVisibility());
        assertEquals(View.GONE, lista.lblHeaderTitulo.getVisibility());

        // Two edits in a row followed by an idle still leave all five rows; the list reloads only
        // later, and esperar polls for that.
        lista.tbBuscar.setText("garz");
        lista.tbBuscar.setText("garza");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, filas(lista).size());

        TestSupport.esperar(() -> filas(lista).size() == 1);
        assertEquals(Arrays.asList("Garza real"), filas(lista));
    }

    @Test
    public void unaBusquedaSinAvesMuestraElPanelSinResultados() throws Exception {
        ListaAvesActivity lista = abrirListaDesdeInicio();

        TestSupport.pulsarMenu(lista, "Buscar");
        // No bird matches, so once the empty list arrives the no-results panel and its text show.
        lista.tbBuscar.setText("pingüino");
        TestSupport.esperar(() -> filas(lista).isEmpty());

        assertEquals(View.VISIBLE, lista.panelSinResultados.getVisibility());
        assertEquals("Listado sin resultados", lista.lblSinResultados.getText().toString());
    }

    @Test
    public void laBarraIndiceTieneLasInicialesDeLosNombresMostrados() {
        // Stored before the list opens, so the first load already uses the Basque names.
        TestSupport.app().preferencias.edit().putInt(TestSupport.app().CONFIG_KEY_IDIOMA_AVE_MOSTRAR, 24).commit();
        ListaAvesActivity lista = abrirListaDesdeInicio();

        // Basque names; Garceta común has none there: it goes last, as "Sin nombre", with no letter.
        assertEquals(Arrays.asList("Arrano beltza", "Karnaba", "Lertsun hauskara", "Sai arrea", "Sin nombre"), filas(lista));
        ListaAvesActivity.ListAveAdapter adapter = (ListaAvesActivity.ListAveAdapter) lista.listView.getAdapter();
        // One section per distinct initial of the shown names; "Sin nombre" adds none. Section 2,
        // "L", points at row 2, Lertsun hauskara.
        assertArrayEquals(new Object[] {"A", "K", "L", "S"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(2));

        TestSupport.app().preferencias.edit().putInt(TestSupport.app().CONFIG_KEY_IDIOMA_AVE_MOSTRAR, 20).commit();
        // Changing the language alone rebuilds nothing; choosing a sort reloads the list and
        // creates the adapter again, so it is fetched anew.
        TestSupport.pulsarMenu(lista, "Ordenar por nombre común");
        adapter = (ListaAvesActivity.ListAveAdapter) lista.listView.getAdapter();
        // "Águila" is indexed under A, and G points at the first G name (Garceta común).
        assertArrayEquals(new Object[] {"A", "B", "G", "J"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(2));
    }

    @Test
    public void unaFilaAbreLaFichaDeEseAve() {
        ListaAvesActivity lista = abrirListaDesdeInicio();

        pulsarFila(lista, "Garza real");

        // peek leaves the intent in the queue, so abrirSiguiente can still start the card from it.
        Intent intent = shadowOf(lista).peekNextStartedActivity();
        assertEquals("3", intent.getStringExtra(FichaAveActivity.PARAM_KEY_ID_AVE));
        FichaAveActivity ficha = TestSupport.abrirSiguiente(lista, FichaAveActivity.class);
        assertEquals("Garza real", ficha.lblHeaderTitulo.getText().toString());
    }

    @Test
    public void elMenuLlevaAInicioItinerariosYAjustesDeIdioma() {
        ListaAvesActivity lista = abrirListaDesdeInicio();
        ShadowActivity shadow = shadowOf(lista);

        TestSupport.pulsarMenu(lista, "Ir a Inicio");
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The home intent carries exactly FLAG_ACTIVITY_CLEAR_TOP and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());

        TestSupport.pulsarMenu(lista, "Ir a Itinerarios");
        intent = shadow.getNextStartedActivity();
        assertEquals(ListaZonasActivity.class.getName(), intent.getComponent().getClassName());

        TestSupport.pulsarMenu(lista, "Ajustes de idioma");
        // The language settings open for a result, tagged with the list's request code, so the
        // list can react when they close.
        ShadowActivity.IntentForResult paraResultado = shadow.getNextStartedActivityForResult();
        assertEquals(AjustesActivity.class.getName(), paraResultado.intent.getComponent().getClassName());
        assertEquals(ListaAvesActivity.REQUEST_CODE_ACTIVITY_AJUSTES, paraResultado.requestCode);
    }

    @Test
    public void lasFamiliasSeBuscanYUnaAbreSusAves() {
        ListaAvesActivity lista = abrirListaDesdeInicio();
        TestSupport.pulsarMenu(lista, "Mostrar familias");
        ListaFamiliasActivity familias = TestSupport.abrirSiguiente(lista, ListaFamiliasActivity.class);

        // Families are listed alphabetically.
        assertEquals(Arrays.asList("Accipitridae", "Ardeidae", "Fringillidae", "Gruidae"), filasFamilias(familias));

        TestSupport.pulsarMenu(familias, "Buscar");
        assertEquals(View.VISIBLE, familias.tbBuscar.getVisibility());
        familias.tbBuscar.setText("ar");
        // Unlike the bird search, the family search filters as soon as the looper is idled. "ar"
        // matches only Ardeidae.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ardeidae"), filasFamilias(familias));

        // The click needs no row view; position 0 is enough to open that family's birds.
        familias.listView.performItemClick(null, 0, 0);
        ListaAvesActivity aves = TestSupport.abrirSiguiente(familias, ListaAvesActivity.class);
        assertEquals("Familia Ardeidae", aves.lblHeaderTitulo.getText().toString());
        // The family list shows both Ardeidae birds, and the title names the family.
        assertEquals(Arrays.asList("Garceta común", "Garza real"), filas(aves));
    }

    static List<String> filasFamilias(ListaFamiliasActivity familias) {
        List<String> filas = new ArrayList<>();
        // Unlike filas, this assumes the adapter is already set.
        for (int i = 0; i < familias.listView.getAdapter().getCount(); i++) {
            View fila = familias.listView.getAdapter().getView(i, null, familias.listView);
            filas.add(((TextView) fila.findViewById(R.id.lblTitulo)).getText().toString());
        }
        return filas;
    }
}
