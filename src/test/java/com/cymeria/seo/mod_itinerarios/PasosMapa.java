package com.cymeria.seo.mod_itinerarios;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_home.MainActivity;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the zone and itinerary tests share: the way in from home, taps on the map, the callout, the base-layer dialog. */
final class PasosMapa {

    private PasosMapa() {
    }

    /** Home as the launcher leaves it, with the downloader it opens (no expansion file) set aside. */
    static MainActivity inicio() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Home, then its itineraries row. */
    static ListaZonasActivity abrirListaZonas() {
        MainActivity main = inicio();
        main.findViewById(R.id.rlItinerariosOrnitologicos).performClick();
        return TestSupport.abrirSiguiente(main, ListaZonasActivity.class);
    }

    /** The zones list, then the row of that zone once the rows are in. */
    static FichaZonaActivity abrirFichaZona(String nombre) throws InterruptedException {
        ListaZonasActivity lista = abrirListaZonas();
        TestSupport.esperar(() -> lista.arrayZonas != null);
        for (int i = 0; i < lista.arrayZonas.size(); i++) {
            if (lista.arrayZonas.get(i).nombre.equals(nombre)) {
                lista.listView.performItemClick(null, i, i);
                return TestSupport.abrirSiguiente(lista, FichaZonaActivity.class);
            }
        }
        throw new AssertionError("no zone row " + nombre);
    }

    /** A tap (down and up at one pixel) on the map view. */
    static void pulsar(MapView mapView, double x, double y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0);
        mapView.dispatchTouchEvent(down);
        mapView.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the pixel where this map point is drawn. */
    static void pulsarEn(MapView mapView, Point puntoMapa) {
        Point px = mapView.toScreenPoint(puntoMapa);
        pulsar(mapView, px.getX(), px.getY());
    }

    /** The callout's content view: the callout adds it last to the map's parent. */
    static View contenidoCallout(MapView mapView) {
        ViewGroup padre = (ViewGroup) mapView.getParent();
        View contenido = padre.getChildAt(padre.getChildCount() - 1);
        assertNotNull("no callout content", contenido.findViewById(R.id.lblNombre));
        return contenido;
    }

    static String textoCallout(MapView mapView) {
        return ((TextView) contenidoCallout(mapView).findViewById(R.id.lblNombre)).getText().toString();
    }

    /** Opens "Tipo de mapa" from the header menu and picks the base layer with that name. */
    static void elegirCapaBase(Activity activity, String nombre) {
        TestSupport.pulsarMenu(activity, "Tipo de mapa");
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView lista = dialogo.getListView();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (nombre.contentEquals((CharSequence) lista.getAdapter().getItem(i))) {
                shadowOf(dialogo).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(dialogo.isShowing());
                return;
            }
        }
        throw new AssertionError("no base layer " + nombre);
    }
}
