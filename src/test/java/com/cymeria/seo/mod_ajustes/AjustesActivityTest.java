/*
 * Follows the language setting from end to end. The test goes from home to the bird list, opens
 * the settings through the list's header menu and picks the third entry in the dialog. It then
 * returns and checks that the list shows names in that language. AsyncTasks are made synchronous
 * in setUp, so the list's loads finish when the main looper idles. The test hands the list the
 * settings' result itself, as the framework would when the settings screen closes.
 */
package com.cymeria.seo.mod_ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The language setting, opened from the bird list's menu as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class AjustesActivityTest {

    @Before
    public void setUp() {
        // This must run before any activity is built, so that the list's first load already runs
        // on the calling thread.
        TestSupport.tareasSincronas();
    }

    /** The name shown in row I of the bird list. */
    private static String fila(ListaAvesActivity lista, int i) {
        ListView listView = lista.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        // A fresh row view is built from the adapter instead of reading the list's children, so
        // this works even when the ListView has never been laid out.
        return ((TextView) adapter.getView(i, null, listView).findViewById(R.id.lblTitulo)).getText().toString();
    }

    @Test
    public void elIdiomaElegidoSeGuardaPorSuIdYLaListaLoMuestra() throws Exception {
        MainApp app = TestSupport.app();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Emptying home's queue of started screens ensures that abrirSiguiente finds the list
        // opened by the click, not a screen home started during setup.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.rlGuiaAves).performClick();
        ListaAvesActivity lista = TestSupport.abrirSiguiente(home, ListaAvesActivity.class);
        assertEquals("Águila real", fila(lista, 0));

        TestSupport.pulsarMenu(lista, "Ajustes de idioma");
        AjustesActivity ajustes = TestSupport.abrirSiguiente(lista, AjustesActivity.class);
        Button boton = ajustes.findViewById(R.id.btnSelecIdioma);
        assertEquals("Nombre en castellano", boton.getText().toString());

        boton.performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nombre en euskera", dialogo.getListView().getAdapter().getItem(2).toString());
        shadowOf(dialogo).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog item at position 2 stores 24, so the preference keeps the language's id
        // rather than its place in the dialog.
        assertEquals(24, app.preferencias.getInt(MainApp.CONFIG_KEY_IDIOMA_AVE_MOSTRAR, 0));
        assertEquals("Nombre en euskera", boton.getText().toString());
        assertFalse(dialogo.isShowing());

        ajustes.findViewById(R.id.btnHeaderIzquierda).performClick();
        assertTrue(ajustes.isFinishing());
        // Robolectric does not deliver a finished activity's result by itself, so this gives the
        // list a cancelled result for the settings intent, as the return would.
        shadowOf(lista).receiveResult(ajustes.getIntent(), Activity.RESULT_CANCELED, null);
        // The list reloads its rows after the result, and row 0 turning to "Arrano beltza" marks
        // that reload as done.
        TestSupport.esperar(() -> "Arrano beltza".equals(fila(lista, 0)));

        ListView listView = lista.findViewById(R.id.listView);
        assertEquals(5, listView.getAdapter().getCount());
        assertEquals("Arrano beltza", fila(lista, 0));
        assertEquals("Karnaba", fila(lista, 1));
        // The fifth row shows the fixed text "Sin nombre" instead of a name in the chosen
        // language.
        assertEquals("Sin nombre", fila(lista, 4));
    }
}
