package com.cymeria.seo.mod_itinerarios;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenuItem;
import com.cymeria.seo.mod_global.map_layer_change.CapaBase;
import com.cymeria.seo.mod_global.map_layer_change.ComboCapasMapa;
import com.cymeria.seo.mod_global.model.Poi;
import com.cymeria.seo.mod_global.model.Ruta;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_multim.imgs.ImageGalleryActivity;
import com.cymeria.seo.mod_ra.JSONPOIParser;
import com.cymeria.seo.mod_ra.RAActivity;
import com.cymeria.seo.mod_share.Share;
import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FichaItinerarioActivity extends Activity implements Ruta.IRutas, ComboCapasMapa.ComboCapasMapaInterface {

	public static final String PARAM_KEY_ID_ITINERARIO="param_key_id_itinerario"; 
	
	String idItinerario;
    
    ImageButton btnHeaderIzquierda;
    TextView lblHeaderTitulo;
    ImageButton btnHeaderDerecha;
    RelativeLayout panelCargando;
    
    MapView mapView; 
    Callout callout;
    GraphicsLayer capaGeometrias;
    
    boolean loadedData=false;
    boolean loadedMap=false;
    boolean drawedGeometries=false;
    
    int heightMapPx=0;
	int heightMapDp=200;
	
	RelativeLayout panelCargandoMapa;
    ProgressBar progressBarCargandoMapa;
    TextView  lblCargandoMapa;
    
    ImageButton btnRA;

    MainApp app;
    MyPopupMenu popup;
	Ruta miRuta;
	
	ImageButton btnAmpliarMapa;
	ImageButton btnReducirMapa;
	ImageButton btnAmpliarLista;
	ImageButton btnReducirLista;

	ImageButton btnMapaInfografico;
	
	TextView lblCabeceraDescripcion;
	TextView lblDescripcion; 
	TextView lblCabeceraLongitud;
	TextView lblLongitud;
	
	RelativeLayout panelSinConexion;
	TextView lblSinConexion;
	
    @Override
    public void onCreate (Bundle savedInstanceState) {
    
         super.onCreate(savedInstanceState);
         // Must come before setContentView; requesting a window feature after the content is set
         // is rejected by the platform.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.mod_itinerarios__ficha_itinerario);
         
         // Obtenemos los datos extras de la intención mediante un objeto Bundle
         Bundle extras = getIntent().getExtras();
         // Without extras idItinerario stays null and is passed as is to Ruta.cargarRuta.
         if (extras!=null) {
	        this.idItinerario = extras.getString(PARAM_KEY_ID_ITINERARIO);
	     }
         
         app=(MainApp)this.getApplication();
         
         // Order matters: views are looked up before listeners are attached and the form is
         // initialized, because both use these fields.
         capturarControles();
         escucharEventos();
         inicializarForm();
         
         recargarForm();
         
	}

    /**
     * Se llama cuando se pausa esta activity.
     * Pausamos el mapa.
     */
	@Override
	protected void onPause() {
		super.onPause();
		// The map is paused and resumed with the activity. The null check covers a view that was
		// not found in the layout.
		if (mapView!=null) { mapView.pause(); }
	}
	
	/**
     * Se llama cuando se reanuda esta activity.
     * Reanudamos el mapa.
     */
	@Override
	public void onResume(){
		super.onResume();
		if (mapView!=null) { mapView.unpause(); }
	}
	
	@Override
	protected void onDestroy() {
		// La clase Ruta deja de apuntar a esta activity
		if (Ruta.rutasInterface == this) { Ruta.rutasInterface = null; }
		super.onDestroy();
	}
    
	
    @Override
    public void finish() {
         super.finish();
         // Every way of closing this screen, including the header button, plays the pop animation.
         overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
    }
	
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    boolean handled = false;
	    // The back key is checked here first. A visible callout consumes it and is hidden, so the
	    // screen is not closed.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		// Si hay un callout visible, el botón atrás lo oculta en lugar de volver atrás
    		if (callout!=null) {
	    		if (callout.isShowing()) {
	    			handled=true;
	    			callout.hide();
	    		}
    		}
    	}  
		// Only unconsumed keys reach the default handling.
		if(!handled) handled = super.onKeyDown(keyCode, event);
	    return handled;
    }  
	
    
    @Override
    public void onBackPressed() {

    	// popup is null until the header menu has been opened once. In that case back falls
    	// through to the default behaviour.
    	if (popup!=null && popup.isVisible()) {
			if  (popup.isVisible()) {
				popup.hide();
			}
		}
    	else {
    		super.onBackPressed();
    	}
    	
    }

    
    
    /** Capturar los controles
     * 
     */
    private void capturarControles() {
    	
    	btnHeaderIzquierda=(ImageButton)findViewById(R.id.btnHeaderIzquierda);
        lblHeaderTitulo=(TextView)findViewById(R.id.lblHeaderTitulo);
        btnHeaderDerecha=(ImageButton)findViewById(R.id.btnHeaderDerecha);
        panelCargando=(RelativeLayout)findViewById(R.id.panelCargando);	
        
        mapView=(MapView)findViewById(R.id.mapView);
        
        btnAmpliarMapa=(ImageButton)findViewById(R.id.btnAmpliarMapa);
        btnReducirMapa=(ImageButton)findViewById(R.id.btnReducirMapa);
        btnAmpliarLista=(ImageButton)findViewById(R.id.btnAmpliarLista);
        btnReducirLista=(ImageButton)findViewById(R.id.btnReducirLista);
        
        
    	panelCargandoMapa=(RelativeLayout)findViewById(R.id.panelCargandoMapa);
    	progressBarCargandoMapa=(ProgressBar)findViewById(R.id.progressBarCargandoMapa);
    	lblCargandoMapa=(TextView)findViewById(R.id.lblCargandoMapa);
        
    	btnRA = (ImageButton)findViewById(R.id.btnRA);
    	
    	lblCabeceraDescripcion=(TextView)findViewById(R.id.lblCabeceraDescripcion);
		lblDescripcion=(TextView)findViewById(R.id.lblDescripcion);
		lblCabeceraLongitud=(TextView)findViewById(R.id.lblCabeceraLongitud);
		lblLongitud=(TextView)findViewById(R.id.lblLongitud);
		
		panelSinConexion = (RelativeLayout)findViewById(R.id.panelSinConexion);
		lblSinConexion=(TextView)findViewById(R.id.lblSinConexion);	
		
		btnMapaInfografico=(ImageButton)findViewById(R.id.btnMapaInfografico);
		
    }
    
    /** Escuchar los eventos
     * 
     */
    private void escucharEventos() {
    	
    	btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				finish();
				
			}
		});
    	
    	btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Muestro el menú
				
				popup = new MyPopupMenu(FichaItinerarioActivity.this, "");
				popup.setPopUpMenuBackgroundColor(R.color.color_naranja_oscuro);
				
				popup.setPopUpMenuItemBackgroundResource(R.drawable.btn_state_menu_item_naranja_oscuro);
				
				
				MyPopupMenuItem itemCompartir = new MyPopupMenuItem(0, R.drawable.icocompartir, "Compartir");
				popup.addItem(itemCompartir);
				popup.addSeparator();
				
				
				MyPopupMenuItem itemCapas = new MyPopupMenuItem(1, R.drawable.icomapabase, "Tipo de mapa");
				popup.addItem(itemCapas);
				popup.addSeparator();
				
				MyPopupMenuItem itemInicio = new MyPopupMenuItem(2, R.drawable.icohome, "Ir a Inicio");
				popup.addItem(itemInicio);
				MyPopupMenuItem itemGuiaAves = new MyPopupMenuItem(3, R.drawable.icoguiaaves, "Ir a Guía de aves");
				popup.addItem(itemGuiaAves);
				
				popup.show(v);
				
				// The menu is rebuilt on every click, and the item IDs 0–3 given above are the
				// ones matched here.
				popup.setOnItemClickListener(new MyPopupMenu.OnPopupItemClickListener() {
					
					@Override
					public void onItemClick(int actionId) {
						
						if (actionId==0) {
							Share.compartir(app, FichaItinerarioActivity.this, miRuta);
						} 
						else if (actionId==1) {
							ComboCapasMapa comboCapas=new ComboCapasMapa(FichaItinerarioActivity.this.getApplication(), FichaItinerarioActivity.this);
							comboCapas.comboCapasMapaInterface=FichaItinerarioActivity.this;
							comboCapas.show();
						}
						else if (actionId==2) {
							// ====================================================================
				        	// Llamamos a la MainActivity con flag para que no la vuelva a crear
				        	// ====================================================================
				        	Intent i=new Intent(FichaItinerarioActivity.this, MainActivity.class);
				        	// CLEAR_TOP reuses an existing MainActivity in the task and finishes
				        	// the activities above it.
				        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        	startActivity(i);
				        }
						else if (actionId==3) {
							
							//FILTROS===============================
							app.resetAveOrders();
							app.resetAveFilters();
						    SharedPreferences.Editor editor=app.preferencias.edit();
						    // Written after both resets. commit() writes synchronously before the
						    // list is opened.
						    editor.putInt(app.ORDER_KEY_AVE, 10);
						    editor.commit();
							//===========================
							
							// ====================================================================
				        	// Llamamos a la ListaAvesActivity con flag para que no la vuelva a crear
				        	// ====================================================================
							Intent i=new Intent(FichaItinerarioActivity.this, ListaAvesActivity.class);
				        	// Same CLEAR_TOP behaviour as for the home screen, applied to the bird
				        	// list.
				        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        	startActivity(i);
				        	FichaItinerarioActivity.this.overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
						}
						
					}});
				
			}
		});
    	
    	mapView.setOnSingleTapListener(new OnSingleTapListener() {
			
		    private static final long serialVersionUID = 1L;
		    public void onSingleTap(float x, float y) {		
		 
		    	if (mapView.isLoaded()){
					// Calculamos si hay algún gráfico en la capa debajo del punto que se tocó.
					int[] graphicsIDS = capaGeometrias.getGraphicIDs(x, y, 8);
					
					if (graphicsIDS!=null && graphicsIDS.length>0) {
							
							Log.d("Milog", "Hay graficos en la zona pulsada");
							
							// Obtenemos un ID de gráfico
							int targetId=graphicsIDS[0];
							
							// Obtenemos el gráfico
							Graphic gr=capaGeometrias.getGraphic(targetId);
							if (gr!=null) {
								// ========================== Sacamos los datos del gráfico
								Map<String, Object> attrs=gr.getAttributes();
								// These attribute keys are the ones written in dibujarRuta and
								// dibujarPois. A graphic from either method always carries
								// "clase".
								String id=(String) attrs.get("id");
								String title=(String) attrs.get("title");
								String detail=(String) attrs.get("detail");
								String nombreClase=(String) attrs.get("clase");
								// ==========================
								
								if (nombreClase.equals(Ruta.class.getName())) {
									/* Creo la vista del Callout y se la pongo */
									View contenidoCallout=getViewForCalloutWithThisData(nombreClase, id, title, detail);
									// ==================================================================
									callout.setContent(contenidoCallout);
									// The callout exists only after the map reports INITIALIZED.
									// Taps are processed only once mapView.isLoaded() is true.
									callout.show(mapView.toMapPoint(new Point(x, y)));
								}
								else if (nombreClase.equals(Poi.class.getName())) {
									/* Creo la vista del Callout y se la pongo */
									View contenidoCallout=getViewForCalloutWithThisData(nombreClase, id, title, detail);
									// ==================================================================
									callout.setContent(contenidoCallout);
									callout.show(mapView.toMapPoint(new Point(x, y)));	
								}
								
							}
					}
					else{
							Log.d("Milog", "No hay graficos en la zona pulsada");
							// Si hay un callout visible lo oculta
							if (callout!=null) {
								if (callout.isShowing()) {
									
									callout.hide();
								}
							}
					}
				}
			}
		});
		
    	
    	mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;
			public void onStatusChanged(Object source, STATUS status) {
				
				if (STATUS.INITIALIZED == status && source == mapView) {
					
					panelCargandoMapa.setVisibility(View.GONE);
					btnAmpliarMapa.setVisibility(View.VISIBLE);
					
					// The callout is obtained only here. Until then it stays null, which the
					// back-key and tap handlers check for.
					callout=mapView.getCallout();
					
					callout.setStyle(R.xml.style_callout_mapa_global);
					
					callout.setMaxWidth(500);
					
					
					// ===============================================================
					// *** LOCALIZACIÓN ***
					// Capturamos el manager para localización
					LocationDisplayManager ldm = mapView.getLocationDisplayManager();
					// Definimos el Listener para localización
					ldm.setLocationListener(new MyLocationListener()); 
					// Indicamos que el mapa no se mueva a la posición detectada en el GPS
					ldm.setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);
					// Ponemos a funcionar el servicio de geolocalización
					ldm.start();
					
					// Set only when the map view itself reports INITIALIZED; status events from
					// other sources are ignored.
					loadedMap=true;
					
					// Drawing waits until both the map is initialized and the route data has
					// arrived. Either may finish first, so this check also appears in seCargoRuta.
					// drawedGeometries makes sure only the later of the two draws.
					if (loadedMap && loadedData && !drawedGeometries) {
						drawedGeometries=true;
						dibujarRuta(miRuta);
					}
					
				}
				
			}
		});
    	
    	btnAmpliarMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
					// Amplío el tamaño del mapa
					RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					// El mapa me lo pongo justo debajo de la cabecera
					lp.addRule(RelativeLayout.BELOW, R.id.header);
					// Establezco los parámetros al mapView
					mapView.setLayoutParams(lp);
					btnReducirMapa.setVisibility(View.VISIBLE);
					btnReducirLista.setVisibility(View.GONE);
					btnAmpliarLista.setVisibility(View.GONE);
					btnAmpliarMapa.setVisibility(View.GONE);
					btnMapaInfografico.setVisibility(View.VISIBLE);
			}
		});
    	
    	btnReducirMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Devuelvo el mapa a su tamaño por defecto
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightMapPx);
				// El mapa me lo pongo justo debajo de la cabecera
				lp.addRule(RelativeLayout.BELOW, R.id.header);
				
				// Establezco los parámetros al mapView
				mapView.setLayoutParams(lp);
				btnAmpliarLista.setVisibility(View.VISIBLE);
				btnAmpliarMapa.setVisibility(View.VISIBLE);
				btnReducirLista.setVisibility(View.GONE);
				btnReducirMapa.setVisibility(View.GONE);	
				btnMapaInfografico.setVisibility(View.VISIBLE);
			}
		});
    	
    	
    	btnAmpliarLista.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Anulo el tamaño del mapa (lo pongo a cero)
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
				// El mapa me lo pongo justo debajo de la cabecera
				lp.addRule(RelativeLayout.BELOW, R.id.header);
				
				// Establezco los parámetros al mapView
				mapView.setLayoutParams(lp);
				btnReducirLista.setVisibility(View.VISIBLE);
				btnAmpliarLista.setVisibility(View.GONE);
				btnReducirMapa.setVisibility(View.GONE);
				btnAmpliarMapa.setVisibility(View.GONE);
				btnMapaInfografico.setVisibility(View.GONE);
				}
		});
    	
    	btnReducirLista.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Devuelvo el mapa a su tamaño por defecto
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightMapPx);
				// El mapa me lo pongo justo debajo de la cabecera
				lp.addRule(RelativeLayout.BELOW, R.id.header);
				
				// Establezco los parámetros al mapView
				mapView.setLayoutParams(lp);
				btnAmpliarLista.setVisibility(View.VISIBLE);
				btnAmpliarMapa.setVisibility(View.VISIBLE);
				btnReducirLista.setVisibility(View.GONE);
				btnReducirMapa.setVisibility(View.GONE);
				btnMapaInfografico.setVisibility(View.VISIBLE);
				}
		});
    	
    	btnMapaInfografico.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The gallery opens only when the route has at least one infographic map;
				// otherwise a toast is shown.
				if (miRuta!=null && miRuta.mapas!=null && miRuta.mapas.size()>0) { 
					// ===========================================
					Intent i=new Intent(FichaItinerarioActivity.this, ImageGalleryActivity.class);
					// Pasamos parámetros
					i.putExtra(ImageGalleryActivity.PARAM_KEY_TITULO, "Mapa infográfico");
					// The maps travel as a Parcelable list, so their type must stay Parcelable.
					i.putParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS, miRuta.mapas);
					startActivity(i);
					FichaItinerarioActivity.this.overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
				}
				else {
					Toast.makeText(FichaItinerarioActivity.this, "No se dispone de mapa infográfico", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
    	
    	
    btnRA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only a null list (or a route not loaded yet) shows the toast. An empty list
				// still opens the AR screen with an empty JSON array.
				if (miRuta!=null && miRuta.pois!=null) {
		    	
			    	// Creamos el JSON array de los POIs
			    	String poisJSON=JSONPOIParser.parseToJSONArray(app, miRuta.pois).toString();
			    	
			    	Intent i=new Intent(FichaItinerarioActivity.this, RAActivity.class);
			    	i.putExtra("activityTitle", "Realidad aumentada");
			    	
			    	// Relative path inside the AR world assets, joined with the platform
			    	// separator.
			    	i.putExtra("activityArchitectWorldUrl", "wikitudeWorld"+File.separator+"index.html");
			    	
			    	// JSON array de los POIs
			    	i.putExtra("json_poi_data_string", poisJSON);
			    	
			    	FichaItinerarioActivity.this.startActivity(i);
			    	FichaItinerarioActivity.this.overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
				}
				else {
					Toast.makeText(FichaItinerarioActivity.this, "No hay puntos de interés para este itinerario", Toast.LENGTH_SHORT).show();
				}
		    	
			}
		});	
    }
    

    /** Inicializar el formulario.
     * 
     */
    private void inicializarForm() {
    	
    	Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		
		/*
		 * Ponemos la fuente a los textos
		 */
		lblHeaderTitulo.setTypeface(tfAntipasto);
		lblCargandoMapa.setTypeface(tfAntipasto);
		
		lblCabeceraDescripcion.setTypeface(tfAntipasto);
		lblDescripcion.setTypeface(tfAntipasto);
		
		lblCabeceraLongitud.setTypeface(tfAntipasto);
		lblLongitud.setTypeface(tfAntipasto);
    	
		
		
		
    	mapView.setEsriLogoVisible(true);
    	
    	capaGeometrias= new GraphicsLayer();
        mapView.addLayer(capaGeometrias);
    	
        lblSinConexion.setTypeface(tfAntipasto);
		
    	// Mostramos el panel para el mapa
    	panelCargandoMapa.setVisibility(View.VISIBLE);
    	
    	// En principio ocultamos los botones de reducir mapa y lista
    	btnReducirMapa.setVisibility(View.GONE);
    	// The enlarge-map button stays hidden until the map reports INITIALIZED. The enlarge-list
    	// button starts visible.
    	btnAmpliarMapa.setVisibility(View.GONE);
    	btnReducirLista.setVisibility(View.GONE);
		
		// The base layer is set up on the UI thread, which owns the map's layers, at startup and
		// again from seCerroComboCapas.
		ponerCapaBase();
    
		// Ocultamos el panel de sin conexión (en principio estaremos conectados)
		panelSinConexion.setVisibility(View.GONE);
		
		Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        public void run() {
		            // The panel is shown if the map has not loaded after TIMEOUT_MAP_MILLISECONDS.
		            // Nothing in this class hides it again.
		            if (mapView != null && !mapView.isLoaded()) {
		            	Milog.d("El mapa no está cargado");
		            	panelSinConexion.setVisibility(View.VISIBLE);
		            }
		        }

		 }, app.TIMEOUT_MAP_MILLISECONDS);
		
		
		
		// Calculamos en píxeles el alto por defecto del mapa (200 DP)
		heightMapPx=Util.dpToPx(heightMapDp, this);
		Milog.d("Alto Mapa DP: "+heightMapDp+" Alto mapa PX: "+heightMapPx);
    }
    
    
    /** Recargar los datos y el estado del formulario.
	 */
	private void recargarForm() {
		
		// Cargo los datos de la ruta
		recargarDatos();
	}
    
    
    /** Mostrar o no animación de 'Cargando...'
     * 
     */
    private void showLoading(boolean visible) {
    	
    	if (visible) {
    		panelCargando.setVisibility(View.VISIBLE);
    	}
    	else {
    		panelCargando.setVisibility(View.GONE);
    	}
    	
    }
    
    /*
     * =============================================================
     * CARGA DE DATOS
     * =============================================================
     */
    /** Recarga los datos
     * 
     */
    private void recargarDatos() {
    	
    	// Mostramos mensaje de "Cargando..."
    	showLoading(true);
    	
    	// Nos comunicamos con la clase Ruta
    	Ruta.rutasInterface=this;
    	// Hacemos que se cargue la ruta que deseamos
    	Ruta.cargarRuta(app, this.idItinerario);
    }
    
    /** Rellenar los controles con los datos cargados de la ruta en 'this.miRuta'
     * 
     */
    private void rellenarControles() {
    	
    	if (miRuta!=null) {
    		// A null or empty name shows "Sin nombre".
    		if (miRuta.nombre!=null && !miRuta.nombre.equals("")) {
    			lblHeaderTitulo.setText(miRuta.nombre);
    		}
    		else {
    			lblHeaderTitulo.setText("Sin nombre");	
    		}
    		
    		if (miRuta.descripcion!=null && !miRuta.descripcion.equals("")) {
    			// Description and length are treated as HTML and shown as spannable text.
    			lblDescripcion.setText(Html.fromHtml(miRuta.descripcion), TextView.BufferType.SPANNABLE);
    		}
    		else {
    			lblDescripcion.setText("Sin datos");	
    		}
    		
    		if (miRuta.longitud!=null && !miRuta.longitud.equals("")) {
    			lblLongitud.setText(Html.fromHtml(miRuta.longitud), TextView.BufferType.SPANNABLE);
    		}
    		else {
    			lblLongitud.setText("Dato no disponible");
    		}

    		

    	}
    	
    }
    
    /*
     * ==============================================================================
     * INTERFACE RUTAS
     * ==============================================================================
     */
    
    @Override
	public void seCargoRuta(Ruta ruta) {
		this.miRuta=ruta;
		rellenarControles();
		
		loadedData=true;
		// Mirror of the check in the map status listener. Whichever of the map and the data
		// completes last triggers the single call to dibujarRuta.
		if (loadedMap && loadedData && !drawedGeometries) {
			drawedGeometries=true;
			dibujarRuta(miRuta);
		}
		
		// Ocultamos mensaje de "Cargando..."
    	showLoading(false);
	}

	/**
	 * On error the loading panel shown by recargarDatos is hidden and the user is told.
	 */
	@Override
	public void errorAlCargarRuta(String error) {
		showLoading(false);
		Toast.makeText(this, "No se ha podido cargar el itinerario", Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * ==============================================================================
     * PINTAR GEOMETRIAS
     * ==============================================================================
     */
	
	private void dibujarRuta(Ruta ruta) {
		
		// particularidades del gráfico
		int routeColor= Color.YELLOW;
		
		// Si tenemos una ruta válida
		if (ruta!=null) {
			
			// Si tenemos polyline
			if (ruta.polyline!=null) {
				// Atributos del gráfico
				HashMap<String, Object> attrs=new HashMap<String, Object>();
				attrs.put("id", ruta.id);		
				attrs.put("title", ruta.nombre);
				attrs.put("detail", "");
				attrs.put("clase", ruta.getClass().getName());
				// Route line: yellow, width 5, solid. The attributes are read back by the
				// single-tap listener to build the callout.
				Graphic gr = new Graphic(ruta.polyline, new SimpleLineSymbol(routeColor, 5, SimpleLineSymbol.STYLE.SOLID), attrs);
				capaGeometrias.addGraphic(gr);	
			}
			
			// Si tenemos pois
			if (ruta.pois!=null) {dibujarPois(ruta.pois);}
				
			
			
		}
		
		// Runs even when ruta is null. With points present this is the second fit, and it again
		// covers every graphic in the layer.
		centrarEnExtentCapa(capaGeometrias);
	}
	
	private void dibujarPois(ArrayList<Poi> pois) {
		
		// particularidades del gráfico
		int poiColor= getResources().getColor(R.color.color_azul_claro);
		
		if (pois!=null) {
		
			for (Poi poi : pois) {
				
				// Punto del poi
				Point puntoProyectado=poi.point; 
				
				if (puntoProyectado!=null) {
					// Atributos del gráfico
					HashMap<String, Object> attrs=new HashMap<String, Object>();
					attrs.put("id", poi.id);		
					attrs.put("title", poi.nombre);
					attrs.put("detail", "");
					attrs.put("clase", poi.getClass().getName());
					
					// Points are blue circles of size 12 and carry the same attribute keys as the
					// route line.
					SimpleMarkerSymbol sym=new SimpleMarkerSymbol(poiColor, 12, SimpleMarkerSymbol.STYLE.CIRCLE);
					
					Graphic gr = new Graphic(puntoProyectado, sym, attrs);
					capaGeometrias.addGraphic(gr);
				}
				 
			}
		
			// Fits to every graphic in the layer, including the route line added before the
			// points.
			centrarEnExtentCapa(capaGeometrias);
			
		}
		
	}
	
	private void centrarEnExtentCapa(GraphicsLayer capa) {
		
		// env is refilled for each graphic, while NewEnv starts empty and grows by merging each
		// one. The result is the box around all graphics.
		Envelope env=new Envelope();						
		Envelope NewEnv=new Envelope();
		
		// getGraphicIDs() may return null for an empty layer, and then the map is set to the
		// still-empty envelope.
		if (capa.getGraphicIDs() != null) {
			for (int i : capa.getGraphicIDs()) {
				// Obtenemos la geometría del gráfico
				Geometry geom = capa.getGraphic(i).getGeometry();
				// Obteniendo el encapsulado en un sobre
				geom.queryEnvelope(env);
				NewEnv.merge(env);
			}
		}
		
		// Adaptando el mapa al extent calculado
		mapView.setExtent(NewEnv,100);
		
	}
	
	/*
	 * 
	 *****************************************************
	 * CALLOUT
	 *****************************************************
	 */
	public View getViewForCalloutWithThisData(String nombreClase,
		    String id, String title, String  detail)
	{
    	/*
    	 * Creo la vista. Esta vista será la del tipo de callout que se muestra en los puntos del mapa interactivos.
    	 * Se muestra el nombre del gráfico.
    	 */
    	// Buscamos el LayoutInflater para cargar la vista desde el XML.
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		
    	// Hacemos que la view del callout sea la vista mod_global__layout_callout_mapa
		View view = inflater.inflate(R.layout.mod_global__layout_callout_mapa, null);
		
    	// Capturamos los TextView
    	TextView lblNombre = (TextView)view.findViewById(R.id.lblNombre);
    	
    	// Ocultamos el botón 'Ver ficha'
    	ImageView imgVerFicha=(ImageView)view.findViewById(R.id.imgVerFicha);
    	// The "Ver ficha" image is always hidden in these callouts.
    	imgVerFicha.setVisibility(View.GONE);
    	
    	Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(this);
		lblNombre.setTypeface(tfAntipastoRegular);
    	
    	// Comprobamos cual es la clase.
    	if (nombreClase.equals(Ruta.class.getName())) {
	    	// Si no hay nombre para el gráfico seleccionado le ponemos 'Sin título'
	    	if (title!=null && !title.equals("")) {lblNombre.setText(title);} else {lblNombre.setText("Sin título");}
	    	
	    	// ===============================================================
	    	view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Milog.d("Pinchado en callout de ruta");
				}
			});
	    	// ===============================================================
    	}
    	else if (nombreClase.equals(Poi.class.getName())) {
	    	// Si no hay nombre para el gráfico seleccionado le ponemos 'Sin título'
	    	if (title!=null && !title.equals("")) {lblNombre.setText(title);} else {lblNombre.setText("Sin título");}
	    	
	    	// ===============================================================
	    	view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Milog.d("Pinchado en callout de poi");
					
				}
			});
	    	// ===============================================================
    	}     	
    	return view;
	}
	
	
	/**
	 * Receives location updates from the map's LocationDisplayManager, but every callback is
	 * empty.
	 */
	private class MyLocationListener implements LocationListener {

		public MyLocationListener() {
		}

        public void onLocationChanged(Location loc)
        {
        }

        public void onProviderDisabled(String provider)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        	
        }

    }
	
	
	
	
	private void ponerCapaBase() {
		
		// Obtenemos la capa seleccionada en el combo de capas
		CapaBase capaSeleccionada=app.capaBaseSeleccionada;
		// Only BingMapsLayer and ArcGISTiledMapServiceLayer are handled below. A layer of any
		// other class leaves the map's layers unchanged.
		Object capaBase=capaSeleccionada.getMapLayer();
		
		// Obtenemos la lista de capas actuales del mapa
		Layer[] capas=mapView.getLayers();
		
		// Aseguramos que existe el array de capas, aunque esté vacío
		if (capas!=null) {
			
			// =======================================================
			// Si hay capas y la primera es una capa base, la eliminamos.
			// La capa base debe de estar siempre la primera de la lista.
			// =======================================================
			if (capas.length >0) {
				
				// Capturamos el layer
				Layer capa0=capas[0];
				
				/* =================================================================================
				 * En este punto ya sabemos que hay al menos un layer.
				 * =================================================================================
				 * Por lo tanto, nos informamos de la clase que se ha elegido en el Combo de capas.
				 * Luego comprobamos que el Layer almacenado en el mapa es de la misma clase.
				 * Esto es muy útil para que si está volviendo de otra activity se compruebe mediante
				 * la aplicación global si el usuario seleccionó en algún otro punto una BingMapsLayer
				 * y comprobar que si ahora está en el mapView un layer creado previamente pero de 
				 * la clase ArcGISTiledMapServiceLayer, eliminarlo y sustituirlo por el nuevo tipo de capa.
				 */
				if (capaBase.getClass().getName().equals(capa0.getClass().getName())) {
					
					// =============================================================
					// *** BingMapsLayer ***
					// =============================================================
					if (capaBase.getClass()==BingMapsLayer.class) {
					
						BingMapsLayer capaBaseCasted=(BingMapsLayer)capaBase;
						BingMapsLayer capa0Casted=(BingMapsLayer)capa0;
						
						
						// ======================================================
						/* Si el layer elegido por el usuario en el combo es del mismo tipo al layer existente
						   vamos a comprobar que tipo de mapa es para compararlo con el elegido por el usuario en el Combo */
						// ======================================================
						if (capaBaseCasted.getMapStyle().equals(capa0Casted.getMapStyle()))	{
							// Si es el mismo estilo de mapa salimos. No se hace nada.
							return;
						}
						
						// Si no es el mismo estilo de mapa eliminamos el layer base actual (el layer 0)
						mapView.removeLayer(0);
					}
					// =============================================================
					// *** ArcGISTiledMapServiceLayer ***
					// =============================================================
					else if (capaBase.getClass()==ArcGISTiledMapServiceLayer.class) {
					
						ArcGISTiledMapServiceLayer capaBaseCasted=(ArcGISTiledMapServiceLayer)capaBase;
						ArcGISTiledMapServiceLayer capa0Casted=(ArcGISTiledMapServiceLayer)capa0;

						String strUrlCapaBaseCasted=capaBaseCasted.getUrl().toString();
						
						String strUrlCapa0Casted=capa0Casted.getUrl().toString();
						
						// ======================================================
						/* Si el layer elegido por el usuario en el combo es del mismo tipo al layer existente
						   vamos a comprobar su url para compararla con la del elegido por el usuario en el Combo */
						// ======================================================
						if (strUrlCapaBaseCasted.equals(strUrlCapa0Casted))	{
							// Si es la misma url salimos. No se hace nada.
							return;
						}
						
						// Si no es la misma url eliminamos el layer base actual (el layer 0)
						mapView.removeLayer(0);
					}
					
				}
				/* ==================================================================================
				 * Si el tipo de capa del layer elegido por el usuario en el combo NO ES comparable  
				 * con el tipo de capa del layer existente en el mapa, solo eliminamos el layer 0 si es una
				 * capa base (Bing o ArcGIS); la capa de geometrías se queda
				 */
				else {
					
					// =============================================================
					// *** BingMapsLayer ***
					// =============================================================
					if (capa0.getClass()==BingMapsLayer.class) {
						// Si no es la misma clase que el layer seleccionado eliminamos el layer base actual (el layer 0)
						mapView.removeLayer(0);
					}
					// =============================================================
					// *** ArcGISTiledMapServiceLayer ***
					// =============================================================
					else if (capa0.getClass()==ArcGISTiledMapServiceLayer.class) {
						// Si no es la misma clase que el layer seleccionado eliminamos el layer base actual (el layer 0)
						mapView.removeLayer(0);
					}
				}
				
				
			}
			
			
			// Si llega hasta aquí es porque no había layers o porque ha habido que remover el que había
			// Ahora sustituimos o insertamos la nueva capa en el layer 0
			
			if (capaBase.getClass()==ArcGISTiledMapServiceLayer.class) {
				
				// capas is the array read before any removal, so length > 0 means index 0 is free
				// again after removeLayer(0). Otherwise the layer is simply appended.
				if (capas.length >0) {
					// Agregamos al principio
					mapView.addLayer((ArcGISTiledMapServiceLayer)capaBase, 0);
				}
				else {
					
					mapView.addLayer((ArcGISTiledMapServiceLayer)capaBase);
				}
				
				
				
			}
			else if (capaBase.getClass()==BingMapsLayer.class) {
				
				if (capas.length >0) {
					// Agregamos al principio 
					mapView.addLayer((BingMapsLayer)capaBase, 0);
				}
				else {
					mapView.addLayer((BingMapsLayer)capaBase);
				}
				
			}
			
			
			app.capaBaseSeleccionada=capaSeleccionada;
			
		}
		
	}


	@Override
	public void seCerroComboCapas() {
		// Closing the base-map selector re-applies app.capaBaseSeleccionada to the map.
		ponerCapaBase();
	}


	@Override
	public void seCargoListaRutas(ArrayList<Ruta> lista) {
		
	}


	@Override
	public void errorAlCargarListaRutas(String error) {
		
	}
}
