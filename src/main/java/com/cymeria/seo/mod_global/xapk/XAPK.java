package com.cymeria.seo.mod_global.xapk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cymeria.seo.mod_devel.Milog;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.InputStream;

public class XAPK
{
    /**
     * Definicion de los expansion files disponibles
     */
    public static final XAPKFile[] xAPKS =
    {
        new XAPKFile(true, 18, 258221490L) // Expansion file principal de esta version de la aplicacion
    };

    /**
     * Estructura de datos que define los expansion file pertenecientes a esta version de la aplicacion.
     */
    public static class XAPKFile
    {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        /**
         * Immutable: all three fields are final and set only here.
         */
        XAPKFile(boolean isMain, int fileVersion, long fileSize)
        {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Indica si los expansion files de esta version de la aplicacion ya se encuentran en el dispositivo.
     *
     * @param _ctx Contexto de la Activity.
     * @return True en caso de que todos los expansion files de esta version de la aplicacion
     * existan con el tamano esperado, False en caso contrario.
     */
    public static boolean expansionFilesDelivered(Context _ctx)
    {
        // Every declared file must be present for true; an empty xAPKS array would also report
        // true.
        for (XAPKFile xf : xAPKS)
        {
            String fileName = Helpers.getExpansionAPKFileName(_ctx, xf.mIsMain, xf.mFileVersion);
            // The size must equal mFileSize exactly, so a partial or different download counts as
            // not delivered. Passing false leaves a mismatched file on disk instead of deleting
            // it.
            if (!Helpers.doesFileExist(_ctx, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }


    /**
     * Indica si el fichero especificado se encuentra en el expansion file main de esta version.
     *
     * @param ctx Context de la Activity.
     * @param fileName Nombre del fichero el cual se quiere comprobar si se encuentra en el
     * expansion file main de esta version.
     * @return True en caso de que el fichero se encuentre en el expansion file main de esta
     * version, False en caso contrario.
     */
    public static boolean checkIfFileIsOnExpansionFile(Context ctx, String fileName)
    {
        try
        {
            // Obtencion del expansion file main correspondiente a esta version de la aplicacion
            ZipResourceFile zrf;
            // Must stay equal to the version declared in xAPKS, otherwise this searches a
            // different file from the one expansionFilesDelivered checked.
            int mainVersionFile = 18;
            // Patch version 0 means only the main file is opened; no patch file is merged in.
            int patchVersionFile = 0;
            zrf = APKExpansionSupport.getAPKExpansionZipFile(ctx, mainVersionFile, patchVersionFile);
            // A null zip, such as an absent file, falls through to false.
            if (zrf != null)
            {
                ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                for (ZipResourceFile.ZipEntryRO entry : entries)
                {
                    // Exact, case-sensitive match on the full entry path, including any
                    // subdirectory.
                    if (fileName.equals(entry.mFileName))
                        return true;
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a null fileName, is only logged and reported as false.
            Milog.d("Excepcion en checkIfFileIsOnExpansionFile: " + ex.toString());
        }

        return false;
    }

    /**
     * Obtiene un bitmap a partir del nombre de una imagen perteneciente al expansion file de esta
     * version de la aplicacion.
     *
     * @param ctx Contexto de la Activity.
     * @param filename Nombre de la imagen dentro del expansion file, incluyendo el subdirectorio
     * en el que se encuentre, si lo hubiera.
     * @return El bitmap de la imagen correspondiente al nombre pasado como parametro, o Null en caso
     * de existir algun problema al intentar acceder a dicha imagen.
     */
    public static Bitmap getBitmapFromObbFile(Context ctx, String filename)
    {
        Bitmap bitmap = null;
        try
        {
            File sharedStorage = Environment.getExternalStorageDirectory();
            if (sharedStorage != null)
            {
                // Obtencion del expansion file main correspondiente a esta version de la aplicacion
                int mainVersionFile = 18;
                int patchVersionFile = 0;
                // Same fixed version as above; keep both in step with xAPKS.
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(ctx, mainVersionFile, patchVersionFile);

                // Obtencion del InputStream correspondiente a la imagen que se ha especificado en el parametro filename
                // y decodificado en un objeto de tipo bitmap
                InputStream fileStream = expansionFile.getInputStream(filename);
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                // A missing entry gives a null stream and a null bitmap. A null expansionFile
                // throws here and is caught below, also returning null.
                try {
                    bitmap = BitmapFactory.decodeStream(fileStream, null, bfo);
                } finally {
                    if (fileStream != null) fileStream.close();
                }
            }
        }
        catch (Exception ex)
        {
            Milog.d("Excepcion al extraer imagen del zip: " + ex.toString());
        }

        return bitmap;
    }
}
