/*
 * Calls Anuncio.listaAnuncios through a WPServicesClient aimed at local servers and checks the
 * single callback that arrives. One test starts a separate Java process that serves a JSON file at
 * /app/ads. It checks the parsed ads, then rewrites the file so the server answers with an error.
 * The other test uses an in-process HttpServer to return replies that have no usable ads list.
 * Each request is awaited by idling the main looper until the listener has recorded something.
 */
package com.cymeria.seo.mod_global.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.wp_services.WPServicesClient;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Anuncio.listaAnuncios against the ads service: the stand-in server and replies it cannot give. */
@RunWith(RobolectricTestRunner.class)
public class AnuncioTest {

    /**
     * Holds the ads file, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Every callback the listener got, in order: the list of ads or the error text. */
    private static class Respuestas implements Anuncio.ListAnunciosListener {
        /**
         * Both kinds of callback go into one list, so a test can check that exactly one arrived
         * and which kind it was.
         */
        final List<Object> llamadas = new ArrayList<>();

        @Override
        public void onAnunciosListLoad(ArrayList<Anuncio> anunciosList) {
            llamadas.add(anunciosList);
        }

        @Override
        public void onAnunciosListError(String error) {
            llamadas.add(error);
        }
    }

    /** Asks BASE for its ads and returns the single callback it got. */
    private static Object pedir(String base) throws InterruptedException {
        Respuestas r = new Respuestas();
        // The reply comes back through the listener, possibly after this call has already
        // returned.
        Anuncio.listaAnuncios(new WPServicesClient(base), r);
        // esperar idles the main looper for up to 5 seconds until the first callback; the size
        // check then catches a second callback if one has already arrived.
        TestSupport.esperar(() -> !r.llamadas.isEmpty());
        assertEquals(r.llamadas.toString(), 1, r.llamadas.size());
        return r.llamadas.get(0);
    }

    @Test
    public void losAnunciosDelServidorLleganYSuErrorHttpTambien() throws Exception {
        File anuncios = tmp.newFile("anuncios.json");
        Files.writeString(anuncios.toPath(), "[{\"id\":\"7\",\"title\":\"Curso de anillamiento\",\"image\":\"http://ads.example.com/a.png\","
                + "\"url\":\"http://ads.example.com/curso\"},{\"id\":\"8\",\"title\":\"Prismáticos\",\"image\":\"http://ads.example.com/p.png\","
                + "\"url\":\"http://ads.example.com/tienda\"}]");
        int puerto;
        // Asks the system for a free port, then closes the socket so the child process can bind to
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        // Runs the server's source file directly with the same JDK as the tests, passing the ads
        // file and the port; stderr is merged so the first line of output can be read.
        Process servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/wp-server/WpAdsServer.java",
                anuncios.getPath(), String.valueOf(puerto)).redirectErrorStream(true).start();
        try {
            // The server prints its address once it accepts connections.
            String linea = new BufferedReader(new InputStreamReader(servidor.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // A null line means the process exited without printing; the line serves as the
            // failure message.
            assertTrue(linea, linea != null && linea.contains("/app/ads"));
            // The trailing slash matters because the client adds "app/ads" to this base, as the
            // paths in the second test show.
            String base = "http://127.0.0.1:" + puerto + "/";

            @SuppressWarnings("unchecked")
            List<Anuncio> lista = (List<Anuncio>) pedir(base);
            assertEquals(2, lista.size());
            Anuncio a = lista.get(0);
            assertEquals("7", a.id);
            assertEquals("Curso de anillamiento", a.title);
            assertEquals("http://ads.example.com/a.png", a.image);
            assertEquals("http://ads.example.com/curso", a.url);
            assertEquals("Prismáticos", lista.get(1).title);

            // A file that is not an array makes the server answer 500 with the reason as body.
            Files.writeString(anuncios.toPath(), "{}");
            // The HTTP error reaches onAnunciosListError as text that begins with the server's
            // reason, and no list is delivered.
            String error = (String) pedir(base);
            assertTrue(error, error.startsWith("Fichero de anuncios no valido"));
        } finally {
            // Runs even when an assertion fails, and waiting for the process to end lets it free
            // its port.
            servidor.destroy();
            servidor.waitFor();
        }
    }

    @Test
    public void respuestasSinListaDeAnuncios() throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        responder(servidor, "/sinclave/app/ads", "{\"otros\":[]}");
        responder(servidor, "/noarray/app/ads", "{\"anuncios\":\"ninguno\"}");
        servidor.start();
        try {
            String base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";

            // A reply without the "anuncios" key gives the error callback with this fixed text.
            assertEquals("Error al hacer get ads", pedir(base + "sinclave/"));
            // An "anuncios" value that is not an array gives an empty list rather than an error.
            assertEquals(new ArrayList<Anuncio>(), pedir(base + "noarray/"));
        } finally {
            // stop(0) ends the server at once without waiting for open exchanges.
            servidor.stop(0);
        }
    }

    private static void responder(HttpServer servidor, String ruta, String cuerpo) {
        servidor.createContext(ruta, ex -> {
            byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the string length, so non-ASCII text
            // is still sent in full.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
    }
}
