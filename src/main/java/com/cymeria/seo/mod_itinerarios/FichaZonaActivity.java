/*
 * Shows the detail screen for one zone: onCreate reads the zone id from the Intent extras, binds
 * the layout views, attaches click listeners, applies the typeface and then asks Zona.cargarZona
 * to load that zone. The result comes back through the static Zona.zonasInterface callback, which
 * this activity registers before loading and clears in onDestroy. seCargoZona stores the zone in
 * miZona, fills the title, cover image and introduction, and hides the loading panel. Most buttons
 * open other activities with data from miZona. The four bird-list rows first rewrite the bird
 * filter preferences shared through MainApp, then open the bird list.
 */
package com.cymeria.seo.mod_itinerarios;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.bitmap_manager.MyBitmapManager;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenuItem;
import com.cymeria.seo.mod_global.model.Zona;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_multim.imgs.ImageGalleryActivity;
import com.cymeria.seo.mod_ra.JSONPOIParser;
import com.cymeria.seo.mod_ra.RAActivity;
import com.cymeria.seo.mod_share.Share;
import com.esri.android.map.Callout;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;

public class FichaZonaActivity extends Activity implements Zona.IZonas{
	
	/**
	 * Extra key for the zone id; onCreate reads it with getString, so callers must put a String
	 * under this key.
	 */
	public static final String PARAM_KEY_ID_ZONA   = "param_key_id_zona";  
	
	// Id Zona
	String idZona;
	
	// Otras vars
	MainApp app;

	// Objetos
	Zona miZona;
	/**
	 * Only read by onKeyDown, which closes it on Back while it is showing; no code in this class
	 * assigns it.
	 */
	Callout callout;
	
	// Header
	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	ImageButton btnHeaderDerecha;
	
	// Cargando
	RelativeLayout panelCargando;
	
	// Resto de componentes
	ScrollView scrollView;
	ImageView imgViewPortada;
	ImageButton btnMasInfo;
	ImageButton btnImagenes;
	ImageButton btnItinerarios;
	ImageButton btnRA;
	ImageButton btnAvesRelacionadas;
	TextView lblIntroduccion;
	RelativeLayout rlAvesResidentes;
	TextView lblAvesResidentes;
	RelativeLayout rlAvesEstivales;
	TextView lblAvesEstivales;
	RelativeLayout rlAvesInvernantes;
	TextView lblAvesInvernantes;
	RelativeLayout rlAvesEnPaso;
	TextView lblAvesEnPaso;
		
	/**
	 * Null until the header's right button is first pressed; each press builds a new menu and
	 * replaces this reference, which onBackPressed then checks.
	 */
	MyPopupMenu popup; 
	
    /** Cada vez que se crea la actividad */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setContentView(R.layout.mod_itinerarios__ficha_zona);
		
		// Obtengo los parametros que me lleguen por Intent /////////////////////
		Bundle bundle = getIntent().getExtras(); 
		// Without extras idZona stays null, and that null is what recargarDatos passes to
		// Zona.cargarZona.
		if (bundle != null){                   	
			idZona = bundle.getString(PARAM_KEY_ID_ZONA);
		}
		
		// Objetos generales
		app = (MainApp) getApplication();
		
		// Manejo los diferentes componentes de esta actividad
		capturarControles();
		// The order matters: escucharEventos and inicializarForm dereference the view fields set
		// by capturarControles, so calling them first would throw NullPointerException.
		escucharEventos();
		inicializarForm();
		
		// Runs last so the loading panel it shows is already bound.
		recargarForm();
	
    }

    
    /** Al volver resumir */
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// Placed in finish() so the pop animation applies to every closing path, including the
    	// header's left button, which calls finish() directly.
    	overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	
    	boolean handled = false;
    	
    	// Back only closes a visible callout and reports the key as handled; in every other case
    	// the default key handling runs.
    	if (keyCode == KeyEvent.KEYCODE_BACK && callout!=null && callout.isShowing()) {
    		
    		// Si hay un infowindow abierto al pulsar esta tecla de "atras" lo cierro
    		callout.hide();
    		handled = true;
    		
    	} else {
    		
    		// Si no, se realiza la acción de "atras" normal
    		handled = super.onKeyDown(keyCode, event);
    	}
    	
    	return handled;
	}
    
	@Override
	public void onBackPressed () {
		// When the popup is visible, Back only hides it and the activity stays open.
		if (popup != null && popup.isVisible()) {
    		if (popup.isVisible()) {
    			popup.hide();
    		}
    	} else {
    		super.onBackPressed();
    	}
	}
   
    
    /**********************************************************************
     *                          MIS FUNCIONES                             *
     **********************************************************************/
    
    // Capturo todos los componentes de la vista
    private void capturarControles() {
    	btnHeaderIzquierda = (ImageButton)findViewById(R.id.btnHeaderIzquierda);
    	lblHeaderTitulo = (TextView)findViewById(R.id.lblHeaderTitulo);
    	btnHeaderDerecha = (ImageButton)findViewById(R.id.btnHeaderDerecha);
    	panelCargando = (RelativeLayout)findViewById(R.id.panelCargando);
    	scrollView = (ScrollView)findViewById(R.id.scrollView);
    	imgViewPortada = (ImageView)findViewById(R.id.imageViewPortada);
    	btnMasInfo = (ImageButton)findViewById(R.id.btnMasInfo);
    	btnImagenes = (ImageButton)findViewById(R.id.btnImgs);
    	btnItinerarios = (ImageButton)findViewById(R.id.btnItinerarios);
    	btnRA = (ImageButton)findViewById(R.id.btnRA);
    	btnAvesRelacionadas = (ImageButton)findViewById(R.id.btnAvesRelacionadas);
    	lblIntroduccion = (TextView)findViewById(R.id.lblIntroduccion);
    	rlAvesResidentes = (RelativeLayout)findViewById(R.id.rlAvesResidentes);
    	lblAvesResidentes = (TextView)findViewById(R.id.lblAvesResidentes);
    	rlAvesEstivales = (RelativeLayout)findViewById(R.id.rlAvesEstivales);
    	lblAvesEstivales = (TextView)findViewById(R.id.lblAvesEstivales);
    	rlAvesInvernantes = (RelativeLayout)findViewById(R.id.rlAvesInvernantes);
    	lblAvesInvernantes = (TextView)findViewById(R.id.lblAvesInvernantes);
    	rlAvesEnPaso = (RelativeLayout)findViewById(R.id.rlAvesEnPaso);
    	lblAvesEnPaso = (TextView)findViewById(R.id.lblAvesEnPaso);
	}
    
    // Asocio los eventos a los controles
    private void escucharEventos() {
    	
    	// Menú superior izquierda
    	btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				finish();
			}
		});
    	
    	// Menú superior derecha
    	btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				
				// The menu is rebuilt on each press, so items are never added twice to the same
				// instance.
				popup = new MyPopupMenu(FichaZonaActivity.this, ""); 
	    		 
				popup.setPopUpMenuBackgroundColor(R.color.color_naranja_oscuro);
				popup.setPopUpMenuItemBackgroundResource(R.drawable.btn_state_menu_item_naranja_oscuro);  
				
				
				MyPopupMenuItem itemCompartir = new MyPopupMenuItem(0, R.drawable.icocompartir, "Compartir");
				popup.addItem(itemCompartir);
				
				popup.addSeparator();
				
				MyPopupMenuItem itemInicio = new MyPopupMenuItem(1, R.drawable.icohome, "Ir a Inicio");  
				popup.addItem(itemInicio);
				
				MyPopupMenuItem itemGuiaAves = new MyPopupMenuItem(2, R.drawable.icoguiaaves, "Ir a Guía de aves");
				popup.addItem(itemGuiaAves);

				
				popup.show(v);
		
				popup.setOnItemClickListener(new MyPopupMenu.OnPopupItemClickListener() {

					@Override
					public void onItemClick(int itemId) {
						
						// These ids match the ones given to the three MyPopupMenuItem objects
						// above: 0 share, 1 home, 2 bird guide.
						if (itemId == 0) {
							
							Share.compartir(app, FichaZonaActivity.this, miZona);
							
						} else if (itemId == 1) {
							
							Intent intent = new Intent(FichaZonaActivity.this, MainActivity.class);
							// With CLEAR_TOP, if MainActivity is already in the task, the
							// activities above it, this one included, are finished rather than a
							// new copy being stacked.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							
						} else if (itemId == 2) {
							
							app.resetAveOrders();
							app.resetAveFilters();
							
							SharedPreferences.Editor editorPreferencias = app.preferencias.edit();
							// Written after the two resets so they cannot overwrite it; the bird
							// list is opened with order value 10 and no zone filter.
							editorPreferencias.putInt(app.ORDER_KEY_AVE, 10);
							// commit() writes synchronously, so the preferences are stored before
							// the list activity is started.
							editorPreferencias.commit();   
							
							Intent intent = new Intent(FichaZonaActivity.this, ListaAvesActivity.class);

							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							
							overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
						}	
					}
				});     
			}
		});
    	
    	
    	// Imagen de portada
		imgViewPortada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Lanzo la galeria de imagenes
				btnImagenes.performClick();
			}
		});
		
		
		// Más info
		btnMasInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (miZona == null) return; // la zona aún no se ha cargado
				
				Intent intent = new Intent(FichaZonaActivity.this, FichaZonaMasInfoActivity.class);
				intent.putExtra(FichaZonaMasInfoActivity.PARAM_KEY_ID_ZONA, miZona.id);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
			}
		});
		
		
		// Ir a galería de imagenes
		btnImagenes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (miZona == null) return; // la zona aún no se ha cargado
				
				Intent intent = new Intent(FichaZonaActivity.this, ImageGalleryActivity.class);
				intent.putExtra(ImageGalleryActivity.PARAM_KEY_TITULO, "Galería de imágenes");
				// The zone's imgs list is passed as a parcelable ArrayList, so its elements must
				// implement Parcelable.
				intent.putParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS, miZona.imgs);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
			}
		});
		
		
		// Ir a Itinerarios
		btnItinerarios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (miZona == null) return; // la zona aún no se ha cargado
				
				Intent intent = new Intent(FichaZonaActivity.this, ListaItinerariosActivity.class);
				intent.putExtra(ListaItinerariosActivity.PARAM_KEY_ID_ZONA, miZona.id);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
			}
		});
		
		
		// Ir a Realidad Aumentada de POIs
		btnRA.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {

	    		// Only a null list (or a zone not loaded yet) shows the toast; an empty list still
	    		// opens augmented reality with an empty JSON array.
	    		if (miZona != null && miZona.pois != null) {
	    			
		    		// Convierto mi arraylist con POI a un JSONArray para pasarlo como String por el Intent
		    		JSONArray jsonArray = JSONPOIParser.parseToJSONArray(app, miZona.pois);
		    		// The POI data travels to RAActivity as one JSON string in the extras, not as
		    		// parcelable objects.
		    		String miJSONArrayString = jsonArray.toString();
	    			
	    			// Lanzo la activity de Realidad Aumentada pasandole el index.html que debe cargar y los datos de los POIs en forma de JSON
		    		Intent i = new Intent(FichaZonaActivity.this, RAActivity.class );		    		
		    		i.putExtra("activityTitle", "Realidad aumentada");
		    	    // Relative path of the page to load, built with the platform's file separator,
		    	    // for example wikitudeWorld/index.html.
		    	    i.putExtra("activityArchitectWorldUrl", "wikitudeWorld" + File.separator + "index.html");
		    	    i.putExtra("json_poi_data_string", miJSONArrayString);
		    	    startActivity(i);	
		    	    overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
	    		
	    		} else {
	    			
	    			Toast.makeText(FichaZonaActivity.this, "No hay puntos de interés para este itinerario", Toast.LENGTH_SHORT).show();
	    		}
	    	}
	    });
		
		
		// Aves relacionadas
		btnAvesRelacionadas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// post() queues the scroll on the UI thread behind pending work, so fullScroll
				// measures the content after layout and moves to its bottom.
				scrollView.post(new Runnable() {
			         public void run() {
			             scrollView.fullScroll(View.FOCUS_DOWN);
			         }
			     });
			}
		});
		
		
		// Aves Residentes
		rlAvesResidentes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (miZona == null) return; // la zona aún no se ha cargado
				
				// Earlier orders and filters are cleared first so only the zone filter set below
				// applies to the list.
				app.resetAveOrders();
				app.resetAveFilters();
				
				SharedPreferences.Editor editorPreferencias = app.preferencias.edit();
				editorPreferencias.putString(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, miZona.id);
				// The four row handlers differ only in this relation code: "1" residents, "2"
				// summer, "3" winter, "4" passage; it is stored as a String next to the zone id.
				editorPreferencias.putString(app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "1");  // Residentes
				editorPreferencias.commit();   
				
				Intent intent = new Intent(FichaZonaActivity.this, ListaAvesActivity.class);
				// Unlike the popup's bird-guide item, no CLEAR_TOP flag is set, so the list is
				// stacked above this screen and Back returns here.
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
			}
		});
		
		
		// Aves Estivales
		rlAvesEstivales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (miZona == null) return; // la zona aún no se ha cargado
				
				app.resetAveOrders();
				app.resetAveFilters();
				
				SharedPreferences.Editor editorPreferencias = app.preferencias.edit();
				editorPreferencias.putString(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, miZona.id);
				// Same flow as the residents row, with relation code "2".
				editorPreferencias.putString(app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "2");  // Estivales
				editorPreferencias.commit();   
				
				Intent intent = new Intent(FichaZonaActivity.this, ListaAvesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
			}
		});
		
		
		// Aves Invernantes
		rlAvesInvernantes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (miZona == null) return; // la zona aún no se ha cargado
				
				app.resetAveOrders();
				app.resetAveFilters();
				
				SharedPreferences.Editor editorPreferencias = app.preferencias.edit();
				editorPreferencias.putString(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, miZona.id);
				// Same flow as the residents row, with relation code "3".
				editorPreferencias.putString(app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "3");  // Invernantes
				editorPreferencias.commit();   
				
				Intent intent = new Intent(FichaZonaActivity.this, ListaAvesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
			}
		});
		
		
		// Aves En Paso
		rlAvesEnPaso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (miZona == null) return; // la zona aún no se ha cargado
				
				app.resetAveOrders();
				app.resetAveFilters();
				
				SharedPreferences.Editor editorPreferencias = app.preferencias.edit();
				editorPreferencias.putString(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, miZona.id);
				// Same flow as the residents row, with relation code "4".
				editorPreferencias.putString(app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, "4");  // En Paso
				editorPreferencias.commit();   
				
				Intent intent = new Intent(FichaZonaActivity.this, ListaAvesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter , R.anim.anim_push_exit);
			}
		});
		
    }
    
    
    private void inicializarForm() {
    
		// Loaded once here and shared by the header title and all five text labels.
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		
		lblHeaderTitulo.setTypeface(tfAntipasto);
		lblIntroduccion.setTypeface(tfAntipasto);
		lblAvesResidentes.setTypeface(tfAntipasto);
		lblAvesEstivales.setTypeface(tfAntipasto);
		lblAvesInvernantes.setTypeface(tfAntipasto);
		lblAvesEnPaso.setTypeface(tfAntipasto);
		
    }
    
    
    /**
     * Only delegates to recargarDatos, which shows the loading panel and requests the zone.
     */
    private void recargarForm() {
    	
    	// Recargar datos
    	recargarDatos();
    	
	}
    
    private void showLoading(boolean show) {
    	
    	if (show) {
    		panelCargando.setVisibility(View.VISIBLE);
    	} else {
    		// GONE also removes the panel from layout, so it stops taking space over the content.
    		panelCargando.setVisibility(View.GONE);
    	}
	}
    
    private void recargarDatos() {
    	
    	showLoading(true);
    	
    	// The static callback must point at this activity before cargarZona runs, or seCargoZona
    	// will not reach this screen. onDestroy clears it.
    	Zona.zonasInterface = this;
    	
    	// The outcome arrives later through seCargoZona or errorAlCargarZona on the registered
    	// interface.
    	Zona.cargarZona(app, idZona);
    	
	}
    
    @Override
    public void onDestroy() {
    	// Clears the callback only while it still points at this instance, so another screen that
    	// registered itself later is not unhooked.
    	if (Zona.zonasInterface == this) Zona.zonasInterface = null;
    	super.onDestroy();
    }
	
	
	/** Rellenar cada uno de los componentes con los datos disponibles */
    private void rellenarControles() {
    	
    	// With no zone loaded, the method leaves every view as the layout defined it.
    	if (miZona != null) {
    	
    		// Nombre de zona
    		if (miZona.nombre != null && !miZona.nombre.equals("")) {
    	    	// An empty or null name falls back to the text "Sin nombre" instead of leaving the
    	    	// header blank.
    	    	lblHeaderTitulo.setText(miZona.nombre);
    		
    		} else {
    			lblHeaderTitulo.setText("Sin nombre");
    		}
    	
    		
    		// Imagen de cabecera
    		if (miZona.imagenDestacada != null) {

				String nombreFichero = miZona.imagenDestacada.nombreFichero;
				String urlImage = miZona.imagenDestacada.url;

				// Evicts any bitmap cached for this URL before the load below runs, so it does not
				// reuse that cached entry.
				MyBitmapManager.INSTANCE.removeFromCache(urlImage);
				Util.loadBitmapOnImageView(this, imgViewPortada, urlImage, nombreFichero, R.drawable.cargando, R.drawable.no_disponible_sin_conexion, R.anim.anim_fade_in_200, 700, 500);
    		
    		} else {
    			
    			// A zone without a featured image shows the bundled avetop drawable instead.
    			imgViewPortada.setImageResource(R.drawable.avetop);
    		}
    		
    		
    		// Presentación
			if (miZona.presentacion != null && !miZona.presentacion.equals("")) {
				// The presentation text is parsed as HTML, so tags such as bold or line breaks
				// show as formatting and not as raw markup.
				lblIntroduccion.setText(Html.fromHtml(miZona.presentacion), TextView.BufferType.SPANNABLE);
			
			} else {
				// The same fallback text is used for both a null and an empty presentation.
				lblIntroduccion.setText("Dato no disponible");
			}	
    	}
	}


	@Override
	public void seCargoZona(Zona zona) {
		
		Milog.d("Se cargo zona con exito: ");
		Util.printAllFieldsFromThisObject(zona);
		
		// Stored before rellenarControles, which reads miZona, and before the buttons can use it;
		// the loading panel is hidden only after the views are filled.
		miZona = zona;
		
		rellenarControles();
		
		showLoading(false);
	}


	@Override
	public void errorAlCargarZona(String error) {
		// On failure miZona stays null, so the guarded buttons do nothing and the views keep their
		// layout defaults.
		showLoading(false);
		Toast.makeText(this, "No se ha podido cargar la zona", Toast.LENGTH_SHORT).show();
	}


	/**
	 * Required by Zona.IZonas; this screen loads a single zone, so the list callbacks are left
	 * empty.
	 */
	@Override
	public void seCargoListaZonas(ArrayList<Zona> lista) {
		
	}


	@Override
	public void errorAlCargarListaZonas(String error) {
		
	} 
}
