package com.cymeria.seo.mod_global.libraries.ioutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copia de flujos.
 */
public class IOUtils {

	private static final int TAM_BUFFER = 8192;

	/**
	 * Copia todos los bytes de in en out y vacía (flush) out. No cierra ninguno de los dos
	 * flujos: eso le toca a quien los abrió.
	 *
	 * @return el número de bytes copiados
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[TAM_BUFFER];
		long total = 0;
		int leidos;
		while ((leidos = in.read(buffer)) != -1) {
			out.write(buffer, 0, leidos);
			total += leidos;
		}
		out.flush();
		return total;
	}
}
