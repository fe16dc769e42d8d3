/*
 * Tests the model and utility code behind zones, routes and points of interest. The code covered
 * turns WKT LINESTRING text into projected Esri polylines, reads POIs with both raw and projected
 * coordinates, and splits a zone's resources by tipo into images, drawings, maps, audio and video
 * with a featured image. It also checks how a route inherits its zone's resources and how the JSON
 * array for the AR view is built. Zones load through the static Zona.zonasInterface callback,
 * followed by a main-looper idle, while Ruta.getRuta and Poi.getListaPois return their results
 * directly.
 */
package com.cymeria.seo.mod_global.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.WKTUtil;
import com.cymeria.seo.mod_ra.JSONPOIParser;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules under the zone and itinerary screens: WKT routes, projected points, resources by tipo, the AR JSON. */
@RunWith(RobolectricTestRunner.class)
public class ZonaRutaPoiTest {

    private final MainApp app = TestSupport.app();

    /**
     * Projected coordinates are in metres, so a 1 m tolerance allows for floating-point drift in
     * the projection.
     */
    private static void assertPunto(double x, double y, Point p) {
        assertEquals(x, p.getX(), 1);
        assertEquals(y, p.getY(), 1);
    }

    /**
     * Flattens resources into their ids so that whole lists, including their order, can be
     * compared in one assertion.
     */
    private static List<String> ids(List<Recurso> recursos) {
        List<String> ids = new ArrayList<>();
        for (Recurso r : recursos) ids.add(r.idRecurso);
        return ids;
    }

    @Test
    public void wktLineStringBuenoYMalo() throws Exception {
        // lon/lat pairs projected into Web Mercator metres
        Polyline linea = WKTUtil.getPolylineFromWKTLineStringField(app, "LINESTRING(-3.8650 41.3400, -3.8560 41.3360, -3.8478 41.3325)");
        // Three lon/lat pairs give three points. The last one projects to the same place as POI
        // 301 in puntosDePoisProyectados.
        assertEquals(3, linea.getPointCount());
        assertPunto(-430249.8, 5062621.7, linea.getPoint(0));
        assertPunto(-428335.1, 5061509.7, linea.getPoint(2));
        // A space between LINESTRING and the bracket is also accepted.
        assertEquals(2, WKTUtil.getPolylineFromWKTLineStringField(app, "LINESTRING (0.7167 40.7208, 0.7000 40.6900)").getPointCount());

        // Each rejected input must throw: null, a different geometry type, a single point, a
        // non-numeric coordinate, and three values per point. The input itself serves as the
        // assertion message, so a failure names the case.
        for (String malo : new String[] {null, "POINT(-3.85 41.33)", "LINESTRING(-3.85 41.33)", "LINESTRING(-3.85 41.33, oeste 41.30)",
                "LINESTRING(-3.85 41.33 900, -3.84 41.30 950)"}) {
            assertThrows(malo, Exception.class, () -> WKTUtil.getPolylineFromWKTLineStringField(app, malo));
        }
    }

    @Test
    public void puntosDePoisProyectados() {
        // Zone 101 has three POIs; the second one, 301, is checked in detail.
        ArrayList<Poi> pois = Poi.getListaPois(app, "101");
        assertEquals(3, pois.size());
        Poi ermita = pois.get(1);
        assertEquals("301", ermita.id);
        // The raw latitude, longitude and altitude are kept exactly, while point holds the
        // projected copy.
        assertEquals(41.3325, ermita.geom_lat, 1e-9);
        assertEquals(-3.8478, ermita.geom_lon, 1e-9);
        assertEquals(960, ermita.geom_alt, 1e-9);
        assertPunto(-428335.1, 5061509.7, ermita.point);
        assertEquals(2, Poi.getListaPois(app, "102").size());
        // A null zone id returns all POIs: five, which equals zone 101's three plus zone 102's
        // two.
        assertEquals(5, Poi.getListaPois(app, null).size());
    }

    /**
     * The one-element array lets the anonymous callback store the zone, because a captured local
     * has to be effectively final. Each call replaces the static zonasInterface.
     */
    private Zona cargarZona(String id) throws InterruptedException {
        TestSupport.tareasSincronas();
        Zona[] recibida = new Zona[1];
        Zona.zonasInterface = new Zona.IZonas() {
            public void seCargoListaZonas(ArrayList<Zona> lista) {
            }

            public void seCargoZona(Zona zona) {
                recibida[0] = zona;
            }

            public void errorAlCargarListaZonas(String error) {
            }

            public void errorAlCargarZona(String error) {
            }
        };
        Zona.cargarZona(app, id);
        shadowOf(Looper.getMainLooper()).idle();
        return recibida[0];
    }

    @Test
    public void recursosDeZonaYRutaPorTipoEImagenDestacada() throws Exception {
        Zona hoces = cargarZona("101");
        // Resources are split by tipo into separate lists, and the featured image is the first of
        // the photos.
        assertEquals(Arrays.asList("2001", "2002"), ids(hoces.imgs));
        assertEquals(Arrays.asList("2003"), ids(hoces.dibujos));
        assertEquals(Arrays.asList("2004", "2005"), ids(hoces.mapas));
        assertTrue(hoces.auds.isEmpty() && hoces.vids.isEmpty());
        assertEquals("2001", hoces.imagenDestacada.idRecurso);
        assertEquals(3, hoces.pois.size());
        assertEquals(2, hoces.espacios.size());

        // photos by their orden, not as inserted
        Zona delta = cargarZona("102");
        // Photos follow their orden column, so 2012 comes before 2011, and the featured image
        // follows that order too.
        assertEquals(Arrays.asList("2012", "2011"), ids(delta.imgs));
        assertEquals("2012", delta.imagenDestacada.idRecurso);

        Zona gallocanta = cargarZona("103");
        // A zone with no photos has a null featured image and empty lists rather than null ones.
        assertNull(gallocanta.imagenDestacada);
        assertTrue(gallocanta.imgs.isEmpty() && gallocanta.mapas.isEmpty() && gallocanta.pois.isEmpty());

        // a route takes its zone's resources; drawings and maps are also among its images
        Ruta ermita = Ruta.getRuta(app, "201");
        assertEquals("3,5 km", ermita.longitud);
        assertEquals(3, ermita.polyline.getPointCount());
        // A route's images are its zone's photos followed by the drawings and maps, while dibujos
        // and mapas still list only their own kinds.
        assertEquals(Arrays.asList("2001", "2002", "2003", "2004", "2005"), ids(ermita.imgs));
        assertEquals(Arrays.asList("2003"), ids(ermita.dibujos));
        assertEquals(Arrays.asList("2004", "2005"), ids(ermita.mapas));
        assertEquals("2001", ermita.imagenDestacada.idRecurso);
        assertEquals(3, ermita.pois.size());

        Ruta encanyissada = Ruta.getRuta(app, "203");
        assertEquals("2012", encanyissada.imagenDestacada.idRecurso);
        assertEquals(3, encanyissada.polyline.getPointCount());
        // An unknown route id returns a Ruta whose id is null, not a null Ruta.
        assertNull(Ruta.getRuta(app, "999").id);
    }

    @Test
    public void unaZonaSinCoordenadasSigueEnLaLista() {
        TestSupport.tareasSincronas();
        // Clears only the latitude of zone 103; the list must still contain it.
        TestSupport.sql("UPDATE zonas SET geom_lat = NULL WHERE id = ?", "103");
        List<Zona> recibidas = new ArrayList<>();
        Zona.zonasInterface = new Zona.IZonas() {
            public void seCargoListaZonas(ArrayList<Zona> lista) {
                recibidas.addAll(lista);
            }

            public void seCargoZona(Zona zona) {
            }

            public void errorAlCargarListaZonas(String error) {
            }

            public void errorAlCargarZona(String error) {
            }
        };
        Zona.cargarListaZonas(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Still three zones, and the longitude read at index 2 is 0.0.
        assertEquals(3, recibidas.size());
        assertEquals(0.0, recibidas.get(2).geom_lon, 0);
    }

    @Test
    public void jsonDePois() throws Exception {
        ArrayList<Poi> pois = Poi.getListaPois(app, "102");
        Poi sinCoordenadas = new Poi();
        sinCoordenadas.id = "399";
        // A NaN latitude marks a POI without coordinates; it is left out of the JSON, so three
        // POIs give two entries.
        sinCoordenadas.geom_lat = Double.NaN;
        pois.add(sinCoordenadas);

        JSONArray json = JSONPOIParser.parseToJSONArray(app, pois);
        assertEquals(2, json.length());
        JSONObject ecomuseo = json.getJSONObject(0);
        // Each entry carries id, name, latitude, longitude and altitude as JSON values. In this
        // array 305 comes before 304.
        assertEquals("305", ecomuseo.get("id"));
        assertEquals("Ecomuseo de Deltebre", ecomuseo.get("name"));
        assertEquals(40.7208, (Double) ecomuseo.get("latitude"), 1e-9);
        assertEquals(0.7167, (Double) ecomuseo.get("longitude"), 1e-9);
        assertEquals(3.0, (Double) ecomuseo.get("altitude"), 1e-9);
        assertEquals("304", json.getJSONObject(1).get("id"));

        // A null list gives an empty array rather than an exception.
        assertEquals(0, JSONPOIParser.parseToJSONArray(app, null).length());
    }
}
