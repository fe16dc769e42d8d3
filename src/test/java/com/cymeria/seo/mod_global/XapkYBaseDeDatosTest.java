/*
 * Checks two XAPK helpers and two DBManager behaviours against files and queries the tests create.
 * The expansion file counts as delivered only once it has one exact length. A name counts as
 * present only if it is an entry of that zip. A failing query gives null, and a result larger than
 * one cursor window is still read in full.
 */
package com.cymeria.seo.mod_global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.TestSupport;
import com.cymeria.seo.mod_global.data_access.DBManager;
import com.cymeria.seo.mod_global.xapk.XAPK;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The expansion-file checks and the database query the media and list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class XapkYBaseDeDatosTest {

    private final MainApp app = TestSupport.app();

    @Test
    public void elFicheroDeExpansionCuentaComoEntregadoSoloConSuTamanoExacto() throws Exception {
        assertFalse(XAPK.expansionFilesDelivered(app));

        File obb = TestSupport.escribirObb(Map.of("imgs/a.jpg", new byte[] {1, 2, 3}));
        assertFalse(XAPK.expansionFilesDelivered(app));

        try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
            // The zip content stays the same and only the length changes, so the delivery check
            // depends on the file's size, not its entries.
            f.setLength(258221490L);
        }
        assertTrue(XAPK.expansionFilesDelivered(app));
    }

    @Test
    public void unFicheroEstaEnElDeExpansionSoloSiTieneUnaEntradaConEseNombre() throws Exception {
        assertFalse(XAPK.checkIfFileIsOnExpansionFile(app, "imgs/a.jpg")); // no expansion file yet

        TestSupport.escribirObb(Map.of("imgs/a.jpg", new byte[] {1, 2, 3}));
        assertTrue(XAPK.checkIfFileIsOnExpansionFile(app, "imgs/a.jpg"));
        assertFalse(XAPK.checkIfFileIsOnExpansionFile(app, "imgs/b.jpg"));
        // A null name is answered with false instead of an exception.
        assertFalse(XAPK.checkIfFileIsOnExpansionFile(app, null));
    }

    @Test
    public void unaConsultaErroneaDevuelveNull() {
        // The missing table makes the statement fail, and consultar reports this as null instead
        // of throwing.
        assertNull(DBManager.consultar("SELECT nombre FROM tabla_que_no_existe", app));

        Cursor c = DBManager.consultar("SELECT count(*) FROM recursos WHERE id_post = 1", app);
        // The cursor comes back already positioned, so getInt works without a moveToFirst.
        assertEquals(8, c.getInt(0)); // a good query comes back on its first row
        c.close();
    }

    @Test
    public void unResultadoMayorQueUnaVentanaDelCursorSeLeeEntero() {
        Cursor c = DBManager.consultar("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 40) "
                + "SELECT i, hex(zeroblob(50000)) FROM n", app); // 40 rows of 100 kB, past a 2 MB window
        // Getting every row needs the cursor to move on past its first window; a count of 40 shows
        // that no rows were dropped.
        ArrayList<ArrayList<String>> filas = DBManager.getArrayListFromCursor(c);
        assertEquals(40, filas.size());
        // Values come back as strings, so the integer column reads as "40" in the last row.
        assertEquals("40", filas.get(39).get(0));
    }
}
