/*
 * Stand-in for the APK expansion zip library's ZipResourceFile (Android's market_apk_expansion
 * zip_file library): reads the OBB zip file(s) for real with java.util.zip. Only the members the
 * app calls.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
    /** An entry of one of the zip files; mFileName is its full path inside the zip. */
    public static class ZipEntryRO
    {
        public final String mFileName;
        private final ZipFile zip;
        private final ZipEntry entry;

        private ZipEntryRO(ZipFile zip, ZipEntry entry)
        {
            this.zip = zip;
            this.entry = entry;
            this.mFileName = entry.getName();
        }
    }

    // By entry name; a later file (the patch) replaces an entry of the same name from an earlier one (the main).
    private final Map<String, ZipEntryRO> entradas = new LinkedHashMap<String, ZipEntryRO>();

    /** Opens the given zip files in order (main first, then patch). */
    ZipResourceFile(List<File> ficheros) throws IOException
    {
        for (File f : ficheros)
        {
            ZipFile zip = new ZipFile(f);
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements())
            {
                ZipEntry entry = e.nextElement();
                entradas.remove(entry.getName());
                entradas.put(entry.getName(), new ZipEntryRO(zip, entry));
            }
        }
    }

    public ZipEntryRO[] getAllEntries()
    {
        return entradas.values().toArray(new ZipEntryRO[0]);
    }

    /** The entry's content, or null when no file holds an entry of that name. */
    public InputStream getInputStream(String nombre) throws IOException
    {
        ZipEntryRO e = entradas.get(nombre);
        if (e == null)
            return null;
        return e.zip.getInputStream(e.entry);
    }
}
