package com.cymeria.seo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_multim.imgs.ImageGalleryActivity;
import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Steps the tests share: loads run at once, screens open from the intents their callers send. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app's AsyncTasks then run on the calling thread; their results arrive when the main looper idles. */
    public static void tareasSincronas() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Idles the main looper until the condition holds, letting worker threads post their results (5 s at most). */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that FROM started last, checking that it is of the given class. */
    public static <T extends Activity> T abrirSiguiente(Activity from, Class<T> clase) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The gallery the screen started last: checks its title and returns its pages. */
    public static ArrayList<Recurso> galeriaAbierta(Activity from, String titulo) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(titulo, intent.getStringExtra(ImageGalleryActivity.PARAM_KEY_TITULO));
        return intent.getParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS);
    }

    /** Clicks the header menu's "Compartir" and returns the ACTION_SEND its chooser wraps. */
    public static Intent compartir(Activity activity) {
        pulsarMenu(activity, "Compartir");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        return envio;
    }

    /** Opens the header menu of the screen and clicks the item with the given text. */
    public static void pulsarMenu(Activity activity, String texto) {
        activity.findViewById(R.id.btnHeaderDerecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View item = buscarTexto(popup.getContentView(), texto);
        assertNotNull("no menu item " + texto, item);
        ((View) item.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TextView under ROOT that shows exactly TEXTO, or null. */
    public static TextView buscarTexto(View root, String texto) {
        if (root instanceof TextView && texto.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) root;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                TextView encontrado = buscarTexto(grupo.getChildAt(i), texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void guardarPantalla(Activity activity, String nombre) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, nombre + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs one statement, with its values, on the database the app made at start. */
    public static void sql(String sentencia, Object... valores) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app().getFilesDir(), MainApp.NOMBRE_FICH_BBDD).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sentencia, valores);
        db.close();
    }

    /** The app as the manifest makes it. */
    public static MainApp app() {
        return (MainApp) RuntimeEnvironment.getApplication();
    }

    /** Writes the main expansion file (version 18) where the app reads it: a zip of the given entries (name, bytes). */
    public static File escribirObb(Map<String, byte[]> entradas) throws IOException {
        File obb = new File(Helpers.generateSaveFileName(app(), Helpers.getExpansionAPKFileName(app(), true, 18)));
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (Map.Entry<String, byte[]> e : entradas.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return obb;
    }

    /** The bytes of a PNG of that size (real pixels need @GraphicsMode(NATIVE) on the class). */
    public static byte[] png(int ancho, int alto) {
        return png(ancho, alto, 0);
    }

    /** The bytes of a PNG of that size filled with one colour. */
    public static byte[] png(int ancho, int alto, int color) {
        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
