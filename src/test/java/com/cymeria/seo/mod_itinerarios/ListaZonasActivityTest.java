/*
 * Tests the zones list screen under Robolectric: the list rows read from the database, one map
 * graphic per zone, and the callout and row taps that open a zone's card. It also covers the map
 * and list resize buttons, the infographic gallery and the header menu. Most tests enter through
 * PasosMapa, which starts home and clicks its itineraries row. puntoZona finds a zone's graphic by
 * its "id" attribute so that a tap can be aimed at that point's pixel. One test controls whether
 * the map or the data arrives first, to show the points appear either way.
 */
package com.cymeria.seo.mod_itinerarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_home.MainActivity;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ListaZonasActivityTest {

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
    }

    /** The graphic of the zone with that id on the zones map, or null. */
    private static Point puntoZona(ListaZonasActivity lista, String id) {
        // Compares the wanted id against each graphic's "id" attribute and returns the first
        // match. With no match it gives null, so a caller's getX would then throw a
        // NullPointerException.
        for (int gid : lista.capaGeometrias.getGraphicIDs()) {
            if (id.equals(lista.capaGeometrias.getGraphic(gid).getAttributes().get("id"))) {
                return (Point) lista.capaGeometrias.getGraphic(gid).getGeometry();
            }
        }
        return null;
    }

    @Test
    public void filasPuntosYCalloutQueAbreLaFicha() throws Exception {
        ListaZonasActivity lista = PasosMapa.abrirListaZonas();
        // The graphics are added only once both the map and the data are ready, so the test waits
        // for all three before checking anything.
        TestSupport.esperar(() -> lista.capaGeometrias.getGraphicIDs().length == 3);

        // rows from the database, by name
        assertEquals(3, lista.listView.getAdapter().getCount());
        String[] nombres = {"Delta del Ebro", "Hoces del río Duratón", "Laguna de Gallocanta"};
        for (int i = 0; i < 3; i++) {
            // Passing a null convertView makes the adapter build a new row on each call, so rows
            // can be read whether or not they are laid out.
            View fila = lista.listView.getAdapter().getView(i, null, lista.listView);
            assertEquals(nombres[i], ((TextView) fila.findViewById(R.id.lblTitulo)).getText().toString());
        }
        // Row 1 is zone 101: its name matches the callout text checked below for the point of zone
        // 101.
        View fila101 = lista.listView.getAdapter().getView(1, null, lista.listView);
        // the detail is the location's first 49 characters, HTML rendered
        assertEquals("Segovia, entre Sepúlveda y el embalse de Burgo",
                ((TextView) fila101.findViewById(R.id.lblDetalle)).getText().toString().trim());

        // one point per zone, projected into Web Mercator from the zone's lon/lat
        assertTrue("graphics layer on the map", Arrays.asList(lista.mapView.getLayers()).contains(lista.capaGeometrias));
        Point p101 = puntoZona(lista, "101");
        // The tolerance of 1 accepts rounding of the projected coordinates to within one Web
        // Mercator unit.
        assertEquals(-428691.4, p101.getX(), 1);
        assertEquals(5061524.6, p101.getY(), 1);

        // a tap on the zone shows its callout; the callout opens the card of that zone
        PasosMapa.pulsarEn(lista.mapView, p101);
        assertTrue(lista.callout.isShowing());
        assertEquals("Hoces del río Duratón", PasosMapa.textoCallout(lista.mapView));
        PasosMapa.contenidoCallout(lista.mapView).performClick();
        // getNextStartedActivity only records the intent and does not launch the card.
        Intent ficha = shadowOf(lista).getNextStartedActivity();
        assertEquals(FichaZonaActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals("101", ficha.getStringExtra(FichaZonaActivity.PARAM_KEY_ID_ZONA));

        // a tap far from every zone hides it
        PasosMapa.pulsar(lista.mapView, 1, 1);
        assertFalse(lista.callout.isShowing());

        // a row opens its zone's card too
        lista.listView.performItemClick(null, 2, 2);
        assertEquals("103", shadowOf(lista).getNextStartedActivity().getStringExtra(FichaZonaActivity.PARAM_KEY_ID_ZONA));
    }

    @Test
    public void losPuntosLleganConElMapaYLosDatosEnCualquierOrden() throws Exception {
        MainActivity main = PasosMapa.inicio();
        main.findViewById(R.id.rlItinerariosOrnitologicos).performClick();
        // The row's intent is captured but not started, so the test can build two activities from
        // it under its own control.
        Intent intent = shadowOf(main).getNextStartedActivity();

        // Map first: the zones' load waits in this executor until the map has initialized.
        List<Runnable> pendientes = new ArrayList<>();
        // From here on, AsyncTask work is collected in pendientes instead of being run, which
        // holds the zones' load back.
        ShadowPausedAsyncTask.overrideExecutor((Executor) pendientes::add);
        // setup() runs the whole lifecycle, so the map initializes while the load waits in the
        // list.
        ListaZonasActivity primero = Robolectric.buildActivity(ListaZonasActivity.class, intent).setup().get();
        TestSupport.esperar(() -> primero.loadedMap);
        assertEquals(0, primero.capaGeometrias.getGraphicIDs().length);
        pendientes.forEach(Runnable::run);
        // Running the tasks leaves their results posted to the main looper; idling delivers them
        // so the points get drawn.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, primero.capaGeometrias.getGraphicIDs().length);

        // Data first: the zones reach the screen before the map's INITIALIZED, queued by create, is handled.
        ActivityController<ListaZonasActivity> controlador = Robolectric.buildActivity(ListaZonasActivity.class, intent).create();
        ListaZonasActivity segundo = controlador.get();
        // The zones are handed in directly as a copy of the first activity's list. The executor is
        // still overridden, so any load that create starts would sit unrun in pendientes, and the
        // points can only come from this list.
        segundo.seCargoListaZonas(new ArrayList<>(primero.arrayZonas));
        assertTrue(segundo.loadedData);
        assertFalse(segundo.loadedMap);
        assertEquals(0, segundo.capaGeometrias.getGraphicIDs().length);
        // The rest of the lifecycle lets the queued map event run, and only then are the three
        // points drawn.
        controlador.start().postCreate(null).resume().visible();
        TestSupport.esperar(() -> segundo.loadedMap);
        assertEquals(3, segundo.capaGeometrias.getGraphicIDs().length);
    }

    @Test
    public void ampliarYReducirMapaYLista() throws Exception {
        ListaZonasActivity lista = PasosMapa.abrirListaZonas();
        TestSupport.esperar(() -> lista.loadedMap);
        assertEquals(View.VISIBLE, lista.btnAmpliarMapa.getVisibility());
        assertEquals(View.GONE, lista.panelCargandoMapa.getVisibility());
        // 200 dp converted to pixels for the test display is the map height in the reduced state,
        // expected after both "reducir" buttons.
        int alto = Util.dpToPx(200, lista);

        lista.btnAmpliarMapa.performClick();
        // Enlarging the map sets its height to MATCH_PARENT. The list's enlarge button below
        // instead sets the map to 0 height.
        assertMapa(lista, RelativeLayout.LayoutParams.MATCH_PARENT);
        assertBotones(lista, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);

        lista.btnReducirMapa.performClick();
        assertMapa(lista, alto);
        assertBotones(lista, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);

        lista.btnAmpliarLista.performClick();
        assertMapa(lista, 0);
        assertBotones(lista, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);

        lista.btnReducirLista.performClick();
        assertMapa(lista, alto);
        assertBotones(lista, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
    }

    /**
     * Also checks, in every state, that the map keeps its rule to sit below the header.
     */
    private static void assertMapa(ListaZonasActivity lista, int alto) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lista.mapView.getLayoutParams();
        assertEquals(alto, lp.height);
        assertEquals(R.id.header, lp.getRules()[RelativeLayout.BELOW]);
    }

    /**
     * Arguments follow the button order: enlarge map, reduce map, enlarge list, reduce list,
     * infographic map.
     */
    private static void assertBotones(ListaZonasActivity lista, int ampliarMapa, int reducirMapa, int ampliarLista,
            int reducirLista, int infografico) {
        assertEquals(ampliarMapa, lista.btnAmpliarMapa.getVisibility());
        assertEquals(reducirMapa, lista.btnReducirMapa.getVisibility());
        assertEquals(ampliarLista, lista.btnAmpliarLista.getVisibility());
        assertEquals(reducirLista, lista.btnReducirLista.getVisibility());
        assertEquals(infografico, lista.btnMapaInfografico.getVisibility());
    }

    @Test
    public void mapaInfograficoYMenu() throws Exception {
        ListaZonasActivity lista = PasosMapa.abrirListaZonas();
        MainApp app = TestSupport.app();

        lista.btnMapaInfografico.performClick();
        ArrayList<Recurso> recursos = TestSupport.galeriaAbierta(lista, "Mapa infográfico");
        assertEquals(1, recursos.size());
        // The gallery holds exactly one resource, and it comes from a drawable rather than from
        // the database.
        assertEquals(R.drawable.espana_zonas, recursos.get(0).resId);

        TestSupport.pulsarMenu(lista, "Ir a Inicio");
        Intent inicio = shadowOf(lista).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        // The flag is checked as a bit, so other flags on the intent do not matter.
        assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // commit() stores a family filter and an order of 11 synchronously, so the menu tap below
        // starts from non-default values.
        app.preferencias.edit().putString(MainApp.FILTER_KEY_AVE_ID_FAMILIA, "2").putInt(MainApp.ORDER_KEY_AVE, 11).commit();
        TestSupport.pulsarMenu(lista, "Ir a Guía de aves");
        assertNull(app.preferencias.getString(MainApp.FILTER_KEY_AVE_ID_FAMILIA, null));
        // After the tap the family filter is gone and the order is 10, which tells it apart from
        // the 11 stored before.
        assertEquals(10, app.preferencias.getInt(MainApp.ORDER_KEY_AVE, 0));
        ListaAvesActivity aves = TestSupport.abrirSiguiente(lista, ListaAvesActivity.class);
        assertEquals("Aves", ((TextView) aves.findViewById(R.id.lblHeaderTitulo)).getText().toString());

        TestSupport.pulsarMenu(lista, "Tipo de mapa");
        assertEquals("Tipo de mapa", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
