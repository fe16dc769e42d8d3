package com.cymeria.seo.mod_multim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_guia_aves.FichaAveActivity;
import com.cymeria.seo.mod_multim.auds.ListaAudiosActivity;
import com.cymeria.seo.mod_multim.vids.ListaVideosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The songs and videos lists as the bird card opens them: a row per resource, a tap plays it. */
@RunWith(RobolectricTestRunner.class)
public class ListasCantosYVideosTest {

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
    }

    @Test
    public void cantosDeLaFichaUnaFilaPorRecursoYLaFilaSeReproduce() {
        FichaAveActivity ficha = abrirFicha("1");
        ficha.findViewById(R.id.btnAuds).performClick();
        ListaAudiosActivity lista = TestSupport.abrirSiguiente(ficha, ListaAudiosActivity.class);

        assertEquals("Cantos", titulo(lista));
        ListView filas = lista.findViewById(R.id.listView);
        // getChildCount counts only laid-out rows, so a count of 2 also shows that both rows were
        // laid out after setup.
        assertEquals(2, filas.getChildCount());
        assertEquals("Reclamo de celo", tituloFila(filas, 0));
        assertEquals("Audio sin título", tituloFila(filas, 1));

        // Taps the second, untitled resource, whose media is then opened from its URL.
        filas.performItemClick(filas.getChildAt(1), 1, 1);
        Intent reproducir = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reproducir.getAction());
        assertEquals("audio/*", reproducir.getType());
        assertEquals(Uri.parse("http://media.example.com/auds/aguila_real_2.mp3"), reproducir.getData());
    }

    @Test
    public void videosDeLaFichaUnaFilaPorRecursoYLaFilaSeReproduce() {
        FichaAveActivity ficha = abrirFicha("6");
        ficha.findViewById(R.id.btnVids).performClick();
        ListaVideosActivity lista = TestSupport.abrirSiguiente(ficha, ListaVideosActivity.class);

        assertEquals("Vídeos", titulo(lista));
        ListView filas = lista.findViewById(R.id.listView);
        assertEquals(2, filas.getChildCount());
        assertEquals("Jilguero en el comedero", tituloFila(filas, 0));
        assertEquals("Vídeo sin título", tituloFila(filas, 1));

        filas.performItemClick(filas.getChildAt(1), 1, 1);
        Intent reproducir = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reproducir.getAction());
        assertEquals("video/*", reproducir.getType());
        assertEquals(Uri.parse("http://media.example.com/vids/jilguero_europeo_2.mp4"), reproducir.getData());
    }

    private static FichaAveActivity abrirFicha(String idAve) {
        Intent intent = new Intent(TestSupport.app(), FichaAveActivity.class).putExtra(FichaAveActivity.PARAM_KEY_ID_AVE, idAve);
        FichaAveActivity ficha = Robolectric.buildActivity(FichaAveActivity.class, intent).setup().get();
        // Idling the main looper runs the work the card posted during setup before its buttons are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return ficha;
    }

    private static String titulo(Activity pantalla) {
        return ((TextView) pantalla.findViewById(R.id.lblHeaderTitulo)).getText().toString();
    }

    /**
     * Reads a laid-out child, so it works only for rows currently on screen.
     */
    private static String tituloFila(ListView filas, int posicion) {
        return ((TextView) filas.getChildAt(posicion).findViewById(R.id.lblTitulo)).getText().toString();
    }
}
