/*
 * Robolectric test that walks the zone list, an itinerary list and an itinerary card, choosing a
 * base layer by its label on each through PasosMapa.elegirCapaBase. After every choice assertCapas
 * checks that the map holds exactly two layers: the chosen base at index 0 and the screen's own
 * graphics layer, with its full graphic count, at index 1. The last choice made on one screen is
 * the base the next screen opens with, and choosing the current base again keeps the same layer
 * object.
 */
package com.cymeria.seo.mod_itinerarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.map_layer_change.CapaBase;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The base-layer dialog of the three map screens swaps the map's layer 0 and leaves the graphics above it. */
@RunWith(RobolectricTestRunner.class)
public class CapaBaseTest {

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
    }

    /** Layer 0 is the base layer given; the screen's graphics layer, with its graphics, is layer 1 and last. */
    private static void assertCapas(MapView mapView, GraphicsLayer geometrias, int graficos, Object base) {
        // A String base is compared with a tiled layer's URL and anything else with a Bing layer's
        // map style; if layer 0 is the other kind the cast throws and the test fails.
        Layer[] capas = mapView.getLayers();
        assertEquals(2, capas.length);
        assertSame(geometrias, capas[1]);
        assertEquals(graficos, geometrias.getGraphicIDs().length);
        if (base instanceof String) {
            assertEquals(base, ((ArcGISTiledMapServiceLayer) capas[0]).getUrl());
        } else {
            assertEquals(base, ((BingMapsLayer) capas[0]).getMapStyle());
        }
    }

    @Test
    public void cadaPantallaCambiaLaCapa0YConservaLosGraficos() throws Exception {
        ListaZonasActivity zonas = PasosMapa.abrirListaZonas();
        // Waiting for the drawn flag ensures the three zone graphics are in the layer before they
        // are counted.
        TestSupport.esperar(() -> zonas.drawedGeometries);
        // The zone list opens on the topographic layer.
        assertCapas(zonas.mapView, zonas.capaGeometrias, 3, CapaBase.URL_ARCGIS_TOPOGRAFICO);

        PasosMapa.elegirCapaBase(zonas, "Bing: carreteras");
        assertCapas(zonas.mapView, zonas.capaGeometrias, 3, BingMapsLayer.MapStyle.Road);
        PasosMapa.elegirCapaBase(zonas, "Bing: aérea");
        assertCapas(zonas.mapView, zonas.capaGeometrias, 3, BingMapsLayer.MapStyle.Aerial);
        PasosMapa.elegirCapaBase(zonas, "Imagen de satélite");
        assertCapas(zonas.mapView, zonas.capaGeometrias, 3, CapaBase.URL_ARCGIS_SATELITE);
        // Choosing the current base again must leave the very same layer object in place, not a
        // rebuilt one.
        Layer satelite = zonas.mapView.getLayers()[0];
        PasosMapa.elegirCapaBase(zonas, "Imagen de satélite");
        assertSame(satelite, zonas.mapView.getLayers()[0]);

        // The choice holds for the next map screen, which starts on it; its own dialog swaps it.
        zonas.listView.performItemClick(null, 1, 1);
        // Row 1 opens a zone card whose itineraries button leads to a second map screen.
        FichaZonaActivity ficha = TestSupport.abrirSiguiente(zonas, FichaZonaActivity.class);
        ficha.btnItinerarios.performClick();
        ListaItinerariosActivity itinerarios = TestSupport.abrirSiguiente(ficha, ListaItinerariosActivity.class);
        // Five graphics, two routes and three points, mark the end of that screen's drawing.
        TestSupport.esperar(() -> itinerarios.capaGeometrias.getGraphicIDs().length == 5);
        // It opens on the satellite layer chosen on the zone list.
        assertCapas(itinerarios.mapView, itinerarios.capaGeometrias, 5, CapaBase.URL_ARCGIS_SATELITE);
        PasosMapa.elegirCapaBase(itinerarios, "Bing: aérea con etiquetas");
        assertCapas(itinerarios.mapView, itinerarios.capaGeometrias, 5, BingMapsLayer.MapStyle.AerialWithLabels);

        itinerarios.listView.performItemClick(null, 0, 0);
        FichaItinerarioActivity itinerario = TestSupport.abrirSiguiente(itinerarios, FichaItinerarioActivity.class);
        TestSupport.esperar(() -> itinerario.drawedGeometries);
        // The itinerary card opens with four graphics on the Bing aerial-with-labels style chosen
        // on the list.
        assertCapas(itinerario.mapView, itinerario.capaGeometrias, 4, BingMapsLayer.MapStyle.AerialWithLabels);
        PasosMapa.elegirCapaBase(itinerario, "Mapa topográfico");
        assertCapas(itinerario.mapView, itinerario.capaGeometrias, 4, CapaBase.URL_ARCGIS_TOPOGRAFICO);
    }
}
