/*
 * Robolectric tests of the itinerary card. One builds the card directly for itinerary 201 and
 * presses the AR button before the route has loaded. The other reaches the card through the zone
 * card and the itinerary list, then checks its texts, its map graphics and callout, the POIs
 * handed to the AR screen and the share intent.
 */
package com.cymeria.seo.mod_itinerarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.model.Poi;
import com.cymeria.seo.mod_global.model.Ruta;
import com.cymeria.seo.mod_ra.RAActivity;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.wikitude.architect.ArchitectView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FichaItinerarioActivityTest {

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
    }

    @Test
    public void laRealidadAumentadaAntesDeCargarseLaRutaAvisaDeQueNoHayPois() {
        Intent intent = new Intent(TestSupport.app(), FichaItinerarioActivity.class).putExtra(FichaItinerarioActivity.PARAM_KEY_ID_ITINERARIO, "201");
        // Only create() runs, and miRuta is asserted still null, so the button is pressed before
        // the route has arrived.
        FichaItinerarioActivity ficha = Robolectric.buildActivity(FichaItinerarioActivity.class, intent).create().get();
        assertNull(ficha.miRuta);
        ficha.btnRA.performClick();
        assertEquals("No hay puntos de interés para este itinerario", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textosMapaRealidadAumentadaYCompartir() throws Exception {
        FichaZonaActivity zona = PasosMapa.abrirFichaZona("Hoces del río Duratón");
        zona.btnItinerarios.performClick();
        ListaItinerariosActivity lista = TestSupport.abrirSiguiente(zona, ListaItinerariosActivity.class);
        // The list's routes must be loaded before row 0 can be clicked.
        TestSupport.esperar(() -> lista.arrayRutas != null);
        lista.listView.performItemClick(null, 0, 0);
        FichaItinerarioActivity ficha = TestSupport.abrirSiguiente(lista, FichaItinerarioActivity.class);
        // Waiting for the drawn flag ensures the route and POIs are in the graphics layer before
        // they are counted.
        TestSupport.esperar(() -> ficha.drawedGeometries);

        assertEquals("Ermita de San Frutos", ficha.lblHeaderTitulo.getText().toString());
        assertEquals("Paseo por la meseta hasta la ermita, sobre el cañón.", ficha.lblDescripcion.getText().toString().trim());
        // The length is shown with a comma as the decimal separator and a km unit.
        assertEquals("3,5 km", ficha.lblLongitud.getText().toString());
        assertEquals(View.GONE, ficha.panelCargando.getVisibility());

        // the route as a line, then the POIs of its zone as points
        assertTrue("graphics layer on the map", Arrays.asList(ficha.mapView.getLayers()).contains(ficha.capaGeometrias));
        // Four graphics: index 0 is the route, a three-vertex polyline tagged with Ruta's class
        // name, and indexes 1 to 3 are the zone's POIs tagged with Poi's.
        int[] ids = ficha.capaGeometrias.getGraphicIDs();
        assertEquals(4, ids.length);
        Graphic linea = ficha.capaGeometrias.getGraphic(ids[0]);
        assertEquals(Ruta.class.getName(), linea.getAttributes().get("clase"));
        assertEquals(3, ((Polyline) linea.getGeometry()).getPointCount());
        for (int i = 1; i < 4; i++) {
            assertEquals(Poi.class.getName(), ficha.capaGeometrias.getGraphic(ids[i]).getAttributes().get("clase"));
        }
        // Tapping the route's middle vertex opens a callout with the route name, and the callout's
        // open-card icon is hidden on this screen.
        PasosMapa.pulsarEn(ficha.mapView, ((Polyline) linea.getGeometry()).getPoint(1));
        assertTrue(ficha.callout.isShowing());
        assertEquals("Ermita de San Frutos", PasosMapa.textoCallout(ficha.mapView));
        assertEquals(View.GONE, PasosMapa.contenidoCallout(ficha.mapView).findViewById(R.id.imgVerFicha).getVisibility());

        // AR gets the POIs of the route's zone
        ficha.btnRA.performClick();
        RAActivity ra = TestSupport.abrirSiguiente(ficha, RAActivity.class);
        ArchitectView vista = ra.findViewById(R.id.architectView);
        // ArchitectView keeps its world URL and the JavaScript calls it was given in fields read
        // here by reflection.
        assertEquals("wikitudeWorld/index.html", ReflectionHelpers.getField(vista, "worldUrl"));
        ArrayList<String> llamadas = ReflectionHelpers.getField(vista, "llamadasJavascript");
        String llamada = llamadas.get(0);
        // The call has the form World.loadPoisFromJsonData(array); cutting off the prefix and the
        // final parenthesis leaves a JSON array of three POIs, the second with id 301.
        JSONArray pois = new JSONArray(llamada.substring("World.loadPoisFromJsonData(".length(), llamada.length() - 1));
        assertEquals(3, pois.length());
        assertEquals("301", pois.getJSONObject(1).getString("id"));

        Intent envio = TestSupport.compartir(ficha);
        // The share text is the title, a blank line, then the description.
        assertEquals("Ermita de San Frutos", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ermita de San Frutos\n\nPaseo por la meseta hasta la ermita, sobre el cañón.", envio.getStringExtra(Intent.EXTRA_TEXT));
    }
}
