package com.cymeria.seo.mod_global;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.libraries.bitmap_manager.MyBitmapManager;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Utilidades comunes: textos, medidas, colores, fuentes, imágenes y SQL.
 */
public class Util {

	private static final String RUTA_FUENTE_ANCILLARY_REGULAR = "fonts/AncillaryRegular.ttf";
	private static Typeface tfAncillaryRegular;

	// Letras con tilde, diéresis, circunflejo, ñ y ç, y su letra sin marca en la misma posición
	private static final String LETRAS_ESPECIALES = "áéíóúàèìòùäëïöüâêîôûñçÁÉÍÓÚÀÈÌÒÙÄËÏÖÜÂÊÎÔÛÑÇ";
	private static final String LETRAS_SIMPLES    = "aeiouaeiouaeiouaeiouncAEIOUAEIOUAEIOUAEIOUNC";

	// Las que se pliegan en SQL: las de los nombres en castellano, catalán, gallego y euskera.
	// Cada letra es un replace() anidado más y el analizador de SQLite se desborda ("parser stack
	// overflow") hacia los 30 niveles, así que no se pliegan todas las de arriba.
	private static final String LETRAS_ESPECIALES_SQL = "áéíóúàèòüïñçÁÉÍÓÚÀÈÒ";
	private static final String LETRAS_SIMPLES_SQL    = "aeiouaeouincAEIOUAEO";

	/**
	 * Limpia un texto de la base de datos para mostrarlo: quita los espacios y saltos de línea
	 * de los extremos. Un texto null sigue siendo null.
	 */
	public static String cleanText(String texto) {
		if (texto == null) return null;
		return texto.trim();
	}

	/**
	 * Borra los ficheros de la caché externa de la aplicación (donde Player deja sus copias
	 * temporales).
	 */
	public static void clearAppExternalCache(Context ctx) {
		File cacheDir = ctx.getExternalCacheDir();
		if (cacheDir == null) return;
		File[] ficheros = cacheDir.listFiles();
		if (ficheros == null) return;
		for (File f : ficheros) {
			if (f.isFile() && !f.delete()) {
				Milog.d("No se pudo borrar de la cache: " + f.getAbsolutePath());
			}
		}
	}

	public static int dpToPx(int dp, Context ctx) {
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	/**
	 * El mismo color con la transparencia dada (alpha de 0 a 255).
	 */
	public static int getColorWithAlpha(int color, int alpha) {
		return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
	}

	/**
	 * Envuelve la columna en replace() anidados de SQL que cambian cada letra acentuada, ñ y ç
	 * (LETRAS_ESPECIALES_SQL) por su letra simple, para buscar sin tener en cuenta los acentos:
	 * replace(replace(col, 'á', 'a'), 'é', 'e')...
	 */
	public static String getReplacedSQLField(String column) {
		String sql = column;
		for (int i = 0; i < LETRAS_ESPECIALES_SQL.length(); i++) {
			sql = String.format("replace(%s, '%c', '%c')", sql, LETRAS_ESPECIALES_SQL.charAt(i), LETRAS_SIMPLES_SQL.charAt(i));
		}
		return sql;
	}

	/**
	 * La fuente de la aplicación (assets/fonts/AncillaryRegular.ttf), cargada una sola vez.
	 */
	public static synchronized Typeface getTypefaceAncillaryRegular(Context ctx) {
		if (tfAncillaryRegular == null) {
			tfAncillaryRegular = Typeface.createFromAsset(ctx.getAssets(), RUTA_FUENTE_ANCILLARY_REGULAR);
		}
		return tfAncillaryRegular;
	}

	/**
	 * Carga en el ImageView la imagen del fichero de expansión o de la url, con MyBitmapManager.
	 */
	public static void loadBitmapOnImageView(Context ctx, ImageView imageView, String url, String fileName,
			int loadingResId, int notAvailableResId, int animResId, int width, int height) {
		MyBitmapManager.INSTANCE.setLoadingResId(loadingResId);
		MyBitmapManager.INSTANCE.setNotAvailableResId(notAvailableResId);
		MyBitmapManager.INSTANCE.setAnimResId(animResId);
		MyBitmapManager.INSTANCE.loadBitmap(ctx, url, fileName, imageView, width, height);
	}

	/**
	 * Saca al log (Milog) cada campo declarado del objeto como nombre=valor.
	 */
	public static void printAllFieldsFromThisObject(Object obj) {
		if (obj == null) return;
		for (Field field : obj.getClass().getDeclaredFields()) {
			try {
				field.setAccessible(true);
				Milog.d(field.getName() + "=" + field.get(obj));
			} catch (Exception ex) {
				Milog.d(field.getName() + ": " + ex.toString());
			}
		}
	}

	/**
	 * Cambia cada letra con tilde, diéresis o circunflejo, ñ y ç por su letra simple
	 * ("Águila" -> "Aguila").
	 */
	public static String removeSpecialChars(String texto) {
		if (texto == null) return null;
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			int pos = LETRAS_ESPECIALES.indexOf(c);
			sb.append(pos >= 0 ? LETRAS_SIMPLES.charAt(pos) : c);
		}
		return sb.toString();
	}
}
