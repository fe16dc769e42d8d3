/*
 * Opens an audio or video Recurso in an external app. It first empties the external cache. It then
 * tries to extract the named entry from the expansion zip into a temp file there and uses that
 * file's URI. It falls back to the resource URL when the file is not in the expansion file, the
 * entry is missing, or any step throws. Finally it sends an ACTION_VIEW intent with a MIME type
 * chosen by rec.tipo; other types only show a toast.
 */
package com.cymeria.seo.mod_multim;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.ioutils.IOUtils;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_global.xapk.XAPK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Player {

	public static void play(Context _ctx, Recurso rec){
	
		//Borro los ficheros de la cache
		Util.clearAppExternalCache(_ctx);
		
		// nombreFichero serves both as the name checked with XAPK and as the zip entry name; url
		// is the fallback source.
		String nombreFichero = rec.nombreFichero;
		String urlFichero = rec.url;
		
		Milog.d("Nombre fichero: " + nombreFichero);
		
		//Obtención URI del audio a reproducir
		Uri targetUri = null;
	
		//Comprobación de si tenemos el audio en el Zipfile de expansión
		if (XAPK.checkIfFileIsOnExpansionFile(_ctx, nombreFichero)){
			
			Milog.d("Existe el recurso en local");
			
			ZipFile zip = null;
			try{
				
				// The path is built from external storage, the package name and a fixed number. If
				// no file exists there, ZipFile throws and the URL is used.
				String rutaFicheroExpansion = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + _ctx.getPackageName() + "/main." + 18 + "." + _ctx.getPackageName() + ".obb";
				File cacheDir = _ctx.getExternalCacheDir();
				String prefijoTmpFile = "TMP_";
				String extensionTmpFile = ".tmp";
				
				Milog.d("Ruta fichero expansion: " + rutaFicheroExpansion);
				
				zip = new ZipFile(rutaFicheroExpansion);
				ZipEntry entry = zip.getEntry(nombreFichero);		//obtengo el fichero del zip
				
				if (entry != null){
					
					InputStream in = zip.getInputStream(entry);
					// A new uniquely named temp file goes in the external cache dir, which the
					// clearAppExternalCache call at the start of the next play empties.
					File tempFile = File.createTempFile(prefijoTmpFile, extensionTmpFile, cacheDir);
					FileOutputStream out = new FileOutputStream(tempFile);
					// The finally block closes both streams even when the copy fails; that
					// exception then reaches the outer catch, which falls back to the URL.
					try {
						IOUtils.copy(in, out);
					} finally {
						in.close();
						out.close();
					}
					targetUri = Uri.fromFile(tempFile);
					Milog.d("TempFile guardado en: " + tempFile);
				}
				else{
					
					//Si no hemos encontrado el archivo en el zip de expansion lo buscamos en la url
					targetUri = Uri.parse(urlFichero);
				}
			}
			catch (Exception e){
				
				// Any failure while opening or extracting, such as a missing file or an I/O error,
				// falls back to the remote URL.
				targetUri = Uri.parse(urlFichero);
				Milog.d("Excepcion al abrir fichero: " + e.toString());
			}
			finally {
				// Close errors are ignored because targetUri has already been chosen.
				if (zip != null) try { zip.close(); } catch (Exception e) { }
			}
			
			Milog.d("URI construida: " + targetUri.toString());
			
		}
		else{	//File not found
		
			Milog.d("No existe el recurso en local");
			targetUri = Uri.parse(urlFichero);
		}
	
		
        Intent intent = new Intent(Intent.ACTION_VIEW);
        
        //AUDIO
        if (rec.tipo.equals(Recurso.TIPO_CANTO)){
        
        	intent.setDataAndType(targetUri, "audio/*");
        }
        //VIDEO
        else if (rec.tipo.equals(Recurso.TIPO_VIDEO)){
        	
        	intent.setDataAndType(targetUri, "video/*");
        }
        //Resto de tipos. No reproducimos nada
        else{
        	
        	Toast.makeText(_ctx, "No se puede reproducir el archivo", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        
        try{
        	
            // Throws ActivityNotFoundException when no installed app handles the type; it is
            // caught and reported with a toast.
            _ctx.startActivity(intent);
        }
        catch (ActivityNotFoundException ex){
        	
        	Milog.d("Excepcion al abrir audio: " + ex.toString());
        	Toast.makeText(_ctx, "Aplicación necesaria no encontrada", Toast.LENGTH_SHORT).show();
        }
        
	}
}
