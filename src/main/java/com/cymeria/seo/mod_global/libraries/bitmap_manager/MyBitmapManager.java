package com.cymeria.seo.mod_global.libraries.bitmap_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.libraries.async_image_setter.AsyncImageSetter;
import com.cymeria.seo.mod_global.xapk.XAPK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Clase que carga las imagenes en hilos paralelos y las coloca
 * en la vista correspondiente, guardándolas en una cache.
 */
@SuppressWarnings({ "deprecation" })
public enum MyBitmapManager {
	
		// Single-instance enum: every caller shares one cache, one view map, one context field and
		// one pool of five threads.
		INSTANCE;

        // Last url requested for each view. Weak keys let discarded views be collected. A finished
        // download is applied only if its view's entry still equals its url.
        private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
                
        // Soft references let the system reclaim bitmaps under memory pressure, so a key can
        // remain while its bitmap is gone. Synchronized: the pool threads write it while the UI
        // thread reads and removes entries.
        public final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        private final ExecutorService pool = Executors.newFixedThreadPool(5);
        private int loadingResId, notAvailableResId, animResId;
        private Context context;
        
        public void setLoadingResId(int _loadingResId) {
			
			loadingResId = _loadingResId;
		}
        
        public void setNotAvailableResId(int _notAvailableResId) {
			
			notAvailableResId = _notAvailableResId;
		}
        
        public void setAnimResId(int _animResId) {
			
			animResId = _animResId;
		}

        /**
         * Para obtener la imagen desde la cache de la lista
         * @param key clave de la imagen descargad
         * @return si exite bitamap correspondiente al enlace, devuelve la imagen, si no existe devuelve NULO
         */
        public Bitmap getBitmapFromCache(String key) {
        	// Returns null both when the key is absent and when its soft reference has been
        	// cleared.
        	Bitmap bmp;  
        	SoftReference<Bitmap> ref = cache.get(key);
            if (ref != null)  
            	bmp = ref.get(); 
            else bmp = null;
            return bmp;  
        }
        
        /**
         * Para eliminar una imagen de la cache de imagenes
         * @param key enlace de la imagen que se quiere eliminar
         */
        public void removeFromCache(String key) {
        	if (cache.containsKey(key)) cache.remove(key);
        }
        
        /**
         * Método que nos cargará el bitmap de la url y le colocará en la vista correspondiente
         * @param url enlace dónde descargará el bitmap.
         * @param filename nombre, en caso de hubiera un xapk de donde extraer la imagen
         * @param imageView vista dónde cargará la imagen al acabar la descarga
         * @param dest_width ancho final de la imagen. Si lo ponemos a cero no reescalará la imagen
         * @param dest_height alto final de la imagen. Si lo ponemos a cero no reescalará la imagen
         */
        public void queueJob(final String url, final String filename, final ImageView imageView, final int dest_width, final int dest_height) {
        	  
            /* Create handler in UI thread. */  
            final Handler handler = new Handler() {  
                @Override  
                public void handleMessage(Message msg) {  
                	
                    // Handler() binds to the looper of the thread that called queueJob. The map is
                    // read again because the view may have been rebound during the download.
                    String temp_tag = imageViews.get(imageView);  
                    
                    if (temp_tag != null) {  
                    
                    	// A mismatch means a newer url owns this view. This result is dropped; the
                    	// loading image is shown only if the newer url is not already in the cache.
                    	if (temp_tag.equals(url)) {  
                    		
            				if (msg.obj != null) {
            					/* 
            					 * Si tenemos rutas iguales y la imagen cargada no es nula
            					 * 
            					 */
            					if (animResId == 0) imageView.setImageBitmap((Bitmap) msg.obj);
            					else {
            						// Con animacion           						
			            			Animation animation = AnimationUtils.loadAnimation(context, animResId);
                        			// animResId 0 means no animation. Otherwise the animation is
                        			// started as the bitmap is set.
                        			imageView.startAnimation(animation);	            			
                        			imageView.setImageBitmap((Bitmap) msg.obj);
            					}				 
            				} else {
            					/*
            					 * No se ha podido cargar la imagen
            					 * le cargamos la imagen de no disponible
            					 */
            					AsyncImageSetter imgSetter = new AsyncImageSetter(context, imageView, notAvailableResId);
    		        			// A null result means the expansion file, local file or download
    		        			// gave no bitmap.
    		        			imgSetter.execute();
    		        			Milog.d("fail 1 "+url);
            				}
            				
                        } else if (getBitmapFromCache(temp_tag) == null) {
                        	/*
                        	 * La vista está vinculada ya a otra url que aún no está en la cache.
                        	 * Le cargamos la imagen de loading
                        	 */
                        	AsyncImageSetter imgSetter = new AsyncImageSetter(context, imageView, loadingResId);
                			imgSetter.execute();
    			        	Milog.d("fail 2 "+url);
                        }
                    }
                }  
            };  
          
            // At most five downloads run at once; later jobs wait. A message is always posted,
            // even with a null bitmap, so the handler can show a fallback.
            pool.submit(new Runnable() {  
                @Override
                public void run() {  
                    Bitmap bmp = downloadBitmap(context, url, filename, dest_width, dest_height);  
                    Message message = Message.obtain();  
                    message.obj = bmp;
                    Milog.d("Item downloaded: " + url);  
                    handler.sendMessage(message);
                }  
            });  
        }

        /**
         * Método que reconoce el tipo de url para proceder a descargar la imagen
         * @param ctx contexto de donde procede la llamada
         * @param url enlace web o local de dónde obtendremos la imagen
         * @param filename nombre de la imagen cuando puede estar dentro de un xapk
         * @param imageView vista donde cargaremos la imagen una vez la obtengamos
         * @param dest_width ancho final de la imagen. Si lo ponemos a cero no reescalará la imagen
         * @param dest_height alto final de la imagen. Si lo ponemos a cero no reescalará la imagen
         */
        public void loadBitmap(Context ctx, String url, String filename, ImageView imageView, int dest_width, int dest_height) {
              	
        	// Registered before the cache check, so a job still running for an older url on this
        	// view sees the mismatch and drops its result.
        	imageViews.put(imageView, url);  
            Bitmap bitmap = getBitmapFromCache(url);  
            // Overwrites the shared context. Handlers and downloads already queued use whichever
            // context was set last.
            context = ctx;
            if (bitmap != null) {              
                Milog.d("Item loaded from cache: " + url);  
                imageView.setImageBitmap(bitmap);  
            } else {
            	
            	AsyncImageSetter imgSetter = new AsyncImageSetter(context, imageView, loadingResId);
    			imgSetter.execute();
                                                                                      
                queueJob(url, filename, imageView, dest_width, dest_height);
            }  
        }

        

        private Bitmap downloadBitmap(Context ctx, String url, String filename, int dest_width, int dest_height) {

        	Bitmap bitmap = null;
        	// The expansion file is checked first by filename. The url is used only when the file
        	// is not found there.
        	if ((XAPK.checkIfFileIsOnExpansionFile(ctx, filename))) {
				// Si está dentro de un xapk lo tomamos directamente de ahí
				bitmap = XAPK.getBitmapFromObbFile(context, filename);
    		} else {
    			if (url.startsWith("file://")) {
            		
            		String rutaCompleta = url.replace("file://", "");
            		File f = new File(rutaCompleta);
                   	FileInputStream is = null;
    				 try {
    				     is = new FileInputStream(f);    				     
    				 } catch (FileNotFoundException e) {
    					 Milog.d(String.format("BitmapManager Exception file[%s]Not Found", rutaCompleta));    				     
    				 }
    				 bitmap = BitmapFactory.decodeStream(is, null, null);
    				 if (is != null) try { is.close(); } catch (IOException e) { }
			   	} else bitmap = getBitmapFromURL(url);
    		}
        	
        	if (bitmap != null) {
        		
        		// Scales only when both sizes are non-zero. Aspect ratio is not kept.
        		if ((dest_width != 0) && (dest_height != 0)) {
        			bitmap = Bitmap.createScaledBitmap(bitmap, dest_width, dest_height, true);
        			
        		}        		
        		// Cached by url after scaling. A later load of the same url with other sizes gets
        		// this already-scaled bitmap from the cache.
        		cache.put(url, new SoftReference<Bitmap>(bitmap));
        	}
            
            return bitmap;
        }
        
        private Bitmap getBitmapFromURL(String url) {  
            
        	// A new client for each call, closed in the finally block on every path.
        	AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
            final HttpGet getRequest = new HttpGet(url);
            
            try {
                HttpResponse response = httpClient.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 yields null.
                if (statusCode != HttpStatus.SC_OK) {
                    Milog.d("Error " + statusCode + " while retrieving bitmap from " + url); 
                    return null;
                }
                        
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent(); 
                        return BitmapFactory.decodeStream(inputStream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();  
                        }
                        // Runs after the stream is closed, whether or not decoding succeeded.
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
               // Any failure aborts the request and falls through to return null.
               getRequest.abort();
               Milog.d("Error while retrieving bitmap from " + url);
            } finally {
                if (httpClient != null) {
                    httpClient.close();
                }
            }
            return null;
        }
        
	
}
