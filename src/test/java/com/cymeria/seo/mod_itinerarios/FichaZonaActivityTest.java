/*
 * Robolectric tests of a zone's card and its more-information screen, run on an expansion file
 * holding two one-colour images of zone 101. Most tests open the card through
 * PasosMapa.abrirFichaZona and follow its buttons to other screens, reading texts with the two
 * texto helpers. They cover the featured image and gallery, the share intent, four information
 * tabs, the itinerary list intent, the POIs sent to the AR screen and the four bird lists checked
 * by assertAves. Two tests build a screen directly to see what happens before its data has loaded
 * and when loading fails.
 */
package com.cymeria.seo.mod_itinerarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_ra.RAActivity;
import com.wikitude.architect.ArchitectView;

import java.util.Map;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode makes decoded bitmaps hold real pixels, which the featured image's size and
 * colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FichaZonaActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.tareasSincronas();
        // An expansion file holding the two photos of zone 101, one colour each (not of the full
        // size, so home still opens the downloader, which the steps set aside).
        TestSupport.escribirObb(Map.of("imgs/zona_101_1.jpg", TestSupport.png(8, 8, Color.RED),
                "imgs/zona_101_2.jpg", TestSupport.png(8, 8, Color.BLUE)));
    }

    /**
     * Returns the trimmed text of the TextView with this id under root; a missing id gives a
     * NullPointerException and a view of another kind a ClassCastException.
     */
    private static String texto(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /**
     * Searches the whole window through its decor view, so views anywhere in the activity's layout
     * are found.
     */
    private static String texto(android.app.Activity activity, int id) {
        return texto(activity.getWindow().getDecorView(), id);
    }

    /**
     * Collects resource ids in the list's order, so comparisons also check ordering.
     */
    private static List<String> ids(ArrayList<Recurso> recursos) {
        List<String> ids = new ArrayList<>();
        for (Recurso r : recursos) ids.add(r.idRecurso);
        return ids;
    }

    @Test
    public void textosImagenDestacadaGaleriaYCompartir() throws Exception {
        FichaZonaActivity ficha = PasosMapa.abrirFichaZona("Hoces del río Duratón");
        assertEquals("Hoces del río Duratón", texto(ficha, R.id.lblHeaderTitulo));
        assertEquals("Un cañón de hasta 100 m de altura con una gran colonia de buitres.", texto(ficha, R.id.lblIntroduccion));
        assertEquals(View.GONE, ficha.panelCargando.getVisibility());

        // the featured image is the zone's first photo (red in the expansion file), at 700 x 500
        TestSupport.esperar(() -> ficha.imgViewPortada.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ficha.imgViewPortada.getDrawable()).getBitmap().getWidth() == 700);
        // The 8 by 8 red image is shown scaled to 700 by 500, so its centre pixel at 350, 250 is
        // red.
        Bitmap portada = ((BitmapDrawable) ficha.imgViewPortada.getDrawable()).getBitmap();
        assertEquals(500, portada.getHeight());
        assertEquals(Color.RED, portada.getPixel(350, 250));

        // a tap on it opens the gallery of the zone's photos
        ficha.imgViewPortada.performClick();
        // The gallery opens titled "Galería de imágenes" with resources 2001 and 2002 in that
        // order.
        assertEquals(Arrays.asList("2001", "2002"), ids(TestSupport.galeriaAbierta(ficha, "Galería de imágenes")));

        Intent envio = TestSupport.compartir(ficha);
        assertEquals("Hoces del río Duratón", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the title, a blank line and the introduction.
        assertEquals("Hoces del río Duratón\n\nUn cañón de hasta 100 m de altura con una gran colonia de buitres.",
                envio.getStringExtra(Intent.EXTRA_TEXT));

        // a zone without photos shows the app's own picture
        FichaZonaActivity sinFotos = PasosMapa.abrirFichaZona("Laguna de Gallocanta");
        Drawable imagen = sinFotos.imgViewPortada.getDrawable();
        // The drawable is checked by the resource it was created from, avetop.
        assertEquals(R.drawable.avetop, shadowOf(imagen).getCreatedFromResId());
    }

    @Test
    public void masInformacionEnCuatroPestanas() throws Exception {
        FichaZonaActivity ficha = PasosMapa.abrirFichaZona("Hoces del río Duratón");
        ficha.btnMasInfo.performClick();
        FichaZonaMasInfoActivity info = TestSupport.abrirSiguiente(ficha, FichaZonaMasInfoActivity.class);
        // Each tab's layout is filled in after its click, so the test waits until one of its views
        // exists before reading it.
        TestSupport.esperar(() -> info.findViewById(R.id.lblLocalizacion) != null);

        assertEquals("Hoces del río Duratón", texto(info, R.id.lblHeaderTitulo));
        // The selected tab's button is disabled and the others are enabled; tab 1 is selected on
        // opening.
        assertFalse(info.btnTab1.isEnabled());
        assertEquals("Segovia, entre Sepúlveda y el embalse de Burgomillodo.", texto(info, R.id.lblLocalizacion));
        assertEquals("Parque Natural y ZEPA.", texto(info, R.id.lblFigurasDeProteccion));

        info.btnTab2.performClick();
        TestSupport.esperar(() -> info.findViewById(R.id.lblInteresOrnitologico) != null);
        assertEquals("Buitre leonado, águila real y alimoche.", texto(info, R.id.lblInteresOrnitologico));
        assertTrue(info.btnTab1.isEnabled());
        assertFalse(info.btnTab2.isEnabled());

        info.btnTab3.performClick();
        TestSupport.esperar(() -> info.findViewById(R.id.lblAccesos) != null);
        assertEquals("Desde Sepúlveda por la carretera de Villaseca.", texto(info, R.id.lblAccesos));
        assertEquals("Respetar las zonas de reserva.", texto(info, R.id.lblObservaciones));
        assertFalse(info.btnTab3.isEnabled());

        // natural spaces: name then description, by name
        info.btnTab4.performClick();
        TestSupport.esperar(() -> info.findViewById(R.id.llRaiz) != null);
        LinearLayout raiz = info.findViewById(R.id.llRaiz);
        List<String> textos = new ArrayList<>();
        // Every child of the root except the general header is a TextView, read in layout order.
        for (int i = 0; i < raiz.getChildCount(); i++) {
            if (raiz.getChildAt(i).getId() != R.id.lblCabeceraGeneral) {
                textos.add(((TextView) raiz.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Parque Natural de las Hoces del Río Duratón", "Espacio protegido desde 1989.",
                "ZEPA Hoces del Duratón", "Zona de especial protección para las aves."), textos);
        assertFalse(info.btnTab4.isEnabled());
    }

    @Test
    public void masInformacionAntesDeCargarseYCargadaConLaPantallaEnSegundoPlano() {
        Intent intent = new Intent(TestSupport.app(), FichaZonaMasInfoActivity.class).putExtra(FichaZonaMasInfoActivity.PARAM_KEY_ID_ZONA, "101");
        // Only create() runs, so miZona is still null when the tab is pressed.
        ActivityController<FichaZonaMasInfoActivity> controlador = Robolectric.buildActivity(FichaZonaMasInfoActivity.class, intent).create();
        FichaZonaMasInfoActivity info = controlador.get();
        assertNull(info.miZona);
        info.btnTab2.performClick(); // not loaded yet: the tab does nothing
        // No tab layout was added, so its label cannot be found.
        assertNull(info.findViewById(R.id.lblInteresOrnitologico));

        // the zone arrives once the screen is in the background; it is shown on return
        controlador.start().resume().pause().saveInstanceState(new Bundle()).stop();
        // This idle runs what the main looper holds while the screen is stopped; the restart and
        // the second idle are what put tab 1's text on screen.
        shadowOf(Looper.getMainLooper()).idle();
        controlador.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Segovia, entre Sepúlveda y el embalse de Burgomillodo.", texto(info, R.id.lblLocalizacion));
    }

    @Test
    public void unaZonaQueNoSePuedeCargarQuitaElPanelYLoDice() throws Exception {
        // Setting tipo to NULL for every resource row with id_post 101 makes the zone fail to
        // load.
        TestSupport.sql("UPDATE recursos SET tipo = NULL WHERE id_post = ?", "101");
        FichaZonaActivity ficha = PasosMapa.abrirFichaZona("Hoces del río Duratón");
        // Even though loading fails, the loading panel is hidden and a toast reports the failure.
        assertEquals(View.GONE, ficha.panelCargando.getVisibility());
        assertEquals("No se ha podido cargar la zona", ShadowToast.getTextOfLatestToast());
        ficha.btnMasInfo.performClick();
        ficha.rlAvesResidentes.performClick();
        // getNextStartedActivity returns null only if neither click queued an activity.
        assertNull(shadowOf(ficha).getNextStartedActivity());
    }

    @Test
    public void itinerariosYRealidadAumentadaDeLaZona() throws Exception {
        FichaZonaActivity ficha = PasosMapa.abrirFichaZona("Hoces del río Duratón");
        ficha.btnItinerarios.performClick();
        Intent itinerarios = shadowOf(ficha).getNextStartedActivity();
        // The itineraries button starts the itinerary list for zone 101; the test checks the
        // intent without building that screen.
        assertEquals(ListaItinerariosActivity.class.getName(), itinerarios.getComponent().getClassName());
        assertEquals("101", itinerarios.getStringExtra(ListaItinerariosActivity.PARAM_KEY_ID_ZONA));

        ficha.btnRA.performClick();
        RAActivity ra = TestSupport.abrirSiguiente(ficha, RAActivity.class);
        assertEquals("Realidad aumentada", texto(ra, R.id.lblHeaderTitulo));
        ArchitectView vista = ra.findViewById(R.id.architectView);
        String mundo = ReflectionHelpers.getField(vista, "worldUrl");
        assertEquals("wikitudeWorld/index.html", mundo);
        // Opening the world URL from the app's assets checks that the file exists, since open
        // throws otherwise.
        ra.getAssets().open(mundo).close();
        ArrayList<String> llamadas = ReflectionHelpers.getField(vista, "llamadasJavascript");
        // Exactly one JavaScript call is made: World.loadPoisFromJsonData with the zone's POIs as
        // a JSON array.
        assertEquals(1, llamadas.size());
        String llamada = llamadas.get(0);
        assertTrue(llamada, llamada.startsWith("World.loadPoisFromJsonData(") && llamada.endsWith(")"));
        JSONArray pois = new JSONArray(llamada.substring("World.loadPoisFromJsonData(".length(), llamada.length() - 1));
        assertEquals(3, pois.length());
        // The POIs come in the order 303, then Ermita de San Frutos, then 302.
        assertEquals("303", pois.getJSONObject(0).getString("id"));
        assertEquals("Ermita de San Frutos", pois.getJSONObject(1).getString("name"));
        assertEquals("302", pois.getJSONObject(2).getString("id"));
    }

    @Test
    public void lasCuatroListasDeAvesDeLaZona() throws Exception {
        FichaZonaActivity ficha = PasosMapa.abrirFichaZona("Hoces del río Duratón");
        // Each row opens a bird list, and names are passed in sorted String order, so "Buitre
        // leonado" comes before "Águila real".
        assertAves(ficha, ficha.rlAvesResidentes, "Aves residentes", "Buitre leonado", "Águila real");
        assertAves(ficha, ficha.rlAvesEstivales, "Aves estivales", "Garceta común");
        assertAves(ficha, ficha.rlAvesInvernantes, "Aves invernantes", "Garza real");
        assertAves(ficha, ficha.rlAvesEnPaso, "Aves en paso", "Grulla siberiana");
    }

    /**
     * Clicks the row, opens the bird list it started, waits for the adapter, then compares the
     * header title and every row's lblTitulo text with nombres. Rows are sorted in String's
     * natural order before the comparison, which orders by UTF-16 code unit: 'B' is 66 and 'Á' is
     * 193, so callers must list "Buitre leonado" before "Águila real".
     */
    private static void assertAves(FichaZonaActivity ficha, View fila, String titulo, String... nombres) throws Exception {
        fila.performClick();
        ListaAvesActivity aves = TestSupport.abrirSiguiente(ficha, ListaAvesActivity.class);
        ListView lista = aves.findViewById(R.id.listView);
        TestSupport.esperar(() -> lista.getAdapter() != null);
        assertEquals(titulo, texto(aves, R.id.lblHeaderTitulo));
        List<String> mostrados = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row, so its title can be read without
            // laying out the list.
            mostrados.add(texto(lista.getAdapter().getView(i, null, lista), R.id.lblTitulo));
        }
        mostrados.sort(null);
        assertEquals(Arrays.asList(nombres), mostrados);
    }
}
