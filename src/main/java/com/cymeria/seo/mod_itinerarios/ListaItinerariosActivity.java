/*
 * Shows the routes of one zone as a list under a resizable map, and draws those routes and the
 * zone's points of interest on that map. onCreate reads the zone id, wires the controls, adds a
 * graphics layer with the chosen base layer beneath it, and asks Ruta and Zona to load data
 * through static callback fields. Route loading and map initialization can finish in either order.
 * The flags loadedMap, loadedData and drawedGeometries let the second of the two draw the routes
 * and request the POIs, which are drawn when they arrive. Tapping a drawn graphic opens a callout
 * read from its stored attributes.
 */
package com.cymeria.seo.mod_itinerarios;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.cymeria.seo.mod_global.model.Zona;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_multim.imgs.ImageGalleryActivity;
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
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives asynchronous results by registering itself in the static interface fields of Ruta, Zona
 * and Poi, and receives the layer picker's close event through ComboCapasMapaInterface.
 */
public class ListaItinerariosActivity extends Activity implements Zona.IZonas, Ruta.IRutas, Poi.IPois, ComboCapasMapa.ComboCapasMapaInterface {
    /**
     * Extras key for the zone id; recargarDatos and the POI load pass that id to the loaders.
     */
    public static final String PARAM_KEY_ID_ZONA = "param_key_id_zona";
    // VARIABLES
    MainApp app;
	Zona miZona;
	ArrayList<Ruta> arrayRutas = null;
	ArrayList<Poi> arrayPois = null;
	/**
	 * Stays null when the intent carries no extras; it is still passed on to the loaders as it is.
	 */
	String idZona;
	/**
	 * Set once the route list arrives. loadedMap is set once the map reports INITIALIZED, and
	 * drawedGeometries makes sure routes are drawn and POIs requested only once, by whichever of
	 * the two events comes last.
	 */
	boolean loadedData = false;
    boolean loadedMap = false;
	boolean drawedGeometries = false;
	/**
	 * Rebuilt every time a route list is delivered.
	 */
	ListRutaAdapter adapter;
    /**
     * The single layer that holds both route polylines and POI markers; each graphic carries id,
     * title, detail and clase attributes that the tap handler reads back.
     */
    GraphicsLayer capaGeometrias;
    /**
     * Null until the map reports INITIALIZED, which is why the back key and the tap handler check
     * it before use.
     */
    Callout callout;
    /**
     * Created anew on each click of the right header button; onBackPressed hides it while it is
     * visible.
     */
    MyPopupMenu popup;
	/**
	 * Reduced map height in pixels, computed from heightMapDp by Util.dpToPx at the end of
	 * inicializarForm; it is 0 before that runs.
	 */
	int heightMapPx = 0;
	int heightMapDp = 200;
    // CONTROLES
	ImageButton btnHeaderIzquierda, btnHeaderDerecha;
	TextView lblHeaderTitulo;
	MapView mapView;
	ImageButton btnAmpliarMapa, btnReducirMapa;
	ImageButton btnAmpliarLista, btnReducirLista;
    RelativeLayout panelCargandoMapa;
    ProgressBar progressBarCargandoMapa;
    TextView lblCargandoMapa;
	ListView listView;
	RelativeLayout panelSinConexion;
	TextView lblSinConexion;
	ImageButton btnMapaInfografico;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mod_itinerarios__lista_itinerarios);
		
		// Recibir los parametros por extra-bundles 
		Bundle b = getIntent().getExtras();		
		// Without extras idZona stays null.
		if (b != null){
			idZona = b.getString(PARAM_KEY_ID_ZONA);
		}
		
		// Asigna variables
		app = (MainApp) getApplication();
		
		// Metodos
		capturarControles();
		escucharEventos();
		inicializarForm();
		recargarForm();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        if(mapView!=null){
            mapView.pause();
        }
    }
 
    @Override
    public void onResume() {
        super.onResume();
        if(mapView!=null){
            mapView.unpause();
        }
    }
    
    @Override
    protected void onDestroy() {
        // The static callbacks stop pointing at this screen once it is gone.
        if(Ruta.rutasInterface == this) Ruta.rutasInterface = null;
        if(Zona.zonasInterface == this) Zona.zonasInterface = null;
        if(Poi.poisInterface == this) Poi.poisInterface = null;
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_pop_enter,R.anim.anim_pop_exit);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean retorno = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && callout != null && callout.isShowing()) {
	        callout.hide();
	        retorno = true;
	    }else{        
	    	retorno = super.onKeyDown(keyCode, event);
	    }
	    return retorno;
	}
	
    @Override
    public void onBackPressed() {
        if (popup != null && popup.isVisible()) {
            if (popup.isVisible()) {
                popup.hide();
            }
        }else{
            super.onBackPressed();
        }
    }
    
	// ********************************************************************************************************
	// Auxiliares
	// ********************************************************************************************************
	
    // CAPTURAR CONTROLES
	private void capturarControles(){		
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
        btnMapaInfografico =(ImageButton)findViewById(R.id.btnMapaInfografico);
	}
	
    // ESCUCHAR EVENTOS
	private void escucharEventos(){
		btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
                // The menu is rebuilt with item ids 0, 1 and 2, which onItemClick below matches to
                // the map type picker, home and the bird guide.
                popup = new MyPopupMenu(ListaItinerariosActivity.this, "" );                
                popup.setPopUpMenuBackgroundColor(R.color.color_naranja_oscuro);
                popup.setPopUpMenuItemBackgroundResource(R.drawable.btn_state_menu_item_naranja_oscuro);
                
                MyPopupMenuItem itemCapas = new MyPopupMenuItem(0, R.drawable.icomapabase, "Tipo de mapa");
                popup.addItem(itemCapas);
                popup.addSeparator();
                MyPopupMenuItem itemInicio = new MyPopupMenuItem(1, R.drawable.icohome, "Ir a Inicio");
                popup.addItem(itemInicio);
                MyPopupMenuItem itemGuiaAves = new MyPopupMenuItem(2, R.drawable.icoguiaaves, "Ir a Guía de aves");
                popup.addItem(itemGuiaAves);
                
                popup.show(v);
                popup.setOnItemClickListener(new MyPopupMenu.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        if(itemId==0){
                            // Closing the picker calls seCerroComboCapas, which applies whatever
                            // base layer was selected.
                            ComboCapasMapa comboCapas = new ComboCapasMapa(getApplication(), ListaItinerariosActivity.this);
                            comboCapas.comboCapasMapaInterface =ListaItinerariosActivity.this;
                            comboCapas.show();
                        }else if(itemId==1){
                            Intent intent = new Intent(ListaItinerariosActivity.this, MainActivity.class);
                            // CLEAR_TOP brings back an existing MainActivity and finishes the
                            // activities above it in the task, this one included.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else if(itemId==2){
                            // Before opening the bird guide, its order and filters are reset and
                            // ORDER_KEY_AVE is stored as 10; commit writes the preferences
                            // synchronously before the next screen starts.
                            app.resetAveOrders();
                            app.resetAveFilters();
                            SharedPreferences.Editor edit = app.preferencias.edit();
                            edit.putInt(app.ORDER_KEY_AVE, 10);
                            edit.commit();
                            
                            Intent intent = new Intent(ListaItinerariosActivity.this, ListaAvesActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_push_enter,R.anim.anim_push_exit);
                        }
                    }
                });
            }
        });
		
        mapView.setOnSingleTapListener(new OnSingleTapListener() {
            private static final long serialVersionUID = 1L;
 
            @Override
            public void onSingleTap(float x, float y) {
                // Taps are ignored until the map has loaded.
                if (mapView.isLoaded()) {
                    // Pixel tolerance
                    final int pixelTolerance = 8;

                    //Identify Graphics
                    int[] graphicsIDS = capaGeometrias.getGraphicIDs(x, y, pixelTolerance);
                    if(graphicsIDS != null && graphicsIDS.length>0){
                    	Log.d("Milog","Hay graficos en la zona pulsada");
                    	
                    	// Obtener el primer grafico pulsado
                        int targetId = graphicsIDS[0];
                        Graphic gr = capaGeometrias.getGraphic(targetId);
                        if(gr!=null){  
                            //Obtener datos asociados						                           
                            Map<String, Object> attrs = gr.getAttributes();
                            String id  = (String)attrs.get("id");
                            String title  = (String)attrs.get("title");
                            String detail  = (String)attrs.get("detail");
                            // clase holds the fully qualified class name stored by dibujarRutas or
                            // dibujarPois, so it tells routes from POIs.
                            String nombreClase = (String)attrs.get("clase");                            
                                                        
                            if(nombreClase.equals(Ruta.class.getName())){
                                View contenidoCallout =getViewForCalloutWithThisData(nombreClase, id, title, detail);
                                callout.setContent(contenidoCallout);
                                // The callout is anchored at the tapped map point, not at the
                                // graphic's geometry.
                                callout.show(mapView.toMapPoint(new Point(x, y)));
                                
                            }else if(nombreClase.equals(Poi.class.getName())){
                                View contenidoCallout = getViewForCalloutWithThisData(nombreClase, id, title, detail);
                                callout.setContent(contenidoCallout);
                                callout.show(mapView.toMapPoint(new Point(x, y)));
                                
                            }                            
                         }
                    }else{
                    	Log.d("Milog","No hay graficos en la zona pulsada");
                    	// Ocultar el callout
                        if (callout != null && callout.isShowing()) {
                            callout.hide();
                        }
                    }
                }
            }
        });
        
        //Añadiendo eventos de estado de mapa
        mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
            private static final long serialVersionUID = 1L;
            @Override
            public void onStatusChanged(Object source, STATUS status) {
                // Only the MapView's own initialization counts; status events whose source is one
                // of its layers are ignored.
                if (OnStatusChangedListener.STATUS.INITIALIZED == status && source == mapView) {
                    panelCargandoMapa.setVisibility(View.GONE);
                    btnAmpliarMapa.setVisibility(View.VISIBLE);
                    
                    //CALLOUT
                    callout = mapView.getCallout();
                    callout.setStyle(R.xml.style_callout_mapa_global);
                    callout.setMaxWidth(500);
                    
                    // Poner localizacion                    
                    LocationDisplayManager ldm = mapView.getLocationDisplayManager();                            
                    ldm.setLocationListener(new MyLocationListener());                   
                    ldm.setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);
                    ldm.start();
                    
                    loadedMap = true;
                    
                    // If the route list arrived first, the routes are drawn here; otherwise
                    // seCargoListaRutas draws them when it arrives.
                    if(loadedMap && loadedData && !drawedGeometries){
                        drawedGeometries=true;
                        dibujarRutas(arrayRutas);
                        // POIs are requested only after the routes are drawn, so their markers
                        // join the same layer and the recentring covers both.
                        Poi.poisInterface = ListaItinerariosActivity.this;
                        Poi.cargarListaPois(app, idZona);
                    }
                }                
            }
        }); 
        
		// Map-enlarged state: the map fills everything below the header and only the reduce-map
		// and infographic buttons stay visible.
		btnAmpliarMapa.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
		        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		        lp.addRule(RelativeLayout.BELOW,R.id.header);
		        mapView.setLayoutParams(lp);
		        
				btnReducirMapa.setVisibility(View.VISIBLE);				
				btnReducirLista.setVisibility(View.GONE);				
				btnAmpliarLista.setVisibility(View.GONE);
				btnAmpliarMapa.setVisibility(View.GONE);
				btnMapaInfografico.setVisibility(View.VISIBLE);
			}
		});
		
		// Returns to the default split, with the map heightMapPx tall under the header and both
		// enlarge buttons showing.
		btnReducirMapa.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
		        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,heightMapPx);
		        lp.addRule(RelativeLayout.BELOW,R.id.header);
		        mapView.setLayoutParams(lp);
		        
		        btnAmpliarLista.setVisibility(View.VISIBLE);
				btnAmpliarMapa.setVisibility(View.VISIBLE);
				btnReducirLista.setVisibility(View.GONE);
				btnReducirMapa.setVisibility(View.GONE);
                btnMapaInfografico.setVisibility(View.VISIBLE);
			}
		});
		
		// List-enlarged state: the map gets a height of 0 and the infographic button is hidden
		// along with the map controls.
		btnAmpliarLista.setOnClickListener(new View.OnClickListener() {					
            @Override
			public void onClick(View arg0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);
                lp.addRule(RelativeLayout.BELOW,R.id.header);
		        mapView.setLayoutParams(lp);
		        
				btnReducirLista.setVisibility(View.VISIBLE);
				btnAmpliarLista.setVisibility(View.GONE);
				btnReducirMapa.setVisibility(View.GONE);
				btnAmpliarMapa.setVisibility(View.GONE);
                btnMapaInfografico.setVisibility(View.GONE);
			}
		});
		
		// Same default split as reducing the map.
		btnReducirLista.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
		        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,heightMapPx);
		        lp.addRule(RelativeLayout.BELOW,R.id.header);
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
            public void onClick(View arg0) {
                // The gallery opens only once the zone has loaded with at least one map; before
                // seCargoZona runs, miZona is null and the toast is shown.
                if(miZona!=null && miZona.mapas!=null && miZona.mapas.size()>0){
                    Intent intent = new Intent(ListaItinerariosActivity.this, ImageGalleryActivity.class);
                    intent.putExtra(ImageGalleryActivity.PARAM_KEY_TITULO, "Mapa infográfico");
                    intent.putParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS, miZona.mapas);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
                }else{
                    Toast.makeText(ListaItinerariosActivity.this, "No se dispone de mapa infográfico", Toast.LENGTH_SHORT).show();
                }
            }
        });
                
		// The row index maps straight into arrayRutas because the adapter was built from that same
		// list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				Ruta rutaSel = arrayRutas.get(index);
				
				Intent intent = new Intent(ListaItinerariosActivity.this, FichaItinerarioActivity.class);
				intent.putExtra(FichaItinerarioActivity.PARAM_KEY_ID_ITINERARIO, rutaSel.id);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
			}
		});
	}
	
	// INICIALIZAR FORM
	private void inicializarForm(){
		// Cargar fuente comun para todas las etiquetas
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		lblHeaderTitulo.setTypeface(tfAntipasto);
		lblCargandoMapa.setTypeface(tfAntipasto);
		lblSinConexion.setTypeface(tfAntipasto);
		
		// CREA EL MAPA
		mapView.setEsriLogoVisible(true);			
		// The graphics layer is added before the base layer, so ponerCapaBase inserts the base at
		// index 0, beneath it.
		capaGeometrias = new GraphicsLayer();
		mapView.addLayer(capaGeometrias);		
		
		panelCargandoMapa.setVisibility(View.VISIBLE);	
		
		btnReducirMapa.setVisibility(View.GONE);
		btnAmpliarMapa.setVisibility(View.GONE);
		btnReducirLista.setVisibility(View.GONE);
		
	    // Pone la capa base. ponerCapaBase runs here on the UI thread, which owns the map's layers,
	    // as it does from seCerroComboCapas after the layer picker closes.
        ponerCapaBase();
		
		panelSinConexion.setVisibility(View.GONE);
		
        // After TIMEOUT_MAP_MILLISECONDS, a map that still has not loaded shows the no-connection
        // panel; nothing here hides the panel again if the map loads later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mapView != null) {
                    if (!mapView.isLoaded()) {
                        Milog.d("El mapa no está cargado");
                        panelSinConexion.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, app.TIMEOUT_MAP_MILLISECONDS);
		
		// Computed last, after the map setup; the reduce buttons use this value as the map height.
		heightMapPx = Util.dpToPx(heightMapDp, this);
		Milog.d("Alto Mapa DP: "+heightMapDp+" Alto mapa PX: "+heightMapPx);
	}
	
	// RECARGAR FORM
	private void recargarForm(){		
		// Reloading the form only reloads its data.
		recargarDatos();
	}
		
	// RECARGAR DATOS
	private void recargarDatos(){
		// Cargar lista rutas
		Ruta.rutasInterface = this;
		Ruta.cargarListaRutas(app, idZona);
		
		// Cargar zona
		Zona.zonasInterface = this;
		Zona.cargarZona(app, idZona);		
	}
	
	
	// ********************************************************************************************************
	// ListRutas
	// ********************************************************************************************************
	// Eventos devueltos por clase Ruta
	@Override
	public void seCargoListaRutas(ArrayList<Ruta> lista) {
		if(arrayRutas!=null){
			arrayRutas.clear();
		}		
		arrayRutas = lista;		
		adapter = new ListRutaAdapter(ListaItinerariosActivity.this, arrayRutas);
		listView.setAdapter(adapter);		
		adapter.notifyDataSetChanged();			
		loadedData = true;		
		
		// Runs only when the map initialized first; the map's status listener handles the opposite
		// order.
		if(loadedMap && loadedData && !drawedGeometries){
		    drawedGeometries=true;
		    dibujarRutas(arrayRutas);
		    Poi.poisInterface = this;
	        Poi.cargarListaPois(app, idZona);
		}
	}

	@Override
	public void errorAlCargarListaRutas(String error) {
		Toast.makeText(this, "No se han podido cargar los itinerarios", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void seCargoZona(Zona zona) {
		Milog.d("Se cargo zona con exito: ");
		Util.printAllFieldsFromThisObject(zona);
		
		miZona  = zona;
		
	}

	@Override
	public void errorAlCargarZona(String error) {
	}

	@Override
	public void seCargoRuta(Ruta ruta) {
		// No se usa
	}

	@Override
	public void errorAlCargarRuta(String error) {
		// No se usa
	}

	
	// ********************************************************************************************************
	// Rutas en mapa
	// ********************************************************************************************************
	// Dibuja las rutas en el mapa
	private void dibujarRutas(ArrayList<Ruta> rutas){
	    Milog.d("12.1");
		int routeColor = Color.YELLOW;
		Milog.d("12.2");
		if(rutas!=null){
		    Milog.d("12.3");
			for(Ruta ruta: rutas){
			    Milog.d("12.4");
				Polyline polyline = ruta.polyline;
				
				Milog.d("12.5");
				if(polyline!=null){
				    Milog.d("12.6");
					HashMap<String, Object> attrs = new HashMap<String, Object>();
			        attrs.put("id", ruta.id);
			        attrs.put("title", ruta.nombre);
			        attrs.put("detail", "");
			        // The tap handler compares this value with Ruta.class.getName() to choose how
			        // to build the callout.
			        attrs.put("clase",ruta.getClass().getName());
			        
			        Graphic gr = new Graphic(polyline, new SimpleLineSymbol(routeColor, 5, SimpleLineSymbol.STYLE.SOLID), attrs);
			        capaGeometrias.addGraphic(gr);
			        Milog.d("12.7");
				}
				Milog.d("12.8");
			}
			Milog.d("12.9");
			centrarEnExtentCapa(capaGeometrias);		
			Milog.d("12.10");
		}
		Milog.d("12.11");
	}
	
    // PINTAR POIS
    private void dibujarPois(ArrayList<Poi> pois){
        int poiColor = getResources().getColor(R.color.color_azul_claro);
               
        if(pois!=null){
              
            for(Poi poi: pois){
                Point puntoProyectado = poi.point;
                
                if(puntoProyectado!=null){
                    HashMap<String, Object> attrs = new HashMap<String, Object>();
                    attrs.put("id", poi.id);
                    attrs.put("title", poi.nombre);
                    attrs.put("detail", "");
                    attrs.put("clase",poi.getClass().getName());
                    
                    SimpleMarkerSymbol sym = new SimpleMarkerSymbol(poiColor, 12, SimpleMarkerSymbol.STYLE.CIRCLE);
                    
                    Graphic gr = new Graphic(puntoProyectado, sym, attrs);
                    capaGeometrias.addGraphic(gr);                    
                }
            }
            
            centrarEnExtentCapa(capaGeometrias);                  
        }
    }
	
	// MAPA - CENTRAR EN EXTENT DE CAPA
	private void centrarEnExtentCapa(GraphicsLayer capa){
		Envelope env = new Envelope();			
		Envelope NewEnv = new Envelope();
		
        if(capa.getGraphicIDs()!=null){
            for(int i : capa.getGraphicIDs()){
                Geometry geom = capa.getGraphic(i).getGeometry();
                geom.queryEnvelope(env);
                NewEnv.merge(env);             
            }
        }
        mapView.setExtent(NewEnv, 100);
	}
	
	
	// ********************************************************************************************************
	// Eventos callout
	// ********************************************************************************************************
    public View getViewForCalloutWithThisData(String nombreClase, String id, String title, String detail) {       
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mod_global__layout_callout_mapa, null);
        TextView lblNombre = (TextView)view.findViewById(R.id.lblNombre);
        ImageView imgViewFlecha = (ImageView)view.findViewById(R.id.imgVerFicha);
        // Cargar fuente
        Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(this);
        lblNombre.setTypeface(tfAntipastoRegular);
        
        if(nombreClase.equals(Ruta.class.getName())){       
            // A null or empty title shows "Sin título".
            if (title != null && !title.equals("")) {                   
                lblNombre.setText(title);
            } else {
                lblNombre.setText("Sin título");
            }
            
            view.setOnClickListener(new View.OnClickListener() {                   
                @Override
                public void onClick(View v) {
                    Milog.d("Pinchado en callout de ruta");
                    
                    Intent intent = new Intent(ListaItinerariosActivity.this, FichaItinerarioActivity.class);
                    intent.putExtra(FichaItinerarioActivity.PARAM_KEY_ID_ITINERARIO, id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
                }
            });
            
        }else if(nombreClase.equals(Poi.class.getName())){        
            // Ocultar la flecha
            imgViewFlecha.setVisibility(View.GONE);

            // Obtiene datos
            if (title != null && !title.equals("")) {                   
                lblNombre.setText(title);
            } else {
                lblNombre.setText("Sin título");
            }        
            
            view.setOnClickListener(new View.OnClickListener() {                   
                @Override
                public void onClick(View v) {
                    Milog.d("Pinchado en callout de poi");                    
                }
            });
        }        
        return view;        
    }
    
    
    // ********************************************************************************************************
    // Pone capa base
    // ********************************************************************************************************
    private void ponerCapaBase(){
        // Index 0 of the map's layers is treated as the base-layer slot. If it already holds the
        // same kind of layer with the same Bing style or tiled URL, nothing changes. Otherwise
        // layer 0 is removed if it is a base layer (a graphics layer stays), and the selected base
        // is inserted at index 0.
        CapaBase capaSeleccionada = app.capaBaseSeleccionada;
        // Variables
        Object capaBase = capaSeleccionada.getMapLayer();
        // The layer array is read once, before any removal, so its length below still counts a
        // base layer removed in step 0.
        Layer [] capas = mapView.getLayers();
        
        // 0 - Primero se comprueba si la capa que se quiere poner ya está puesta
        if(capas!=null){
            if(capas.length>0){
                Layer capa0 = capas[0];
                       
                // Layers of different kinds skip to the else branch, which removes layer 0 only
                // when it is a Bing or tiled base layer.
                if(capaBase.getClass().getName().equals(capa0.getClass().getName())){
                    // Si son del mismo tipo ahora hay que ver si es la misma cobertura                        
                    if(capaBase.getClass()==BingMapsLayer.class){
                        BingMapsLayer capaBaseCasted = (BingMapsLayer)capaBase;
                        BingMapsLayer capa0Casted = (BingMapsLayer)capa0;
                        
                        if(capaBaseCasted.getMapStyle().equals(capa0Casted.getMapStyle())){
                            // Estilos de mapa iguales, salir con éxito
                            return;
                        }else{    
                            // Estilo de mapa diferente, borrar la capa
                            mapView.removeLayer(0);
                        }
                    }else if(capaBase.getClass()==ArcGISTiledMapServiceLayer.class){
                        ArcGISTiledMapServiceLayer capaBaseCasted = (ArcGISTiledMapServiceLayer)capaBase;
                        ArcGISTiledMapServiceLayer capa0Casted = (ArcGISTiledMapServiceLayer)capa0;
                        
                        String strUrlCapaBaseCasted = capaBaseCasted.getUrl().toString();
                        String strUrlCapa0Casted = capa0Casted.getUrl().toString();
                                                
                        if(strUrlCapaBaseCasted.equals(strUrlCapa0Casted)){
                            // Las urls son iguales, es la misma capa, salir con éxito
                            return;
                        }else{
                            // La capa ya existe pero es diferente, borrarla para insertar la nueva                                
                            mapView.removeLayer(0);
                        }
                    }                    
                }else{
                    // Son de distinto tipo, borrar la capa actual solo si es una capa base (la de geometrías se queda)
                    if(capa0.getClass()==BingMapsLayer.class){
                        mapView.removeLayer(0);
                    }else if(capa0.getClass()==ArcGISTiledMapServiceLayer.class){
                        mapView.removeLayer(0);
                    }
                }                
            }
            
            // 1 - Añadir la capa base seleccionada
            if(capaBase.getClass()==ArcGISTiledMapServiceLayer.class){
                // Worked case: layers [Bing, graphics] with a tiled layer selected. The types
                // differ, so the Bing layer is removed, and capas still has length 2, so the tiled
                // layer goes in at index 0, giving [tiled, graphics]. With no layers at all, the
                // base is simply appended.
                if(capas.length>0){
                    // Mapa ya inicializado
                    mapView.addLayer((ArcGISTiledMapServiceLayer)capaBase, 0);
                }else{
                    // Mapa NO inicializado
                    mapView.addLayer((ArcGISTiledMapServiceLayer)capaBase);
                }                    
            }else if(capaBase.getClass()==BingMapsLayer.class){
                if(capas.length>0){
                    // Mapa ya inicializado
                    mapView.addLayer((BingMapsLayer)capaBase, 0);
                }else{
                    // Mapa NO inicializado
                    mapView.addLayer((BingMapsLayer)capaBase);
                }
            }
            
            // Volver a asignar la capa
            app.capaBaseSeleccionada = capaSeleccionada;            
        }
    }   
    
    @Override
    public void seCerroComboCapas() {
        ponerCapaBase();        
    }
	
	
	// ********************************************************************************************************
	// Lista items
	// ********************************************************************************************************
	public class ListRutaAdapter extends BaseAdapter{		
	    private Context ctx;
	    private LayoutInflater mInflater;	    
		private ArrayList<Ruta> listaItems;
	    
		public ListRutaAdapter(Context _ctx, ArrayList<Ruta> _items){
			listaItems = _items;
			ctx = _ctx;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
			
	    @Override
	    public int getCount() {
	    	// A null list yields no rows.
	    	return (listaItems!=null)?listaItems.size():0;
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position itself rather than the Ruta, so click handling reads arrayRutas
	        // directly.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	
	        // New rows are inflated and given their typeface once, then keep their holder in the
	        // tag; recycled rows reuse that holder and only have their text reset.
	        if(convertView==null){
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.mod_itinerarios__item_lista_itinerarios, null);	                
                holder.lblTitulo = (TextView)convertView.findViewById(R.id.lblTitulo);
                holder.lblDetalle = (TextView)convertView.findViewById(R.id.lblDetalle);
                // Cargar fuente                    
                Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(ctx);                    
                holder.lblTitulo.setTypeface(tfAntipastoRegular);
                holder.lblDetalle.setTypeface(tfAntipastoRegular);
                
	            convertView.setTag(holder);                     
	        }else{
	            holder = (ViewHolder)convertView.getTag();
	        }	
	        
	        // Obtiene item correspondiente y rellena controles
	        Ruta ruta = listaItems.get(position);
	        
	        // A null or empty name shows "Sin nombre".
	        if(ruta.nombre!=null && !ruta.nombre.equals("")){
	            holder.lblTitulo.setText(ruta.nombre);
	        }else{
	            holder.lblTitulo.setText("Sin nombre");
	        }	        
	        
	        if(ruta.descripcion!=null && !ruta.descripcion.equals("")){
	            // The description is parsed as HTML, so its markup is rendered rather than shown
	            // as text.
	            holder.lblDetalle.setText(Html.fromHtml(ruta.descripcion), TextView.BufferType.SPANNABLE);
	        }else{
	            holder.lblDetalle.setText("Sin detalle");
	        }
	        return convertView;	        
	    }
	    
	    /**
	     * Holds the row's label references so a recycled row skips findViewById.
	     */
	    public class ViewHolder{
	    	int index;	
	    	TextView lblTitulo;
	    	TextView lblDetalle;
	    }
	}
	   
    
    // ********************************************************************************************************
    // Localizacion
    // ********************************************************************************************************    
    private class MyLocationListener implements LocationListener {

        public MyLocationListener() {                   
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
	public void seCargoListaPois(ArrayList<Poi> lista) {
	    if(arrayPois!=null){
            arrayPois.clear();
        }      
        arrayPois = lista;      
        dibujarPois(arrayPois);
	}

	@Override
	public void errorAlCargarListaPois(String error) {
	}
    
	@Override
	public void seCargoListaZonas(ArrayList<Zona> lista) {
	}

	@Override
	public void errorAlCargarListaZonas(String error) {
	}  
}
