/*
 * Loads images into ImageViews through Util.loadBitmapOnImageView and checks three things. The
 * expansion-file entry comes before the url, a failed load shows the fallback image, and a reused
 * view keeps only the image of the url it was last given. A local HttpServer serves the bytes in
 * paginas. A path with a latch in retenidas is held until the test counts the latch down, which
 * lets the test decide the order in which downloads finish. The singleton's cache is emptied
 * before each test so that earlier results cannot hide a load.
 */
package com.cymeria.seo.mod_global.libraries.bitmap_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.cymeria.seo.R;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Images loaded as the screens load them (Util.loadBitmapOnImageView), from the expansion file, a file or this machine's web server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyBitmapManagerTest {

    /**
     * Response bodies keyed by request path; a path missing here gets a 404 with no body.
     */
    private final Map<String, byte[]> paginas = new ConcurrentHashMap<>();
    /**
     * Paths whose responses wait for their latch; the entry must be in place before the request
     * arrives for the hold to take effect.
     */
    private final Map<String, CountDownLatch> retenidas = new ConcurrentHashMap<>();
    /**
     * A separate pool lets several held requests block at once without stopping the server from
     * answering others.
     */
    private final ExecutorService hilosServidor = Executors.newCachedThreadPool();
    private HttpServer servidor;
    private String web;

    @Before
    public void setUp() throws Exception {
        TestSupport.tareasSincronas();
        // MyBitmapManager is a shared singleton whose cache outlives a test, so clearing it makes
        // every url load again.
        MyBitmapManager.INSTANCE.cache.clear();
        // Port 0 lets the system choose a free port, and the chosen port is read back after start
        // to build web.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.setExecutor(hilosServidor);
        servidor.createContext("/", intercambio -> {
            String ruta = intercambio.getRequestURI().getPath();
            try {
                CountDownLatch espera = retenidas.get(ruta);
                if (espera != null) {
                    // Blocks this server thread until the test releases the path, which keeps that
                    // download open.
                    espera.await();
                }
            } catch (InterruptedException e) {
                // When shutdownNow interrupts a waiting handler, the flag is restored and the
                // handler still answers.
                Thread.currentThread().interrupt();
            }
            byte[] cuerpo = paginas.get(ruta);
            // A length of -1 tells HttpServer that no body follows, as for the 404.
            intercambio.sendResponseHeaders(cuerpo != null ? 200 : 404, cuerpo != null ? cuerpo.length : -1);
            if (cuerpo != null) {
                try (OutputStream out = intercambio.getResponseBody()) {
                    out.write(cuerpo);
                }
            }
            intercambio.close();
        });
        servidor.start();
        web = "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releases any latch a test left held, so blocked handler threads can finish before the
        // server stops.
        retenidas.values().forEach(CountDownLatch::countDown);
        servidor.stop(0);
        hilosServidor.shutdownNow();
    }

    @Test
    public void primeroElFicheroDeExpansionLuegoLaRutaFileYLuegoLaWeb() throws Exception {
        TestSupport.escribirObb(Map.of("imgs/en_obb.png", TestSupport.png(11, 7)));
        File local = new File(TestSupport.app().getCacheDir(), "local.png");
        Files.write(local.toPath(), TestSupport.png(13, 9));
        paginas.put("/web.png", TestSupport.png(15, 10));

        // The url points to a real 13-pixel file, yet the view shows the 11-pixel image, so the
        // expansion entry wins over the url.
        ImageView deObb = cargar(new ImageView(TestSupport.app()), "file://" + local, "imgs/en_obb.png");
        TestSupport.esperar(() -> ancho(deObb) == 11);
        assertEquals(11, ancho(deObb));

        MyBitmapManager.INSTANCE.cache.clear(); // the same url again, now with a name the expansion file lacks
        // With a name the expansion file lacks, the file url gives the 13-pixel image and the http
        // url gives the 15-pixel download.
        ImageView deFichero = cargar(new ImageView(TestSupport.app()), "file://" + local, "imgs/falta.png");
        ImageView deWeb = cargar(new ImageView(TestSupport.app()), web + "/web.png", "imgs/falta.png");
        TestSupport.esperar(() -> ancho(deFichero) == 13 && ancho(deWeb) == 15);
        assertEquals(13, ancho(deFichero));
        assertEquals(15, ancho(deWeb));
    }

    @Test
    public void loQueNoSePuedeCargarMuestraLaImagenDeNoDisponible() throws Exception {
        Bitmap noDisponible = BitmapFactory.decodeResource(TestSupport.app().getResources(), R.drawable.no_disponible_sin_conexion);
        // A 404 from the server and a missing local file must both end with the
        // no_disponible_sin_conexion image shown.
        ImageView web = cargar(new ImageView(TestSupport.app()), this.web + "/no_hay.png", null);
        ImageView local = cargar(new ImageView(TestSupport.app()), "file:///no/hay.png", null);
        // sameAs compares pixels, so the check holds even though the view's bitmap is a separate
        // decode of the same resource.
        TestSupport.esperar(() -> muestra(web, noDisponible) && muestra(local, noDisponible));
        assertTrue(muestra(web, noDisponible));
        assertTrue(muestra(local, noDisponible));
    }

    @Test
    public void unaVistaReutilizadaParaOtraUrlDescartaLaImagenAnterior() throws Exception {
        paginas.put("/antigua.png", TestSupport.png(21, 5));
        paginas.put("/nueva.png", TestSupport.png(17, 5));
        CountDownLatch antigua = new CountDownLatch(1), nueva = new CountDownLatch(1);
        retenidas.put("/antigua.png", antigua);
        retenidas.put("/nueva.png", nueva);
        Bitmap cargando = BitmapFactory.decodeResource(TestSupport.app().getResources(), R.drawable.cargando);

        ImageView vista = new ImageView(TestSupport.app());
        cargar(vista, web + "/antigua.png", null);
        // Both downloads are held, so the view is rebound to the newer url before either one
        // answers.
        cargar(vista, web + "/nueva.png", null);
        shadowOf(Looper.getMainLooper()).idle();
        // This records what the view shows while both downloads wait, so the next change can be
        // detected.
        Bitmap antes = bitmap(vista);

        antigua.countDown(); // the older image arrives while the view waits for the newer one
        TestSupport.esperar(() -> bitmap(vista) != antes);
        // The view changed but still shows the loading image, so the older download's 21-pixel
        // result was not put into the view.
        assertTrue(muestra(vista, cargando));

        nueva.countDown();
        TestSupport.esperar(() -> ancho(vista) == 17);
        assertEquals(17, ancho(vista));

        // rebound to a cached url while an older download still runs: the cached image stays
        paginas.put("/otra.png", TestSupport.png(23, 5));
        CountDownLatch otra = new CountDownLatch(1);
        retenidas.put("/otra.png", otra);
        // otra.png is held, so this starts a download that stays open.
        cargar(vista, web + "/otra.png", null);
        shadowOf(Looper.getMainLooper()).idle();
        // nueva.png is already cached from the step above, so the view gets its 17-pixel image at
        // once, without the looper idling.
        cargar(vista, web + "/nueva.png", null);
        assertEquals(17, ancho(vista));
        otra.countDown();
        // Waits until the older download has reached the cache, then sleeps and idles so that any
        // result pending for the view gets delivered; the width staying at 17 shows it was
        // dropped.
        TestSupport.esperar(() -> MyBitmapManager.INSTANCE.getBitmapFromCache(web + "/otra.png") != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17, ancho(vista));
    }

    private static ImageView cargar(ImageView vista, String url, String fichero) {
        // cargando is passed as the image shown while loading and no_disponible_sin_conexion as
        // the image shown on failure, the two images the tests compare against.
        Util.loadBitmapOnImageView(TestSupport.app(), vista, url, fichero, R.drawable.cargando, R.drawable.no_disponible_sin_conexion, 0, 0, 0);
        return vista;
    }

    private static Bitmap bitmap(ImageView vista) {
        // Returns null when the view has no drawable or one that is not a bitmap, so callers can
        // poll before anything has been set.
        return vista.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) vista.getDrawable()).getBitmap() : null;
    }

    private static boolean muestra(ImageView vista, Bitmap imagen) {
        return bitmap(vista) != null && bitmap(vista).sameAs(imagen);
    }

    private static int ancho(ImageView vista) {
        Bitmap b = bitmap(vista);
        // -1 means no bitmap, a width no test image has, so a waiting condition stays false until
        // an image appears.
        return b != null ? b.getWidth() : -1;
    }
}
