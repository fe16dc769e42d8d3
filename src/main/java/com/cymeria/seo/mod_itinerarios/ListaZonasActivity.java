/*
 * Shows a list of zones next to a map that marks each zone as a point, and opens a zone's detail
 * screen when a row or a map callout is tapped. onCreate finds the views, wires the listeners,
 * sets up the map layers and then asks Zona to load the list, registering this activity as Zona's
 * static callback receiver. The zone data (seCargoListaZonas) and the map's initialization (the
 * status listener) can finish in either order. Two flags let whichever finishes second draw the
 * markers, and a third flag stops them from being drawn twice. Four buttons switch the map between
 * a fixed-height strip, full screen and hidden by replacing its layout params.
 */
package com.cymeria.seo.mod_itinerarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TextView.BufferType;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.async_image_setter.AsyncImageSetter;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu.OnPopupItemClickListener;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenuItem;
import com.cymeria.seo.mod_global.map_layer_change.CapaBase;
import com.cymeria.seo.mod_global.map_layer_change.ComboCapasMapa;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_global.model.Zona;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_multim.imgs.ImageGalleryActivity;
import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.LocationDisplayManager.AutoPanMode;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListaZonasActivity extends Activity implements Zona.IZonas, ComboCapasMapa.ComboCapasMapaInterface {
	/**
	 * Delay before a list row starts loading its image; the delayed runnable in getView uses it.
	 */
	public static final int DELAY_LOAD_LIST_IMAGES_MS = 200;
	
	/**
	 * A new menu is built on each tap of the right header button; onBackPressed hides it while it
	 * is visible.
	 */
	MyPopupMenu popup;
	MainApp app;
	ImageButton btnHeaderDerecha;
	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	MapView mapView;
	ImageButton btnAmpliarMapa;
	ImageButton btnReducirMapa;
	ImageButton btnAmpliarLista;
	ImageButton btnReducirLista;
	RelativeLayout panelCargandoMapa;
	ProgressBar progressBarCargandoMapa;
	TextView lblCargandoMapa;
	ListView listView;	
	ImageButton btnMapaInfografico; 
	
	/**
	 * Holds the list delivered by Zona; row taps and the adapter index into it by position.
	 */
	ArrayList<Zona> arrayZonas = null;
	ListZonaAdapter adapter;
	
	/**
	 * Graphics layer with one marker per zone. inicializarForm adds it before ponerCapaBase runs,
	 * so the base layer inserted at index 0 lies beneath it.
	 */
	GraphicsLayer capaGeometrias;
	/**
	 * Fetched from the map in the status listener, so it stays null until the map reports
	 * INITIALIZED.
	 */
	Callout callout;
	
	/**
	 * loadedData and loadedMap record which of the two asynchronous steps has finished;
	 * drawedGeometries makes sure dibujarGeometrias runs once.
	 */
	boolean loadedData = false;
	boolean loadedMap = false;
	boolean drawedGeometries = false;
	
	RelativeLayout panelSinConexion;
	TextView lblSinConexion;	
	
	/**
	 * Map strip height in pixels, derived from heightMapDp in inicializarForm; the two reduce
	 * buttons restore the map to this height. It is 0 until inicializarForm runs.
	 */
	int heightMapPx = 0;
	int heightMapDp = 200;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.mod_itinerarios__lista_zonas);		
		
		app = (MainApp)getApplication();
		
		// Order matters: the views must be found before listeners and setup use them, and loading
		// starts last so the callback finds capaGeometrias already created.
		capturarControles();	
		escucharEventos();
		inicializarForm();
		recargarForm();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		// The map view is paused and resumed together with the activity lifecycle.
		if (mapView!=null) mapView.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		if (mapView!=null)mapView.unpause();		
	}
	
	@Override
	protected void onDestroy() {
		// The static callback is cleared only if it still points to this instance, so a newer
		// instance that has registered itself is not unhooked.
		if (Zona.zonasInterface == this) Zona.zonasInterface = null;
		super.onDestroy();
	}
	
	@Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
    }		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	    // Back first dismisses a visible callout and consumes the key. Otherwise default handling
	    // runs, which ends in onBackPressed.
	    if (keyCode==KeyEvent.KEYCODE_BACK && callout != null && callout.isShowing()){
	        callout.hide();
	        handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}

	@Override
	public void onBackPressed() {
		// While the popup menu is open, back closes the menu instead of leaving the screen.
		if (popup!=null && popup.isVisible()) {
			if (popup.isVisible()) popup.hide();			
		} else {			
			super.onBackPressed();
		}
	}
	
	
		
	
	
	private void capturarControles() {
		btnHeaderIzquierda = (ImageButton)findViewById(R.id.btnHeaderIzquierda);
		lblHeaderTitulo = (TextView)findViewById(R.id.lblHeaderTitulo);
		btnHeaderDerecha = (ImageButton)findViewById(R.id.btnHeaderDerecha);
		mapView = (MapView)findViewById(R.id.mapView);
		btnAmpliarMapa = (ImageButton)findViewById(R.id.btnAmpliarMapa);
		btnReducirMapa = (ImageButton)findViewById(R.id.btnReducirMapa);
		btnAmpliarLista = (ImageButton)findViewById(R.id.btnAmpliarLista);
		btnReducirLista = (ImageButton)findViewById(R.id.btnReducirLista);
		panelCargandoMapa = (RelativeLayout)findViewById(R.id.panelCargandoMapa);
		progressBarCargandoMapa = (ProgressBar)findViewById(R.id.progressBarCargandoMapa);
		lblCargandoMapa = (TextView)findViewById(R.id.lblCargandoMapa);
		listView = (ListView)findViewById(R.id.listView);
		panelSinConexion = (RelativeLayout)findViewById(R.id.panelSinConexion);
		lblSinConexion = (TextView)findViewById(R.id.lblSinConexion);
		btnMapaInfografico = (ImageButton)findViewById(R.id.btnMapaInfografico);
	}	
	private void escucharEventos() {
		btnHeaderIzquierda.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});		
		
		btnHeaderDerecha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				popup = new MyPopupMenu(ListaZonasActivity.this, "");
				popup.setPopUpMenuBackgroundColor(R.color.color_naranja_oscuro);
				popup.setPopUpMenuItemBackgroundResource(R.drawable.btn_state_menu_item_naranja_oscuro);
				
				// Item ids 0, 1 and 2 are matched in onItemClick below.
				MyPopupMenuItem itemCapas = new MyPopupMenuItem(0, R.drawable.icomapabase, "Tipo de mapa");
				popup.addItem(itemCapas);
				popup.addSeparator();
				
				MyPopupMenuItem itemInicio = new MyPopupMenuItem(1, R.drawable.icohome, "Ir a Inicio");
				popup.addItem(itemInicio);
				MyPopupMenuItem itemGuiaAves = new MyPopupMenuItem(2, R.drawable.icoguiaaves, "Ir a Guía de aves");				
				popup.addItem(itemGuiaAves);
				popup.show(v);
				popup.setOnItemClickListener(new OnPopupItemClickListener(){
					@Override
					public void onItemClick(int itemId) {
						if (itemId==0) {
							// This activity receives the combo's seCerroComboCapas callback, which
							// reapplies app.capaBaseSeleccionada through ponerCapaBase.
							ComboCapasMapa comboCapas = new ComboCapasMapa(getApplication(), ListaZonasActivity.this);
							comboCapas.comboCapasMapaInterface = ListaZonasActivity.this;
							comboCapas.show();
						} else if (itemId==1){
							Intent intent = new Intent(ListaZonasActivity.this, MainActivity.class);
							// With CLEAR_TOP, if MainActivity is already in the back stack, the
							// activities above it are finished instead of a new copy being
							// stacked.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if (itemId==2) {
							// Before the bird guide opens, its orders and filters are reset and 10
							// is stored under ORDER_KEY_AVE. commit writes synchronously, so the
							// value is saved before the guide starts.
							app.resetAveOrders();
							app.resetAveFilters();
							SharedPreferences.Editor edit = app.preferencias.edit();				
							edit.putInt(app.ORDER_KEY_AVE, 10);
							edit.commit();							
							
							Intent intent = new Intent(ListaZonasActivity.this, ListaAvesActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
							startActivity(intent);
							overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
						}
					}
				});
			}
		});
		
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void onSingleTap(float x, float y) {
				
				// Taps made before the map has loaded are ignored.
				if (mapView.isLoaded()) {
										
					// Searches for graphics within 8 pixels of the tapped screen point.
					int[] graphicsIDS = capaGeometrias.getGraphicIDs(x, y, 8);
							
					if (graphicsIDS!=null && graphicsIDS.length>0) {
						Log.d("Milog", "Hay graficos en la zona pulsada");
						
						// When markers overlap, only the first graphic returned is used.
						int targetId = graphicsIDS[0];						
						Graphic gr = capaGeometrias.getGraphic(targetId);
						
						if (gr!=null) {
							
							Map<String, Object> attrs = gr.getAttributes();
							String id = (String) attrs.get("id");
							String title = (String) attrs.get("title");
							String detail = (String) attrs.get("detail");
							String nombreClase = (String) attrs.get("clase");							
							
							// Compruebo si es una zona
							if (nombreClase.equals(Zona.class.getName())) {
								View contenidoCallout = getViewForCalloutWithThisData(nombreClase, id, title, detail);
								callout.setContent(contenidoCallout);
								// The callout is anchored at the tapped location, converted from
								// screen to map coordinates, not at the marker's own point.
								callout.show(mapView.toMapPoint(new Point(x,y)));								
							}							
							
						}					
					}else {
						Log.d("Milog", "No hay graficos en la zona pulsada");
						if (callout!=null && callout.isShowing()) {
							callout.hide();
						}
					}
					
				}
				
			}
		});
		
		
		
		mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;
			public void onStatusChanged(Object source, STATUS status) {
	            // Reacts only to the map view's own INITIALIZED status; events from other sources,
	            // such as single layers, are ignored.
	            if (STATUS.INITIALIZED == status && source == mapView) {
	            	panelCargandoMapa.setVisibility(View.GONE);
	            	btnAmpliarMapa.setVisibility(View.VISIBLE);
	            	callout = mapView.getCallout();      
	            			            	
	    			callout.setStyle(R.xml.style_callout_mapa_global);
	    			callout.setMaxWidth(500);    			
	            	
	            	// Poner gps
	    			LocationDisplayManager ldm = mapView.getLocationDisplayManager();    			
	    			ldm.setLocationListener(new MyLocationListener());    			
	    			// The location display runs without auto-pan, so the view stays on the zones'
	    			// extent. MyLocationListener ignores all updates.
	    			ldm.setAutoPanMode(AutoPanMode.OFF);
	    			ldm.start(); 
	    			
	    			loadedMap = true;	    			
	    			// loadedMap was just set, so markers are drawn here only if the data arrived
	    			// first; otherwise seCargoListaZonas draws them.
	    			if (loadedMap && loadedData && drawedGeometries==false){
	    				drawedGeometries = true;
	    				dibujarGeometrias(arrayZonas);
	    			}
	    			
	            }
	        }
		});		        
        
        btnAmpliarMapa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
            	// Full-screen map: the height fills the parent below the header, and only the
            	// reduce-map and infographic buttons stay visible.
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); // Ancho, Alto
            	lp.addRule(RelativeLayout.BELOW, R.id.header);
            	mapView.setLayoutParams(lp);	
            	btnReducirMapa.setVisibility(View.VISIBLE);
            	btnReducirLista.setVisibility(View.GONE);
            	btnAmpliarLista.setVisibility(View.GONE);
            	btnAmpliarMapa.setVisibility(View.GONE);
            	btnMapaInfografico.setVisibility(View.VISIBLE);
			}
		});
        
        
        btnReducirMapa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
            	// Restores the map strip to heightMapPx and brings back both enlarge buttons.
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, heightMapPx); // Ancho, Alto
            	lp.addRule(RelativeLayout.BELOW, R.id.header);
            	mapView.setLayoutParams(lp);	
            	btnAmpliarLista.setVisibility(View.VISIBLE);
            	btnAmpliarMapa.setVisibility(View.VISIBLE);
            	btnReducirLista.setVisibility(View.GONE);
            	btnReducirMapa.setVisibility(View.GONE);
            	btnMapaInfografico.setVisibility(View.VISIBLE);
			}
		});
        
        btnAmpliarLista.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
            	// A height of 0 hides the map so the list takes the space; the infographic button
            	// is hidden as well.
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0); // Ancho, Alto
            	lp.addRule(RelativeLayout.BELOW, R.id.header);
            	mapView.setLayoutParams(lp);     
            	btnReducirLista.setVisibility(View.VISIBLE);
            	btnAmpliarLista.setVisibility(View.GONE);
            	btnReducirMapa.setVisibility(View.GONE);
            	btnAmpliarMapa.setVisibility(View.GONE);
            	btnMapaInfografico.setVisibility(View.GONE);
			}
		});
        
                
        
        btnReducirLista.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
            	// Same restore as the reduce-map button: strip height heightMapPx, both enlarge
            	// buttons visible.
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, heightMapPx); // Ancho, Alto
            	lp.addRule(RelativeLayout.BELOW, R.id.header);
            	mapView.setLayoutParams(lp);     
            	btnAmpliarLista.setVisibility(View.VISIBLE);
            	btnAmpliarMapa.setVisibility(View.VISIBLE);
            	btnReducirLista.setVisibility(View.GONE);
            	btnReducirMapa.setVisibility(View.GONE);
            	btnMapaInfografico.setVisibility(View.VISIBLE);
			}
		});
        
        
        
        btnMapaInfografico.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View arg0) {
        		// Builds a one-item resource list holding a local drawable and opens it in the
        		// image gallery with a fixed title.
        		ArrayList<Recurso> recursos = new ArrayList<Recurso>();
        		Recurso rec = new Recurso();
        		rec.resId = R.drawable.espana_zonas;
        		recursos.add(rec);
        		Intent intent = new Intent(ListaZonasActivity.this, ImageGalleryActivity.class);			
    			intent.putExtra(ImageGalleryActivity.PARAM_KEY_TITULO, "Mapa infográfico");
    			intent.putParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS, recursos);
    			startActivity(intent);
    			overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
        	}
        });
        
        listView.setOnItemClickListener(new OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {        		
        		// The row index maps directly into arrayZonas because the adapter shows that same
        		// list in order.
        		Zona zonaSel = arrayZonas.get(index);
        		Intent intent = new Intent(ListaZonasActivity.this, FichaZonaActivity.class);
        		intent.putExtra(FichaZonaActivity.PARAM_KEY_ID_ZONA, zonaSel.id);
        		startActivity(intent);
        		overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
        	}
        });
	}
	
	private void inicializarForm() {
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		lblHeaderTitulo.setTypeface(tfAntipasto);
		lblCargandoMapa.setTypeface(tfAntipasto);
		lblSinConexion.setTypeface(tfAntipasto);
		
		mapView.setEsriLogoVisible(true);
		
		// Capa para dibujar las geometrías (puntos, líneas o polígonos)
		capaGeometrias = new GraphicsLayer();
		mapView.addLayer(capaGeometrias);		
		
		// The loading panel stays visible until the map's INITIALIZED status hides it.
		panelCargandoMapa.setVisibility(View.VISIBLE);
		
		btnReducirMapa.setVisibility(View.GONE);
    	// btnAmpliarMapa stays hidden until the status listener shows it on initialization.
    	btnAmpliarMapa.setVisibility(View.GONE);
    	btnReducirLista.setVisibility(View.GONE);
		
		// Poner capa de fondo del mapa (en el hilo de la interfaz, dueño de las capas del mapa)
		ponerCapaBase();
		
		panelSinConexion.setVisibility(View.GONE);
		// After app.TIMEOUT_MAP_MILLISECONDS, the no-connection panel is shown if the map still
		// has not loaded.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            public void run() {
                if (mapView!=null && !mapView.isLoaded()) {
                    Milog.d("El mapa no está cargado");
                    panelSinConexion.setVisibility(View.VISIBLE);                   
                }
            }
        }, app.TIMEOUT_MAP_MILLISECONDS);
		
		heightMapPx = Util.dpToPx(heightMapDp, this);
		
	}	
	private void recargarForm() {
		recargarDatos();
	}
	
	
	private void recargarDatos() {
		// The receiver is registered before loading starts so the result can be delivered. The
		// field is static and shared, which is why onDestroy clears it only if it still points
		// here.
		Zona.zonasInterface = this;
		Zona.cargarListaZonas(app);		
	}
	
	@Override
	public void seCargoListaZonas(ArrayList<Zona> lista) {
		// Any previously held list is emptied before the new one replaces it.
		if (arrayZonas!=null) arrayZonas.clear();
		arrayZonas = lista;
		
		// A new adapter is created for each delivered list, so rows reflect the list just
		// received.
		adapter = new ListZonaAdapter(this, arrayZonas);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // Same handshake as in the status listener: markers are drawn here only if the map
        // initialized first.
        loadedData = true;
        if (loadedMap && loadedData && drawedGeometries==false){
			drawedGeometries = true;
			dibujarGeometrias(arrayZonas);
		}
	}
	@Override
	public void errorAlCargarListaZonas(String error) {
		// On failure only a toast is shown; loadedData stays false, so no markers are drawn.
		Toast.makeText(this, "No se han podido cargar las zonas", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Single-zone callbacks are part of Zona.IZonas but are not used on this screen.
	 */
	@Override
	public void seCargoZona(Zona zona) {
	}
	@Override
	public void errorAlCargarZona(String error) {
	}
	
	
	/**
	 * Projects each zone's longitude and latitude into app.spatialReference and draws it as a
	 * 14-pixel circle in the dark orange color. Each marker carries id, title, detail and clase
	 * attributes, which the tap listener reads back. A null list draws nothing and does not
	 * recenter the map.
	 */
	private void dibujarGeometrias(ArrayList<Zona> zonas) {
				
		int pointColor = getResources().getColor(R.color.color_naranja_oscuro);
								
		if (zonas!=null) {
			for (Zona zona : zonas) {
				
				HashMap<String,Object> attrs = new HashMap<String,Object>();
				attrs.put("id", zona.id);
				attrs.put("title", zona.nombre);
				attrs.put("detail", "");
				attrs.put("clase", zona.getClass().getName());
									
				// GeometryEngine.project takes the x value (longitude) first, then the y value
				// (latitude).
				Point puntoProyectado = GeometryEngine.project(zona.geom_lon, zona.geom_lat, app.spatialReference);
				SimpleMarkerSymbol sym = new SimpleMarkerSymbol(pointColor, 14, SimpleMarkerSymbol.STYLE.CIRCLE);
				Graphic gr = new Graphic(puntoProyectado, sym, attrs);
				
				capaGeometrias.addGraphic(gr);
			}	
			// Recentering runs once, after all markers are added, so the extent covers every zone.
			centrarEnExtentCapa(capaGeometrias);
		}		
	}
	
	
	/**
	 * Merges the envelope of every graphic in the layer and zooms to the result with 100 pixels of
	 * padding. For example, markers at (0,0) and (10,5) give an envelope from x 0 to 10 and y 0 to
	 * 5. An empty layer leaves NewEnv as a new, unmerged envelope.
	 */
	private void centrarEnExtentCapa(GraphicsLayer capa) {
		Envelope env = new Envelope();
		Envelope NewEnv = new Envelope();
		
		if (capa.getGraphicIDs()!=null) {
			for (int i : capa.getGraphicIDs()) {
				Geometry geom = capa.getGraphic(i).getGeometry();
				// env is reused: queryEnvelope overwrites it with each graphic's bounds before it
				// is merged.
				geom.queryEnvelope(env);
				NewEnv.merge(env);
			}			
		}
		mapView.setExtent(NewEnv, 100);
	}	
	
	
	/**
	 * Inflates the callout layout. For Zona markers it shows the title, or "Sin título" when the
	 * title is null or empty, and makes the whole view open that zone's detail screen. Other
	 * classes get an unlabeled view with no tap action.
	 */
	public View getViewForCalloutWithThisData(String nombreClase, String id, String title, String detail) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mod_global__layout_callout_mapa, null);		
		TextView lblNombre = (TextView)view.findViewById(R.id.lblNombre);
		Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(this);
		lblNombre.setTypeface(tfAntipastoRegular);
			
		if (nombreClase.equals(Zona.class.getName())) {			
			if (title!=null && !title.equals("")) {
				lblNombre.setText(title);
			} else {
				lblNombre.setText("Sin título");
			}
			view.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Milog.d("Pinchado en callout");				
					Intent intent = new Intent(ListaZonasActivity.this, FichaZonaActivity.class);
					intent.putExtra(FichaZonaActivity.PARAM_KEY_ID_ZONA, id);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
				}
			});
		}
		
		return view;		
	}
	
	/**
	 * Layer index 0 is treated as the base map slot. If the layer already there has the same class
	 * and the same Bing style or tile URL, nothing changes. Otherwise it is removed if it is a base
	 * layer (a graphics layer stays), and the selected layer is inserted at index 0, so other
	 * layers stay drawn above it.
	 */
	private void ponerCapaBase() {
		// Capa de fondo
		CapaBase capaSeleccionada = app.capaBaseSeleccionada;
		Object capaBase = capaSeleccionada.getMapLayer();
		Layer[] capas = mapView.getLayers();
		if (capas!=null) {
			if (capas.length>0) {
				Layer capa0 = capas[0];
				// The same class at index 0 means only the Bing style or the tile URL can differ;
				// if they match, the method returns early.
				if (capaBase.getClass().getName().equals(capa0.getClass().getName())) {
					if (capaBase.getClass()==BingMapsLayer.class) {
						BingMapsLayer capaBaseCasted = (BingMapsLayer)capaBase;
						BingMapsLayer capa0Casted = (BingMapsLayer)capa0;
						if (capaBaseCasted.getMapStyle().equals(capa0Casted.getMapStyle())) {
							return; // por lo tanto, no hago nada más
						}else {
							// Same Bing class but a different style, so the old layer is removed
							// and the new one is inserted below.
							mapView.removeLayer(0);
						}
					} else if (capaBase.getClass()==ArcGISTiledMapServiceLayer.class) {
						ArcGISTiledMapServiceLayer capaBaseCasted = (ArcGISTiledMapServiceLayer)capaBase;
						ArcGISTiledMapServiceLayer capa0Casted = (ArcGISTiledMapServiceLayer)capa0;
						String strUrlCapaBaseCasted = capaBaseCasted.getUrl().toString();
						String strUrlCapa0Casted = capa0Casted.getUrl().toString();
						if (strUrlCapaBaseCasted.equals(strUrlCapa0Casted)) {
							return; // por lo tanto, no hago nada más
						}else {
							mapView.removeLayer(0);
						}						
					}
				}else {
					// No coinciden del mismo tipo: se quita la capa 0 solo si es una capa base (la de geometrías se queda)
					if (capa0.getClass()==BingMapsLayer.class) {
						mapView.removeLayer(0);
					} else if (capa0.getClass()==ArcGISTiledMapServiceLayer.class) {
						mapView.removeLayer(0);
					}
				} 
			}					
			
			// Uses the layer count taken before any removal. If layers existed, the base goes to
			// index 0 so it draws beneath them; otherwise it is simply added.
			if (capaBase.getClass()==ArcGISTiledMapServiceLayer.class) {
				if (capas.length>0) {
					mapView.addLayer((ArcGISTiledMapServiceLayer)capaBase, 0);
				}else {
					mapView.addLayer((ArcGISTiledMapServiceLayer)capaBase);
				}
			} else if (capaBase.getClass() == BingMapsLayer.class) {
				if (capas.length>0) {
					mapView.addLayer((BingMapsLayer)capaBase, 0);
				}else {
					mapView.addLayer((BingMapsLayer)capaBase);
				}				
			}			    
			app.capaBaseSeleccionada = capaSeleccionada;
		}				
	}
		
	
	/**
	 * Empty listener given to the location display; every location and provider event is ignored.
	 */
	private class MyLocationListener implements LocationListener {
		public MyLocationListener() {
			super();
		}

		@Override
		public void onLocationChanged(Location loc) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {			
		}
	}

	@Override
	public void seCerroComboCapas() {
		ponerCapaBase();		
	}
	
	
	
	/**
	 * Adapter for the zone rows. Each row shows the name and the HTML-formatted location, and its
	 * image is loaded after a delay.
	 */
	public class ListZonaAdapter extends BaseAdapter {
	    private ArrayList<Zona> listaItems;
	    private Context ctx;
	    private LayoutInflater mInflater;
	    
	    public ListZonaAdapter(Context _ctx, ArrayList<Zona> _items) {
	        listaItems = _items;
	        ctx = _ctx;
	        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    public int getCount() {
	        return ((listaItems!=null)?listaItems.size():0);
	    }
	 
	    /**
	     * Returns the position itself, not the Zona; callers read arrayZonas directly.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // Rows are recycled: a new view and holder are made only when there is no convertView;
	        // otherwise the holder stored in its tag is reused.
	        if(convertView == null){
	            holder = new ViewHolder(); // holder para almacenar los views del layout
	            convertView = mInflater.inflate(R.layout.mod_itinerarios__item_lista_zonas, null);
	            holder.lblTitulo =  (TextView)convertView.findViewById(R.id.lblTitulo);
	            holder.lblDetalle =  (TextView)convertView.findViewById(R.id.lblDetalle);
	            holder.imageView =  (ImageView)convertView.findViewById(R.id.imageView);   
	            
	            // Ponemos Fuentes
				Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(ctx);
				holder.lblTitulo.setTypeface(tfAntipastoRegular);
				holder.lblDetalle.setTypeface(tfAntipastoRegular);
				
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder)convertView.getTag();
	        }
	 
	        Zona zona = listaItems.get(position);
	        // A null or empty name shows "Sin nombre" instead.
	        if (zona.nombre!=null && !zona.nombre.equals("")) {
	        	holder.lblTitulo.setText(zona.nombre);    
	        }else{
	        	holder.lblTitulo.setText("Sin nombre");
	        }
	        
	        if (zona.localizacion!=null && !zona.localizacion.equals("")) {
	        	// localizacion is parsed as HTML; a null or empty value shows "Sin detalle".
	        	holder.lblDetalle.setText(Html.fromHtml(zona.localizacion),BufferType.SPANNABLE);	        
	        }else {
	        	holder.lblDetalle.setText("Sin detalle");
	        }
	        
	        // Records which position this recycled row now shows, so the delayed runnable can tell
	        // whether the row has since been reused.
	        holder.index = position;
	        AsyncImageSetter imgSetter = new AsyncImageSetter(ctx, holder.imageView, R.drawable.ic_launcher);
	        imgSetter.execute();     
	         
	       	final int positionCopy = position;
	       	final ViewHolder holderCopy = holder;
	        Handler handler = new Handler();	        
	        // The image loads after DELAY_LOAD_LIST_IMAGES_MS (200 ms), and only if the row is
	        // still between the first and last visible positions and still shows this position.
	        // Rows scrolled past during a fast fling never start a download. The placeholder set
	        // just above covers the wait.
	        handler.postDelayed(new Runnable() {				
				Zona zonaCopy;					
	        	// The zone is passed in through init because an anonymous class cannot take
	        	// constructor arguments.
	        	private Runnable init(Zona z){
	     		   zonaCopy = z;
	     		   return this; 
	     		}
	        	@Override
	        	public void run() {
	        		int firstVisible = listView.getFirstVisiblePosition();
					int lastVisible = listView.getLastVisiblePosition();
					// Example: a row posted for position 3 is reused for position 15 before the
					// delay ends. holder.index is then 15, so the runnable for 3 does nothing and
					// the download for 15 goes ahead.
					if (positionCopy >= firstVisible && positionCopy <= lastVisible && holderCopy.index == positionCopy) {
						// Zones without a featured image only get the launcher icon placeholder
						// again.
						if (zonaCopy.imagenDestacada!=null) {
							String nombreFichero = zonaCopy.imagenDestacada.nombreFichero;
					        String urlImage = zonaCopy.imagenDestacada.url;	
					        Util.loadBitmapOnImageView(ctx, holderCopy.imageView, urlImage, nombreFichero, R.drawable.ic_launcher, R.drawable.ic_launcher, 0, 100, 100);  
						}else {
							AsyncImageSetter imgSetter = new AsyncImageSetter(ctx, holderCopy.imageView, R.drawable.ic_launcher);
					        imgSetter.execute();     
						}				        	
					}					
	        	}
	        }.init(zona), DELAY_LOAD_LIST_IMAGES_MS);
	         
	        return convertView;
	    }
	     
	    /**
	     * Caches the row's views; index is the position the row currently displays.
	     */
	    public class ViewHolder {
	        ImageView imageView;
	        TextView lblTitulo;
	        TextView lblDetalle;	        
	        int index;
	    }
	}
		
	
	
}
