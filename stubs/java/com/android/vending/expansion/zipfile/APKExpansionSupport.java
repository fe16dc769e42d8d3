/*
 * Stand-in for the APK expansion zip library's APKExpansionSupport: finds this app's OBB files
 * (main and patch) in the expansion folder and opens them as one ZipResourceFile.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class APKExpansionSupport
{
    /**
     * The main file of mainVersion and, when patchVersion > 0, the patch file of patchVersion,
     * as far as they exist; null when none exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
    {
        ArrayList<File> ficheros = new ArrayList<File>();
        File main = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true, mainVersion)));
        if (main.isFile())
            ficheros.add(main);
        if (patchVersion > 0)
        {
            File patch = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, false, patchVersion)));
            if (patch.isFile())
                ficheros.add(patch);
        }
        if (ficheros.isEmpty())
            return null;
        return new ZipResourceFile(ficheros);
    }
}
