/*
 * Shows one image resource with pinch zoom and an optional caption, as a page of the gallery
 * pager. The Recurso arrives in the fragment arguments and is read when the view is created. The
 * setup helpers then run in sequence on the inflated layout: find the controls, style the caption,
 * and fill them. A nonzero resource id is shown directly; otherwise the image is fetched by URL
 * through the shared bitmap loader, with loading and unavailable drawables as placeholders.
 */
package com.cymeria.seo.mod_multim.imgs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.bitmap_manager.MyBitmapManager;
import com.cymeria.seo.mod_global.libraries.touch_imageview.TouchImageView;
import com.cymeria.seo.mod_global.model.Recurso;

public class ImageFragment extends Fragment {

	public final static String PARAM_KEY_RECURSO = "param_key_recurso";
	View fragmentView;
	
	// Controles
	TouchImageView touchImageView;
	TextView lblPieDeFoto;
	
	// No Params Constructor (Por si el sistema quiere algo...)
	public ImageFragment() {
		// Android recreates fragments through this no-argument constructor and then restores their
		// arguments, which is why the Recurso is passed as an argument and not through a
		// constructor.
		Milog.d("Empty constructor of fragment");
	}
	
	// Parametros
	Recurso recurso;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.mod_multim__image_fragment, container, false);
        
		// Parametros. Tiene que, teoricamente, recoger los argumentos
		Bundle args = getArguments();
		if (args!=null) {
			Milog.d("Args no nulos");
			// Stays null when the bundle lacks the key; rellenarCampos then shows the loading
			// drawable and hides the caption.
			this.recurso = args.getParcelable(PARAM_KEY_RECURSO);
		} else {
			Milog.d("Args nulos");
		}
		
		// capturarControles must run first because the other helpers use the view fields it
		// assigns.
		capturarControles();
		escucharEventos();
		inicializarForm();
		rellenarCampos();
		
		return fragmentView;
	}
	
	private void capturarControles() {
		touchImageView = (TouchImageView) fragmentView.findViewById(R.id.imageView);
		lblPieDeFoto = (TextView) fragmentView.findViewById(R.id.lblPieDeFoto);
	}
	
	private void escucharEventos() {}
	
	private void inicializarForm() {
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(getActivity());
		lblPieDeFoto.setTypeface(tfAntipasto);
	}
	
	private void rellenarCampos() {
		if (recurso != null) {
			String nombreFichero = recurso.nombreFichero;
			String urlImage = recurso.url;
			int resIdImage = recurso.resId; 
			Milog.d("URL Image: " + urlImage);
			
			// A bundled resource id takes precedence over the URL; 0 means there is no bundled
			// drawable, so the image is loaded by URL instead.
			if (resIdImage != 0) {
				touchImageView.setImageResource(resIdImage);
			} else {
				
				MyBitmapManager.INSTANCE.removeFromCache(urlImage);	// Antes de cargarla, quitamos de la cache esa URL
				Util.loadBitmapOnImageView(
						getActivity(),
						touchImageView,							// ImageView imageView,
						urlImage,								// String url,
						nombreFichero,							// String fileName,
						R.drawable.cargando,                    // int loadingResId,
						R.drawable.no_disponible_sin_conexion,	// int notAvailableResId,
						R.anim.anim_fade_in_200,				// int animResId,
						0,										// int width (0: sin reescalar),
						0);										// int height (0: sin reescalar)
			}
			
			// Null and empty descriptions both hide the caption with GONE, so it takes no layout
			// space.
			if (recurso.descripcion != null && !recurso.descripcion.equals("")) {
				lblPieDeFoto.setVisibility(View.VISIBLE);
				lblPieDeFoto.setText(recurso.descripcion);
			} else {
				lblPieDeFoto.setVisibility(View.GONE);
			}
			
		} else {
			touchImageView.setImageResource(R.drawable.cargando);
			lblPieDeFoto.setVisibility(View.GONE);
		}
		
		// Applied in every branch, so zoom is capped at four times whichever way the image was
		// set.
		touchImageView.setMaxZoom(4f);
	}

}
