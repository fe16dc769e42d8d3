package com.cymeria.seo.mod_global.libraries.async_image_setter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Carga asincrona de un recurso de imagen (R.drawable...) en un ImageView.
 */
public class AsyncImageSetter extends AsyncTask<Void, Void, Void> {	
	
    /**
     * Weak reference so a pending decode does not keep the view, and what holds it, alive after it
     * is discarded.
     */
    private final WeakReference<ImageView> imgViewReference;
    private int image_resId;
    private Context context;
    private Bitmap bmp;
    
    /**
     * Constructor de la clase
     * @param ctx contexto desde el cuál o al cuál se hace referencia
     * @param imgView vista donde se colocará la imagen
     * @param image_ResId Id del recurso de imagen que queremos utilizar
     */
    public AsyncImageSetter(Context ctx, ImageView imgView, int image_ResId) {
    	
    	imgViewReference = new WeakReference<ImageView>(imgView);
    	image_resId = image_ResId;
    	context = ctx;
    }

    /**
     * Sobreescribimos el métodod doInBackground de esta manera no bloquearemos 
     * el hilo principal y podremos cargar la imagen de manera asincrona.
     */
    @Override
    protected Void doInBackground(Void... params) {  
    	// Runs off the UI thread, so decoding the resource does not block it.
    	bmp = BitmapFactory.decodeResource(context.getResources(), image_resId);
    	return null;
    }

    /**
     * Asignamos la imagen cuando ya ha terminado de cargar
     * si la vista imagen todavía existe.
     */
    @Override 
    protected void onPostExecute(Void result) {
    	
    	ImageView imgView = imgViewReference.get();  
    	
    	if(imgView != null) { 
    		imgView.setImageBitmap(bmp);    		
    	}
    	
    	// Drops the task's hold on the bitmap once it has been handed to the view.
    	bmp = null;
    	super.onPostExecute(result); 
    } 
}
