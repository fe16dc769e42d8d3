/*
 * Robolectric tests that start the app the way the launcher does and check the splash and home
 * screens. arrancar resolves the manifest's launcher activity and builds it fully. abrirInicio
 * then advances the main looper one second so the splash starts home, and takes that started
 * screen with TestSupport.abrirSiguiente. Home queues the expansion-file download screen when the
 * file is absent, so abrirInicioSinDescarga clears the queue for tests that only look at what a
 * click starts. Each test uses the app taken in setUp, and one test seeds its preferencias before
 * launch.
 */
package com.cymeria.seo.mod_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_about.AboutActivity;
import com.cymeria.seo.mod_global.xapk.XAPKDownloaderActivity;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_itinerarios.ListaZonasActivity;

import java.util.Map;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash and the home screen, opened as the launcher opens the app. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * The application under test, taken again in setUp so each test reads and writes its
     * preferencias.
     */
    private MainApp app;

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
        app = TestSupport.app();
    }

    /** The screen the launcher opens (the manifest's MAIN/LAUNCHER activity). */
    private Activity arrancar() throws Exception {
        // Restricting the intent to the app's package makes resolveActivity return the app's own
        // launcher entry; if the manifest declared none it returns null and the next line throws.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String clase = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // The class is set after resolving so the activity receives an intent carrying the
        // launcher action and category as well as its own component.
        launcher.setClassName(app, clase);
        // setup() takes the activity through create, start and resume; asSubclass fails at once if
        // the resolved class is not an Activity.
        return Robolectric.buildActivity(Class.forName(clase).asSubclass(Activity.class), launcher).setup().get();
    }

    /** Home as the splash opens it after its second; what home itself started is left in the queue. */
    private MainActivity abrirInicio() throws Exception {
        Activity splash = arrancar();
        // Advancing the clock by one second lets the splash's delayed start of home run before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return TestSupport.abrirSiguiente(splash, MainActivity.class);
    }

    /** Home with the download screen it opens (no expansion file here) taken off the queue. */
    private MainActivity abrirInicioSinDescarga() throws Exception {
        MainActivity home = abrirInicio();
        // Clearing every intent home has started so far means the next getNextStartedActivity in a
        // test returns only what its click starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    @Test
    public void atrasEnLaPresentacionNoAbreElInicio() throws Exception {
        Activity splash = arrancar();
        splash.onBackPressed();
        // Two seconds, twice the splash delay, would be enough for a pending start of home to run;
        // none must appear once back has finished the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void guiaDeAvesGuardaLosValoresDeInicioYAbreLaLista() throws Exception {
        // Non-default order, family and search values are written with commit, so they are stored
        // before home opens; the click must turn order 11 into 10, set presence to "habi" and
        // remove the other two keys.
        app.preferencias.edit()
                .putInt(MainApp.ORDER_KEY_AVE, 11)
                .putString(MainApp.FILTER_KEY_AVE_ID_FAMILIA, "2")
                .putString(MainApp.FILTER_KEY_AVE_TEXTO_BUSQUEDA, "garza")
                .commit();
        MainActivity home = abrirInicioSinDescarga();

        home.findViewById(R.id.rlGuiaAves).performClick();

        SharedPreferences p = app.preferencias;
        assertEquals(10, p.getInt(MainApp.ORDER_KEY_AVE, 0));
        assertEquals("habi", p.getString(MainApp.FILTER_KEY_AVE_PRESENCIA, null));
        assertFalse(p.contains(MainApp.FILTER_KEY_AVE_ID_FAMILIA));
        assertFalse(p.contains(MainApp.FILTER_KEY_AVE_TEXTO_BUSQUEDA));
        // Under the reset values the list opens titled "Aves" with five rows.
        ListaAvesActivity lista = TestSupport.abrirSiguiente(home, ListaAvesActivity.class);
        TextView titulo = lista.findViewById(R.id.lblHeaderTitulo);
        assertEquals("Aves", titulo.getText().toString());
        assertEquals(5, ((ListView) lista.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void itinerariosAbreLaListaDeZonas() throws Exception {
        MainActivity home = abrirInicioSinDescarga();

        home.findViewById(R.id.rlItinerariosOrnitologicos).performClick();

        TestSupport.abrirSiguiente(home, ListaZonasActivity.class);
    }

    @Test
    public void infoAbreAcercaDeConNombreYVersion() throws Exception {
        MainActivity home = abrirInicioSinDescarga();

        home.findViewById(R.id.btnInfo).performClick();

        AboutActivity about = TestSupport.abrirSiguiente(home, AboutActivity.class);
        assertEquals("Acerca de", ((TextView) about.findViewById(R.id.lblHeaderTitulo)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.lblNombreApp)).getText().toString());
        assertEquals("Versión 1.0", ((TextView) about.findViewById(R.id.lblVersion)).getText().toString());
        // The header's left button finishes the about screen.
        about.findViewById(R.id.btnHeaderIzquierda).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void logosAbrenSusWebs() throws Exception {
        MainActivity home = abrirInicioSinDescarga();

        home.findViewById(R.id.logoBBVA).performClick();
        // getNextStartedActivity removes the intent it returns, so the second read below sees only
        // the second logo's ACTION_VIEW.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.sponsor.example/", web.getDataString());

        home.findViewById(R.id.logoSEO).performClick();
        web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.birdsociety.example/", web.getDataString());
    }

    @Test
    public void sinFicheroDeExpansionSeAbreLaDescargaRechazada() throws Exception {
        // This uses abrirInicio rather than the variant that clears the queue, so the download
        // screen home started is still there to open.
        MainActivity home = abrirInicio();

        XAPKDownloaderActivity descarga = TestSupport.abrirSiguiente(home, XAPKDownloaderActivity.class);

        // Without an expansion file the download screen stays open with a failure message, no
        // progress bar and a visible back button that finishes it.
        assertFalse(descarga.isFinishing());
        String estado = ((TextView) descarga.findViewById(R.id.lblEstado)).getText().toString();
        assertTrue(estado, estado.startsWith("No se pudo descargar el fichero de expansión"));
        assertEquals(View.GONE, descarga.findViewById(R.id.progressBar).getVisibility());
        View volver = descarga.findViewById(R.id.btnVolver);
        assertEquals(View.VISIBLE, volver.getVisibility());
        volver.performClick();
        assertTrue(descarga.isFinishing());
    }

    @Test
    public void conFicheroDeExpansionCompletoNoSeAbreLaDescarga() throws Exception {
        // An expansion file with no entries is padded to this exact length; with it home starts
        // nothing, while the shorter files other tests write still bring up the download screen.
        File obb = TestSupport.escribirObb(Map.of());
        try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
            f.setLength(258221490L);
        }
        try {
            MainActivity home = abrirInicio();

            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            // Deleting the file in finally keeps later tests in the same run from finding a
            // full-size file and skipping the download screen.
            obb.delete();
        }
    }
}
