/*
 * Drives FichaAveActivity, the bird card, through the real path: home, then the bird list, then a
 * tap on a row, using the helpers from ListaAvesActivityTest and TestSupport. The tests read the
 * card's public views to check the header names, the featured image loaded from an expansion file,
 * the other-language names and their toasts, and the presence and month marks. They also cover the
 * text tabs, the related-bird links, the multimedia buttons and sharing. An occasional bird's
 * reduced card, and a card that has not loaded its bird yet, are checked separately.
 */
package com.cymeria.seo.mod_guia_aves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_multim.auds.ListaAudiosActivity;
import com.cymeria.seo.mod_multim.imgs.ImageGalleryActivity;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bird card, opened from a row of the bird list. */
@RunWith(RobolectricTestRunner.class)
public class FichaAveActivityTest {

    @Before
    public void setUp() {
        // Set before every test, because each one opens activities that load birds.
        TestSupport.tareasSincronas();
    }

    /** Home, bird guide, then the row with that common name (all birds shown when it is not a habitual one). */
    private static FichaAveActivity abrirFicha(String nombre) {
        // The default list shows only habitual birds, so for any other name "Mostrar todas" is
        // pressed first, which lets the occasional bird's row be found.
        ListaAvesActivity lista = ListaAvesActivityTest.abrirListaDesdeInicio();
        if (!ListaAvesActivityTest.filas(lista).contains(nombre)) {
            TestSupport.pulsarMenu(lista, "Mostrar todas");
        }
        ListaAvesActivityTest.pulsarFila(lista, nombre);
        // Returns the card that the row's intent starts, so the caller sees it after its bird has
        // been loaded.
        return TestSupport.abrirSiguiente(lista, FichaAveActivity.class);
    }

    /**
     * Reads a label by resource id, for text views that the activity does not expose as fields.
     */
    private static String texto(FichaAveActivity ficha, int id) {
        return ((TextView) ficha.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraNombresImagenDestacadaYNombresEnOtrasLenguas() throws Exception {
        // The featured image comes out of the expansion file, where the card finds it by its file name.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 × 6 image encoded as PNG but stored under a .jpg name; the card has to find it by
        // that file name inside the expansion file.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        TestSupport.escribirObb(Map.of("imgs/garceta_comun_destacada.jpg", png.toByteArray()));

        FichaAveActivity ficha = abrirFicha("Garceta común");

        assertEquals("Garceta común", ficha.lblHeaderTitulo.getText().toString());
        assertEquals("Egretta garzetta", ficha.lblHeaderSubtitulo.getText().toString());
        assertEquals(View.GONE, ficha.panelCargando.getVisibility());
        // Loaded and scaled to the card's 700 x 500 (the placeholders are small pictures of their own).
        TestSupport.esperar(() -> ficha.imageViewPortada.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ficha.imageViewPortada.getDrawable()).getBitmap().getWidth() == 700);
        assertEquals(500, ((BitmapDrawable) ficha.imageViewPortada.getDrawable()).getBitmap().getHeight());

        assertEquals("Martinet blanc", ficha.lblNombreCatalan.getText().toString());
        assertEquals("Garceta pequena", ficha.lblNombreGallego.getText().toString());
        // Garceta común has an empty Basque name. The label shows one text, while tapping it
        // toasts a different text ("Sin nombre en euskera").
        assertEquals("Sin nombre vasco", ficha.lblNombreVasco.getText().toString());
        assertEquals("Little Egret", ficha.lblNombreIngles.getText().toString());
        // Tapping a name label toasts that name.
        ficha.lblNombreCatalan.performClick();
        assertEquals("Martinet blanc", ShadowToast.getTextOfLatestToast());
        ficha.lblNombreVasco.performClick();
        assertEquals("Sin nombre en euskera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marcaLaPresenciaYLosMesesDelAve() {
        // Garza real is habitual and wintering, and is present January to March and October to
        // December; isSelected is the mark a label carries.
        FichaAveActivity ficha = abrirFicha("Garza real");

        TextView[] presencias = {ficha.lblPresenciaHabitual, ficha.lblPresenciaOcasional, ficha.lblPresenciaResidente,
                ficha.lblPresenciaDePaso, ficha.lblPresenciaEstival, ficha.lblPresenciaInvernante};
        boolean[] presenciasEsperadas = {true, false, false, false, false, true};
        for (int i = 0; i < presencias.length; i++) {
            // The label's own text is the assertion message, so a failure names the month or
            // presence that is wrong.
            assertEquals(presencias[i].getText().toString(), presenciasEsperadas[i], presencias[i].isSelected());
        }
        TextView[] meses = {ficha.lblEnero, ficha.lblFebrero, ficha.lblMarzo, ficha.lblAbril, ficha.lblMayo, ficha.lblJunio,
                ficha.lblJulio, ficha.lblAgosto, ficha.lblSeptiembre, ficha.lblOctubre, ficha.lblNoviembre, ficha.lblDiciembre};
        boolean[] mesesEsperados = {true, true, true, false, false, false, false, false, false, true, true, true};
        for (int i = 0; i < meses.length; i++) {
            assertEquals(meses[i].getText().toString(), mesesEsperados[i], meses[i].isSelected());
        }
    }

    @Test
    public void lasPestanyasMuestranLosTextosDelAve() {
        FichaAveActivity ficha = abrirFicha("Águila real");

        // The selected tab's button is disabled, and the others stay enabled so they can be
        // tapped.
        assertFalse(ficha.btnSeccionTab1.isEnabled());
        assertTrue(ficha.btnSeccionTab2.isEnabled());
        assertEquals("Gran rapaz de montaña, símbolo de los cielos ibéricos.", texto(ficha, R.id.lblIntroduccion).trim());
        assertEquals("Silencioso; a veces un ladrido agudo.", texto(ficha, R.id.lblCanto));
        // Águila real has no ecology text, so that label is hidden instead of shown empty.
        assertEquals(View.GONE, ficha.findViewById(R.id.lblEcologia).getVisibility());

        ficha.btnSeccionTab2.performClick();
        // Each tab switch is idled so its layout changes apply before the labels are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ficha.btnSeccionTab2.isEnabled());
        assertTrue(ficha.btnSeccionTab1.isEnabled());
        assertEquals("Amplia distribución en el hemisferio norte.", texto(ficha, R.id.lblEnElMundo).trim());
        assertEquals("Unas 1.700 parejas en España.", texto(ficha, R.id.lblPoblacion));

        ficha.btnSeccionTab3.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ficha.btnSeccionTab3.isEnabled());
        assertEquals("Roquedos y montañas con zonas abiertas.", texto(ficha, R.id.lblHabitat).trim());
        assertEquals("Pone dos huevos en un nido de ramas en un cortado.", texto(ficha, R.id.lblReproduccion));

        ficha.btnSeccionTab4.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ficha.btnSeccionTab4.isEnabled());
        assertTrue(ficha.btnSeccionTab3.isEnabled());
        assertEquals("Tendidos eléctricos y venenos.", texto(ficha, R.id.lblAmenazasYConservacion).trim());

        // Tab 5 scrolls down to the related birds.
        ficha.btnSeccionTab5.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Any positive scroll offset passes; the exact position depends on the layout.
        assertTrue(ficha.scrollView.getScrollY() > 0);
    }

    @Test
    public void lasAvesRelacionadasAbrenLaListaFiltrada() {
        FichaAveActivity ficha = abrirFicha("Águila real");

        // The song relation leads to Jilguero europeo and the look relation to Buitre leonado, the
        // same birds 6 and 2 that AveTest gets for bird 1.
        ficha.rlEspeciesSimilaresPorCanto.performClick();
        ListaAvesActivity porCanto = TestSupport.abrirSiguiente(ficha, ListaAvesActivity.class);
        assertEquals("Aves relac. por canto", porCanto.lblHeaderTitulo.getText().toString());
        assertEquals(Arrays.asList("Jilguero europeo"), ListaAvesActivityTest.filas(porCanto));

        ficha.rlEspeciesSimilaresPorAspecto.performClick();
        ListaAvesActivity porAspecto = TestSupport.abrirSiguiente(ficha, ListaAvesActivity.class);
        assertEquals("Aves relac. por aspecto", porAspecto.lblHeaderTitulo.getText().toString());
        assertEquals(Arrays.asList("Buitre leonado"), ListaAvesActivityTest.filas(porAspecto));
    }

    @Test
    public void losBotonesMultimediaSegunLosRecursosDelAve() {
        // A bird with no resources has all four multimedia buttons disabled.
        FichaAveActivity sinRecursos = abrirFicha("Garza real");
        assertFalse(sinRecursos.btnImgs.isEnabled());
        assertFalse(sinRecursos.btnVids.isEnabled());
        assertFalse(sinRecursos.btnAuds.isEnabled());
        assertFalse(sinRecursos.btnMapa.isEnabled());

        // One song and one video: each plays at once in a player app.
        FichaAveActivity buitre = abrirFicha("Buitre leonado");
        buitre.btnAuds.performClick();
        // getNextStartedActivity removes the intent it returns, so the video intent read next is
        // not mixed up with this one.
        Intent canto = shadowOf(buitre).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, canto.getAction());
        assertEquals("audio/*", canto.getType());
        // The media address is built from the resource's file name; the host comes from the sample
        // data.
        assertEquals("http://media.example.com/auds/buitre_leonado_1.mp3", canto.getDataString());
        buitre.btnVids.performClick();
        Intent video = shadowOf(buitre).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("http://media.example.com/vids/buitre_leonado_1.mp4", video.getDataString());

        // Two songs open their list; the map opens the gallery with the legend after the maps.
        FichaAveActivity aguila = abrirFicha("Águila real");
        // With two songs, the button opens ListaAudiosActivity and passes both resources instead
        // of playing one.
        aguila.btnAuds.performClick();
        ListaAudiosActivity cantos = TestSupport.abrirSiguiente(aguila, ListaAudiosActivity.class);
        assertEquals(2, cantos.getIntent().getParcelableArrayListExtra(ListaAudiosActivity.PARAM_KEY_RECURSOS).size());

        aguila.btnMapa.performClick();
        // The map gallery holds the bird's map image followed by the legend drawable, which is
        // added as a resource with only a resId.
        ArrayList<Recurso> mapas = TestSupport.galeriaAbierta(aguila, "Mapa");
        assertEquals(2, mapas.size());
        assertEquals("imgs/aguila_real_mapa.jpg", mapas.get(0).nombreFichero);
        assertEquals(R.drawable.leyenda_mapas_aves, mapas.get(1).resId);

        aguila.imageViewPortada.performClick();
        Intent galeria = shadowOf(aguila).getNextStartedActivity();
        List<String> fotos = new ArrayList<>();
        for (Recurso foto : galeria.<Recurso>getParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS)) {
            fotos.add(foto.idRecurso);
        }
        // The gallery opened from the featured photo lists resources 1001, 1002 and 1004.
        assertEquals(Arrays.asList("1001", "1002", "1004"), fotos);
    }

    @Test
    public void unAveOcasionalSoloMuestraSuFichaDeTexto() {
        // An occasional bird keeps its presence mark but hides the buttons, calendar, tab bar and
        // related-bird links.
        FichaAveActivity ficha = abrirFicha("Grulla siberiana");

        assertTrue(ficha.lblPresenciaOcasional.isSelected());
        for (View oculta : new View[] {ficha.btnImgs, ficha.btnVids, ficha.btnAuds, ficha.btnMapa, ficha.llSeccionCalendario,
                ficha.llBotoneraPestanyas, ficha.rlEspeciesSimilaresPorCanto, ficha.rlEspeciesSimilaresPorAspecto}) {
            assertEquals(View.GONE, oculta.getVisibility());
        }
        assertEquals("Se alimenta en humedales abiertos.", texto(ficha, R.id.lblEcologia));
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.lblEcologia).getVisibility());
        // The ecology text shows, while the song label, which has no text here, stays hidden.
        assertEquals(View.GONE, ficha.findViewById(R.id.lblCanto).getVisibility());
    }

    @Test
    public void antesDeCargarseElAveLosNombresYLasPestanasNoHacenNada() {
        Intent intent = new Intent(TestSupport.app(), FichaAveActivity.class).putExtra(FichaAveActivity.PARAM_KEY_ID_AVE, "1");
        // create() only, with no idle: the bird has not loaded yet, so miAve is still null when
        // the views are tapped.
        FichaAveActivity ficha = Robolectric.buildActivity(FichaAveActivity.class, intent).create().get();
        assertNull(ficha.miAve);
        ficha.findViewById(R.id.lblNombreCatalan).performClick();
        ficha.findViewById(R.id.btnSeccionTab2).performClick();
        // No toast proves that the click handlers skip their work while miAve is null.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void compartirEnviaElNombreYLaIntroduccion() {
        FichaAveActivity ficha = abrirFicha("Águila real");

        // TestSupport.compartir returns the share intent the card sends. Its text is the name, a
        // blank line, then the introduction.
        Intent envio = TestSupport.compartir(ficha);
        assertEquals("Águila real", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Águila real\n\nGran rapaz de montaña, símbolo de los cielos ibéricos.", envio.getStringExtra(Intent.EXTRA_TEXT));
    }
}
