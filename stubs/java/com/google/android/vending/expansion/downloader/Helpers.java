/*
 * Stand-in for the expansion-file downloader library's Helpers: the OBB file name, the folder
 * <external storage>/Android/obb/<package> that holds it, and the exact-size check.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
    /** "main.<version>.<package>.obb", or "patch.<version>.<package>.obb" when isMain is false. */
    public static String getExpansionAPKFileName(Context ctx, boolean isMain, int version)
    {
        return (isMain ? "main." : "patch.") + version + "." + ctx.getPackageName() + ".obb";
    }

    /** The expansion folder: <external storage>/Android/obb/<package>. */
    public static String getSaveFilePath(Context ctx)
    {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + ctx.getPackageName();
    }

    public static String generateSaveFileName(Context ctx, String fileName)
    {
        return getSaveFilePath(ctx) + "/" + fileName;
    }

    /**
     * True only when the file is in the expansion folder with exactly fileSize bytes. A file of
     * another size is deleted when deleteFileOnMismatch is true.
     */
    public static boolean doesFileExist(Context ctx, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        File f = new File(generateSaveFileName(ctx, fileName));
        if (f.exists())
        {
            if (f.length() == fileSize)
                return true;
            if (deleteFileOnMismatch)
                f.delete();
        }
        return false;
    }
}
