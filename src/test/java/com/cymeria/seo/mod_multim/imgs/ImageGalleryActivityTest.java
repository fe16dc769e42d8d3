/*
 * Tests the image gallery opened from bird 1's card through its photos button or its map button.
 * It checks page counts, captions, the page indicator and the decoded bitmaps. Swipes and pinches
 * are sent as hand-built MotionEvents, and the main looper is idled after each. NATIVE graphics
 * mode decodes real pixels, so bitmap sizes and sameAs comparisons test actual images.
 */
package com.cymeria.seo.mod_multim.imgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.libraries.touch_imageview.TouchImageView;
import com.cymeria.seo.mod_guia_aves.FichaAveActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The gallery as the bird card opens it: pages, indicator, captions, images and zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryActivityTest {

    @Before
    public void setUp() {
        TestSupport.tareasSincronas();
    }

    @Test
    public void fotosDeLaFichaPasanConElIndicadorPieSoloConDescripcionEImagenDelFicheroDeExpansion() throws Exception {
        // A 37 × 23 image under the first photo's path; its odd size shows that the page decoded
        // the expansion file's image.
        TestSupport.escribirObb(Map.of("imgs/aguila_real_1.jpg", TestSupport.png(37, 23)));
        ImageGalleryActivity galeria = abrirDesdeFicha(R.id.btnImgs);

        assertEquals("Galería de imágenes", galeria.lblHeaderTitulo.getText().toString());
        assertEquals(3, galeria.viewPager.getAdapter().getCount()); // photos 1001, 1002 and drawing 1004
        ImageFragment primera = pagina(galeria, 0);
        // The bitmap arrives after the page is built, so the test polls until it exists and has
        // the expansion image's width.
        TestSupport.esperar(() -> bitmap(primera.touchImageView) != null && bitmap(primera.touchImageView).getWidth() == 37);
        assertEquals(37, bitmap(primera.touchImageView).getWidth());
        assertEquals(23, bitmap(primera.touchImageView).getHeight());
        assertEquals(View.VISIBLE, primera.lblPieDeFoto.getVisibility());
        assertEquals("Adulto posado en un roquedo.", primera.lblPieDeFoto.getText().toString());

        deslizarALaIzquierda(galeria.viewPager);
        assertEquals(1, galeria.viewPager.getCurrentItem());
        // The indicator's page is read from its private mSnapPage field by reflection, to show
        // that it followed the swipe.
        assertEquals(1, (int) ReflectionHelpers.getField(galeria.pageIndicator, "mSnapPage"));
        assertEquals(View.GONE, pagina(galeria, 1).lblPieDeFoto.getVisibility()); // 1002 has an empty description

        deslizarALaIzquierda(galeria.viewPager);
        assertEquals(2, galeria.viewPager.getCurrentItem());
        assertEquals(2, (int) ReflectionHelpers.getField(galeria.pageIndicator, "mSnapPage"));
        assertEquals("Lámina de adulto y joven.", pagina(galeria, 2).lblPieDeFoto.getText().toString());
    }

    @Test
    public void mapaConLaLeyendaDeSuRecursoYZoomQueParaEnElMaximo() throws Exception {
        ImageGalleryActivity galeria = abrirDesdeFicha(R.id.btnMapa);

        assertEquals("Mapa", galeria.lblHeaderTitulo.getText().toString());
        assertEquals(2, galeria.viewPager.getAdapter().getCount()); // map 1005, then the legend
        TouchImageView leyenda = pagina(galeria, 1).touchImageView;
        // The legend is decoded separately from its drawable; sameAs then compares size, config
        // and pixels.
        Bitmap esperada = BitmapFactory.decodeResource(galeria.getResources(), R.drawable.leyenda_mapas_aves);
        assertTrue(bitmap(leyenda).sameAs(esperada));

        pellizcar(leyenda);
        // The finger distance grows from 300 px to 400, 800, 1600 and 3200, more than tenfold, yet
        // the zoom reads 4, so the view stops at that maximum.
        assertEquals(4f, leyenda.getCurrentZoom(), 0.001f);
    }

    private static ImageGalleryActivity abrirDesdeFicha(int boton) {
        Intent intent = new Intent(TestSupport.app(), FichaAveActivity.class).putExtra(FichaAveActivity.PARAM_KEY_ID_AVE, "1");
        FichaAveActivity ficha = Robolectric.buildActivity(FichaAveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ficha.findViewById(boton).performClick();
        return TestSupport.abrirSiguiente(ficha, ImageGalleryActivity.class);
    }

    /** The fragment the pager already made for that page. */
    private static ImageFragment pagina(ImageGalleryActivity galeria, int posicion) {
        return (ImageFragment) galeria.imageFragmentAdapter.instantiateItem(galeria.viewPager, posicion);
    }

    private static Bitmap bitmap(ImageView vista) {
        // Gives null for a missing or non-bitmap drawable, so the polling in esperar can run
        // before the image has loaded.
        return vista.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) vista.getDrawable()).getBitmap() : null;
    }

    /** One finger dragged from the right edge across 80% of the pager. */
    private static void deslizarALaIzquierda(View pager) {
        long t = SystemClock.uptimeMillis();
        // For a 1000 px pager: down at x 900, eight moves of 100 px ending at 100, then up at 100,
        // over 180 ms in all.
        float ancho = pager.getWidth(), x = ancho * 0.9f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * ancho * 0.1f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x - ancho * 0.8f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers spreading apart, each move doubling their distance. */
    private static void pellizcar(View vista) {
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(dedos(t, t, MotionEvent.ACTION_DOWN, 1, 150));
        // The pointer index 1 shifted into the action bits marks the second finger going down.
        vista.dispatchTouchEvent(dedos(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150));
        float mitad = 200;
        // mitad takes the values 200, 400, 800 and 1600 on the four moves.
        for (int i = 1; i <= 4; i++, mitad *= 2) {
            vista.dispatchTouchEvent(dedos(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, mitad));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent dedos(long inicio, long t, int accion, int n, float mitad) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Fingers sit symmetric about x 160 at y 200: finger 0 at 160 − mitad and finger 1 at
            // 160 + mitad. With n = 1, only finger 0 is present.
            coords[i].x = 160 + (i == 0 ? -mitad : mitad);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // A touchscreen source and finger tool types make the views treat these as real finger
        // touches.
        return MotionEvent.obtain(inicio, t, accion, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
