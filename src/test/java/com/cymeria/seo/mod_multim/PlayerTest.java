/*
 * Tests Player.play, first driven through row taps on bird 1's songs list, which abrirCantos opens
 * before each test. A song found in the expansion file is copied into the external cache and
 * opened as a file URI; one not found there is opened by its URL. A resource that is neither audio
 * nor video, or a song with no app to handle it, gives a toast and starts no activity.
 */
package com.cymeria.seo.mod_multim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_guia_aves.FichaAveActivity;
import com.cymeria.seo.mod_multim.auds.ListaAudiosActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Player.play from bird 1's songs list (1006 "Reclamo de celo", 1007 untitled). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Set anew by abrirCantos before each test.
     */
    private ListaAudiosActivity lista;
    private ListView filas;

    @Before
    public void abrirCantos() {
        TestSupport.tareasSincronas();
        Intent intent = new Intent(TestSupport.app(), FichaAveActivity.class).putExtra(FichaAveActivity.PARAM_KEY_ID_AVE, "1");
        FichaAveActivity ficha = Robolectric.buildActivity(FichaAveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ficha.findViewById(R.id.btnAuds).performClick();
        lista = TestSupport.abrirSiguiente(ficha, ListaAudiosActivity.class);
        filas = lista.findViewById(R.id.listView);
    }

    @Test
    public void loQueTieneElFicheroDeExpansionSeCopiaALaCacheYLoDemasVaPorSuUrl() throws Exception {
        // Arbitrary bytes; the copy in the cache must match them byte for byte.
        byte[] canto = {'I', 'D', '3', 1, 2, 3};
        // Only aguila_real_1.mp3 (the first song) goes into the expansion file, so the two rows
        // take different paths.
        TestSupport.escribirObb(Map.of("auds/aguila_real_1.mp3", canto));

        filas.performItemClick(filas.getChildAt(0), 0, 0);
        Intent reproducir = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reproducir.getAction());
        assertEquals("audio/*", reproducir.getType());
        assertEquals("file", reproducir.getData().getScheme());
        File copia = new File(reproducir.getData().getPath());
        // The copy's parent must be the app's external cache directory itself, not a subfolder of
        // it.
        assertEquals(lista.getExternalCacheDir(), copia.getParentFile());
        assertArrayEquals(canto, Files.readAllBytes(copia.toPath()));

        filas.performItemClick(filas.getChildAt(1), 1, 1); // 1007 is not in the expansion file
        assertEquals(Uri.parse("http://media.example.com/auds/aguila_real_2.mp3"), shadowOf(lista).getNextStartedActivity().getData());
    }

    @Test
    public void otroTipoOSinAplicacionQueLoReproduzcaAvisaConUnToast() {
        // The bird's first resource is a photo, which is passed to Player.play directly because no
        // songs row can hold it.
        Recurso foto = Recurso.getListaRecursosAve(TestSupport.app(), "1").get(0);
        assertEquals(Recurso.TIPO_FOTO, foto.tipo);
        Player.play(lista, foto);
        assertEquals("No se puede reproducir el archivo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lista).getNextStartedActivity());

        // With activity checking on, Robolectric refuses intents that no registered app resolves,
        // and the toast below shows that Player reported this.
        shadowOf(TestSupport.app()).checkActivities(true); // no installed app takes audio/*
        filas.performItemClick(filas.getChildAt(0), 0, 0);
        assertEquals("Aplicación necesaria no encontrada", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lista).getNextStartedActivity());
    }
}
