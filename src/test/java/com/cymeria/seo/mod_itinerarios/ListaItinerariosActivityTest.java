/*
 * Robolectric tests of a zone's itinerary list, each opened by abrir through the zone card's
 * itineraries button. One checks that the routes and the zone's POIs are drawn on the map and that
 * rows are sorted by name. It also checks that a callout on a route, or a row tap, starts the
 * itinerary card with that route's id. The other opens the infographic-map gallery of a zone that
 * has maps, and the warning toast of a zone that has none.
 */
package com.cymeria.seo.mod_itinerarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.model.Poi;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_global.model.Ruta;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaItinerariosActivityTest {

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
    }

    /** The zone's card, then its itineraries button. */
    private static ListaItinerariosActivity abrir(String zona) throws Exception {
        FichaZonaActivity ficha = PasosMapa.abrirFichaZona(zona);
        ficha.btnItinerarios.performClick();
        return TestSupport.abrirSiguiente(ficha, ListaItinerariosActivity.class);
    }

    @Test
    public void rutasComoLineasPoisComoPuntosFilasYCallout() throws Exception {
        ListaItinerariosActivity lista = abrir("Hoces del río Duratón");
        // Five graphics, two routes and three POIs, mean drawing has finished.
        TestSupport.esperar(() -> lista.capaGeometrias.getGraphicIDs().length == 5);
        assertTrue("graphics layer on the map", Arrays.asList(lista.mapView.getLayers()).contains(lista.capaGeometrias));

        // the two routes as lines first, then the zone's three POIs as points
        List<String> dibujados = new ArrayList<>();
        Polyline ruta201 = null;
        // Each graphic must be either a Ruta-tagged polyline or a Poi-tagged point; ids are
        // collected in drawing order and route 201's line is kept for the tap below.
        for (int id : lista.capaGeometrias.getGraphicIDs()) {
            Graphic gr = lista.capaGeometrias.getGraphic(id);
            boolean esRuta = Ruta.class.getName().equals(gr.getAttributes().get("clase"));
            assertEquals(esRuta, gr.getGeometry() instanceof Polyline);
            assertEquals(!esRuta, gr.getGeometry() instanceof Point && Poi.class.getName().equals(gr.getAttributes().get("clase")));
            dibujados.add((String) gr.getAttributes().get("id"));
            if ("201".equals(gr.getAttributes().get("id"))) ruta201 = (Polyline) gr.getGeometry();
        }
        // Routes come first, 201 then 202, followed by POIs 303, 301 and 302.
        assertEquals(Arrays.asList("201", "202", "303", "301", "302"), dibujados);

        // rows by name
        assertEquals(2, lista.listView.getAdapter().getCount());
        // Row 1 is "Sepúlveda y la Glorieta", which sorts after "Ermita de San Frutos", and the
        // row tap below shows it belongs to route 202.
        TextView titulo = lista.listView.getAdapter().getView(1, null, lista.listView).findViewById(R.id.lblTitulo);
        assertEquals("Sepúlveda y la Glorieta", titulo.getText().toString());

        // a tap on the route (its middle vertex, away from the POIs) shows its callout, which opens its card
        PasosMapa.pulsarEn(lista.mapView, ruta201.getPoint(1));
        assertTrue(lista.callout.isShowing());
        assertEquals("Ermita de San Frutos", PasosMapa.textoCallout(lista.mapView));
        // Clicking the callout's content starts the card with the route's id, 201.
        PasosMapa.contenidoCallout(lista.mapView).performClick();
        Intent desdeCallout = shadowOf(lista).getNextStartedActivity();
        assertEquals(FichaItinerarioActivity.class.getName(), desdeCallout.getComponent().getClassName());
        assertEquals("201", desdeCallout.getStringExtra(FichaItinerarioActivity.PARAM_KEY_ID_ITINERARIO));
        // A tap at pixel 1, 1, away from every graphic, closes the callout.
        PasosMapa.pulsar(lista.mapView, 1, 1);
        assertFalse(lista.callout.isShowing());

        // and so does a row
        lista.listView.performItemClick(null, 1, 1);
        assertEquals("202", shadowOf(lista).getNextStartedActivity().getStringExtra(FichaItinerarioActivity.PARAM_KEY_ID_ITINERARIO));
    }

    @Test
    public void mapaInfograficoDeLaZonaOAvisoSiNoTiene() throws Exception {
        ListaItinerariosActivity lista = abrir("Hoces del río Duratón");
        // The button is pressed only after the zone has loaded.
        TestSupport.esperar(() -> lista.miZona != null);
        lista.btnMapaInfografico.performClick();
        List<String> mapas = new ArrayList<>();
        for (Recurso r : TestSupport.galeriaAbierta(lista, "Mapa infográfico")) {
            mapas.add(r.idRecurso);
        }
        // The gallery titled "Mapa infográfico" holds resources 2004 and 2005 in that order.
        assertEquals(Arrays.asList("2004", "2005"), mapas);

        ListaItinerariosActivity sinMapas = abrir("Laguna de Gallocanta");
        TestSupport.esperar(() -> sinMapas.miZona != null);
        // This zone also has no itinerary rows.
        assertEquals(0, sinMapas.listView.getAdapter().getCount());
        sinMapas.btnMapaInfografico.performClick();
        // With no maps nothing is started, and a toast says so.
        assertNull(shadowOf(sinMapas).getNextStartedActivity());
        assertEquals("No se dispone de mapa infográfico", ShadowToast.getTextOfLatestToast());
    }
}
