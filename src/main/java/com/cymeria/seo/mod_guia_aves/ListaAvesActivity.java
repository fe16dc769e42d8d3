/*
 * Shows a letter-indexed list of birds. Its filters, ordering and search text live in the
 * application's shared preferences, and any change to them reloads the list through a static
 * callback on Ave. onCreate binds the views, sets the header title from whichever filter is
 * active, wires the listeners and calls recargarDatos. That method shows the loading panel,
 * registers this activity as Ave.avesInterface and asks Ave to load, and the result comes back
 * through seCargoListaAves or errorAlCargarListaAves. The header menu writes order or presence
 * keys before reloading, and search typing is debounced by a Timer before the text is stored. The
 * inner adapter builds its section index from each bird's displayed initial and loads a row's real
 * image only if the row is still on screen after a short delay.
 */
package com.cymeria.seo.mod_guia_aves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_ajustes.AjustesActivity;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.async_image_setter.AsyncImageSetter;
import com.cymeria.seo.mod_global.libraries.indexable_listview.IndexableListView;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenuItem;
import com.cymeria.seo.mod_global.model.Ave;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_itinerarios.ListaZonasActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ListaAvesActivity extends Activity implements Ave.IAves {

	/**
	 * Request code for the settings screen; onActivityResult reloads on any return with it, and
	 * each reload builds a new adapter that reads the display language setting again.
	 */
	public static final int REQUEST_CODE_ACTIVITY_AJUSTES = 15;
	
	/**
	 * Rows wait this long before checking whether they are still visible and loading their real
	 * image.
	 */
	public static final int DELAY_LOAD_LIST_IMAGES_MS = 200;
	/**
	 * Quiet time after the last keystroke before the search text is stored and the list reloaded.
	 */
	public static final int DELAY_SEARCH_TEXT_MS = 500;
	
	/**
	 * The list currently shown; the adapter holds the same reference, and row clicks index into it
	 * by list position.
	 */
	ArrayList<Ave>	 arrayAves = null;
	
	/**
	 * Gives access to app.preferencias and the key names under which every filter, order and
	 * language setting is stored.
	 */
	MainApp app;
	
	//Controles gráficos
	RelativeLayout	 panelCargando;
	ImageButton 	 btnHeaderIzquierda;
	TextView		 lblHeaderTitulo;
	ImageButton 	 btnHeaderDerecha;
	EditText		 tbBuscar;
	IndexableListView listView;
	RelativeLayout   panelSinResultados;
	TextView		 lblSinResultados;
	
	/**
	 * Rebuilt on every press of the right header button, so it stays null until that button is
	 * first pressed.
	 */
	MyPopupMenu 	 popup;
	ListAveAdapter   adapter;
	
	// Search debounce; finish() cancels it
	private Timer timer = new Timer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The window feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.mod_guia_aves__lista_aves);
        
		app = (MainApp) this.getApplication();
		
		// Order matters: the view fields must be bound before inicializarForm and escucharEventos
		// use them, and recargarForm then starts the first load.
		capturarControles();
		inicializarForm();
		escucharEventos();
		recargarForm();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
	}
	
	@Override
	public void onDestroy() {
		// Only clears the shared static callback if it still points here, so a callback already
		// registered by another list instance is kept.
		if (Ave.avesInterface == this) Ave.avesInterface = null;
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Filters and order live in shared preferences, so they are cleared on leaving; otherwise
		// the next list would open with the same filters. A pending search is cancelled first so
		// it cannot store its text after the reset.
		timer.cancel();
		app.resetAveFilters();	//Borra cualquier filtro que hubiera
		app.resetAveOrders();	//Borra cualquier ordenación
		
		super.finish();
		overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open search field or popup; only when neither is showing does the
		// activity go back. The search text is not cleared.
		if (tbBuscar.getVisibility() == View.VISIBLE || (popup != null && popup.isVisible())) {
			tbBuscar.setVisibility(View.GONE);
			lblHeaderTitulo.setVisibility(View.VISIBLE);
			if (popup.isVisible()) {
				popup.hide();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	private void capturarControles() {
		btnHeaderIzquierda	 = 	(ImageButton 	)findViewById(R.id.btnHeaderIzquierda);
		lblHeaderTitulo 	 =	(TextView 		)findViewById(R.id.lblHeaderTitulo);
		btnHeaderDerecha 	 = 	(ImageButton 	)findViewById(R.id.btnHeaderDerecha);
		tbBuscar 			 =  (EditText		)findViewById(R.id.tbBuscar);
		listView		 	 =	(IndexableListView)findViewById(R.id.listView);
		panelCargando		 =  (RelativeLayout	)findViewById(R.id.panelCargando);
		panelSinResultados 	 = 	(RelativeLayout	) findViewById(R.id.panelSinResultados);
		lblSinResultados 	 = 	(TextView 		)findViewById(R.id.lblSinResultados);
		
	}
	
	private void escucharEventos() {
		
		//Evento clic en el botón de IZQUIERDA en la cabecera
		btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Evento clic en el botón de DERECHA en la cabecera
		btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				
				// A fresh popup each time means the highlighted items always reflect the
				// preferences as they are now.
				popup = new MyPopupMenu(ListaAvesActivity.this, "");
				popup.setPopUpMenuBackgroundColor(R.color.color_azul_claro);
				popup.setPopUpMenuItemBackgroundResource(R.drawable.btn_state_menu_item_azul);
				
				String idAveRelacion = app.preferencias.getString(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA , null);
				String idZonaRelacion = app.preferencias.getString(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, null);
				
				// When the list shows birds related to another bird or to a zone, search,
				// ordering, family and presence items are left out and only the navigation items
				// appear.
				if (idAveRelacion != null || idZonaRelacion != null) {
					//No agregamos nada
				} else {
					MyPopupMenuItem itemBuscar 			= new MyPopupMenuItem(0, R.drawable.lupa	 		, "Buscar");
					MyPopupMenuItem itemComun			= new MyPopupMenuItem(1, R.drawable.icoordenalfa	, "Ordenar por nombre común");
					MyPopupMenuItem itemCientif			= new MyPopupMenuItem(2, R.drawable.icoordencien	, "Ordenar por nombre científico");
					MyPopupMenuItem itemFamilia			= new MyPopupMenuItem(3, R.drawable.icoordenfami	, "Mostrar familias");
					MyPopupMenuItem itemMostrarHabituales= new MyPopupMenuItem(4, R.drawable.ico_aves_habi	, "Mostrar sólo aves habituales");
					MyPopupMenuItem itemMostrarOcasionales= new MyPopupMenuItem(5, R.drawable.ico_aves_oca	, "Mostrar sólo aves ocasionales");
					MyPopupMenuItem itemMostrarTodasAves= new MyPopupMenuItem(6, R.drawable.ico_aves_todas	, "Mostrar todas");
					
					// Order codes are 10 for common name and 11 for scientific name; any other
					// value, including the default 0 when nothing is stored, highlights the
					// common-name item.
					int orderCriteria = app.preferencias.getInt(app.ORDER_KEY_AVE, 0);
					if (orderCriteria == 10) {			//Nombre común
						itemComun.setResIdTextColor(R.color.color_naranja_oscuro);
					} else if (orderCriteria == 11) {	//Nombre científico
						itemCientif.setResIdTextColor(R.color.color_naranja_oscuro);
					} else {
						itemComun.setResIdTextColor(R.color.color_naranja_oscuro);
					}
					
					// Presence is stored as "ocasi" or "habi", compared ignoring case; a missing
					// key highlights "Mostrar todas", and any other stored string highlights none
					// of the three.
					String presencia = app.preferencias.getString(app.FILTER_KEY_AVE_PRESENCIA, null);
					if (presencia != null) {
						if (presencia.equalsIgnoreCase("ocasi")) {
							itemMostrarOcasionales.setResIdTextColor(R.color.color_naranja_oscuro);
						} else if (presencia.equalsIgnoreCase("habi")) {
							itemMostrarHabituales.setResIdTextColor(R.color.color_naranja_oscuro);
						}
					} else {
						itemMostrarTodasAves.setResIdTextColor(R.color.color_naranja_oscuro);
					}
					
					
					popup.addItem(itemBuscar);
					popup.addSeparator();
					popup.addItem(itemComun);
					popup.addItem(itemCientif);
					
					// The family entry is offered only when the list is not already restricted to
					// one family.
					String idFamilia = app.preferencias.getString(app.FILTER_KEY_AVE_ID_FAMILIA  , null);
					if (idFamilia == null) {
						popup.addItem(itemFamilia);
					}
					popup.addSeparator();
					popup.addItem(itemMostrarHabituales);
					popup.addItem(itemMostrarOcasionales);
					popup.addItem(itemMostrarTodasAves);
					
					popup.addSeparator();
				}

				
				MyPopupMenuItem itemInicio = new MyPopupMenuItem(7, R.drawable.icohome, "Ir a Inicio");
				popup.addItem(itemInicio);
				
				MyPopupMenuItem itemItiner = new MyPopupMenuItem(8, R.drawable.icoitinerarios, "Ir a Itinerarios");
				popup.addItem(itemItiner);
				
				//Si estamos mostrando las aves relacionadas, incluimos un botón para ir a la lista completa
				if (idAveRelacion != null) {
					MyPopupMenuItem itemGuiaAves = new MyPopupMenuItem(9, R.drawable.icoguiaaves, "Ir a Guía de aves");
					popup.addItem(itemGuiaAves);
				}
				
				MyPopupMenuItem itemAjustes	= new MyPopupMenuItem(10, R.drawable.gear, "Ajustes de idioma");
				popup.addItem(itemAjustes);
				
				//Mostramos el menú actual
				popup.show(v);
				
				//Capturamos el evento click del menú
				popup.setOnItemClickListener(new MyPopupMenu.OnPopupItemClickListener() {
					@Override
					public void onItemClick(int itemId) {
						if (itemId == 0) {			//Buscar
							// Only opens the field when it is hidden; choosing Buscar while it is
							// already open does nothing.
							if (tbBuscar .getVisibility() == View.GONE) {
								tbBuscar.setVisibility(View.VISIBLE);
								lblHeaderTitulo.setVisibility(View.GONE);
								tbBuscar.requestFocus();
								
								// The keyboard is requested 200 ms later, after the field has been
								// made visible and has taken focus.
								tbBuscar.postDelayed(new Runnable() {
									public void run() {
									    InputMethodManager keyboard = (InputMethodManager) 
									    getSystemService(Context.INPUT_METHOD_SERVICE);
									    keyboard.showSoftInput(tbBuscar, 0);
									}
								},200);
								
							}
						} else if (itemId == 1) {	//Ordenar por nombre común
							// commit writes synchronously, so the new order is stored before
							// recargarDatos starts the reload.
							SharedPreferences.Editor edit = app.preferencias.edit();
							edit.putInt(app.ORDER_KEY_AVE, 10);
							edit.commit();
							recargarDatos();
						} else if (itemId == 2) {	//Ordenar por nombre científico
							SharedPreferences.Editor edit = app.preferencias.edit();
							edit.putInt(app.ORDER_KEY_AVE, 11);
							edit.commit();
							recargarDatos();
						} else if (itemId == 3) {	//Mostrar familias
							Intent intent = new Intent(ListaAvesActivity.this, ListaFamiliasActivity.class);
							// With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in
							// the task is brought forward and the activities above it are
							// finished.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
						} else if (itemId == 4) {	//Mostrar sólo aves habituales
							SharedPreferences.Editor edit = app.preferencias.edit();
							edit.putString(app.FILTER_KEY_AVE_PRESENCIA, "habi");
							edit.commit();
							recargarDatos();
						} else if (itemId == 5) {	//Mostrar sólo aves ocasionales
							SharedPreferences.Editor edit = app.preferencias.edit();
							edit.putString(app.FILTER_KEY_AVE_PRESENCIA, "ocasi");
							edit.commit();
							recargarDatos();
						} else if (itemId == 6) {	//Mostrar todas las aves
							SharedPreferences.Editor edit = app.preferencias.edit();
							// Removing the key makes later getString calls return null, which both
							// the menu and the presence filter treat as showing all birds.
							edit.remove(app.FILTER_KEY_AVE_PRESENCIA);
							edit.commit();
							recargarDatos();
						} else if (itemId == 7) {	//Ir a Inicio
							Intent intent = new Intent(ListaAvesActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if (itemId == 8) {	//Ir a Itinerarios
							Intent intent = new Intent(ListaAvesActivity.this, ListaZonasActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);	
							overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
						} else if (itemId == 9) {	//Ir a Guía de aves
							// Clears every filter and order, then stores common-name order, so the
							// new instance of this activity opens as the full guide with no
							// relation title.
							app.resetAveOrders();	//Borra cualquier ordenación
							app.resetAveFilters();	//Borra cualquier filtro que hubiera
							
							SharedPreferences.Editor edit = app.preferencias.edit();
							edit.putInt(app.ORDER_KEY_AVE, 10);
							edit.commit();
							
							Intent intent = new Intent(ListaAvesActivity.this, ListaAvesActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
						} else if (itemId == 10) {	//Ir a Ajustes de idioma
							Intent intent = new Intent(ListaAvesActivity.this, AjustesActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The result code is ignored; any return from settings triggers a
							// reload.
							startActivityForResult(intent, REQUEST_CODE_ACTIVITY_AJUSTES);	
							overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
						}
					}
				});	
			}
		});
		
		//Evento cambio de texto en el campo Buscar
		tbBuscar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(final Editable s) {
				// A cancelled Timer cannot schedule again, so each edit replaces it. Typing "gar"
				// quickly schedules three tasks, cancels the first two, and stores "gar" 500 ms
				// after the last key.
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's thread and reads the field's text when it fires, not
						// the Editable passed in; the reload is sent back to the UI thread because
						// it touches views.
						SharedPreferences.Editor editor = app.preferencias.edit();
						editor.putString(app.FILTER_KEY_AVE_TEXTO_BUSQUEDA, tbBuscar.getText().toString());
						editor.commit();
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recargarDatos();
							}
						});
					}
				}, DELAY_SEARCH_TEXT_MS);
			}
		});
		
		
		//Evento clic en un item del listado
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3){
				// The clicked position is used directly as an index into arrayAves, the same list
				// the adapter draws from.
				Ave aveSel = arrayAves.get(index);
				
		        Intent intent = new Intent(ListaAvesActivity.this, FichaAveActivity.class);
		        intent.putExtra(FichaAveActivity.PARAM_KEY_ID_AVE, aveSel.id);
		        startActivity(intent);
		        
		        overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
		    }
		});
		
    	
	}
	
	
	private void inicializarForm(){
		
		// One typeface is shared by the header title, the search field and the empty-list message.
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		
		//Cargamos la tipografía
		lblHeaderTitulo.setTypeface(tfAntipasto);
		tbBuscar.setTypeface(tfAntipasto);
		lblSinResultados.setTypeface(tfAntipasto);

		String idAveRelacion = app.preferencias.getString(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA , null);
		String idZonaRelacion = app.preferencias.getString(app.FILTER_KEY_AVE_ID_ZONA_ASOCIADA, null);
	
		String idFamiliaRelacion = app.preferencias.getString(app.FILTER_KEY_AVE_ID_FAMILIA  , null);
		
		// Title precedence is related bird, then related zone, then family, then order. Relation
		// type "1" means song and "2" means appearance; any other value keeps "Aves relacionadas".
		if (idAveRelacion != null) {		
			lblHeaderTitulo.setText("Aves relacionadas");
			
			String tipoRelAve = app.preferencias.getString(app.FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION, null);
			if (tipoRelAve != null) {
				if (tipoRelAve.equals("1")) {	//Canto
					lblHeaderTitulo.setText("Aves relac. por canto");
				} else if (tipoRelAve.equals("2")) { //Aspecto
					lblHeaderTitulo.setText("Aves relac. por aspecto");
				}
			}
			
		} else if (idZonaRelacion != null) {
			lblHeaderTitulo.setText("Aves relacionadas");
			
			// Zone relation types "1" to "4" pick the seasonal title; an unknown type keeps the
			// generic related title.
			String tipoRelZona = app.preferencias.getString(app.FILTER_KEY_AVE_ZONA_ASOCIADA_TIPO_RELACION, null);
			if (tipoRelZona != null) {
				if (tipoRelZona.equals("1")) {	 	//Residente
					lblHeaderTitulo.setText("Aves residentes");
				} else if (tipoRelZona.equals("2")) {	//Estival
					lblHeaderTitulo.setText("Aves estivales");
				} else if (tipoRelZona.equals("3")) {	//Invernante
					lblHeaderTitulo.setText("Aves invernantes");
				} else if (tipoRelZona.equals("4")) {	//En paso
					lblHeaderTitulo.setText("Aves en paso");
				}
			}
			
		} else if (idFamiliaRelacion != null)  {
			// Defaults to an empty name, giving a title of just "Familia ".
			String nombreFamiliaRelacion = app.preferencias.getString(app.FILTER_KEY_AVE_NOMBRE_FAMILIA, "");
			lblHeaderTitulo.setText("Familia " + nombreFamiliaRelacion);
		} else {
			
			// Only order code 12 changes the title; 10, 11 and every other value show "Aves".
			int orderCriteria = app.preferencias.getInt(app.ORDER_KEY_AVE, 0);
			switch (orderCriteria) {
				case 10:	//Nombre común
					lblHeaderTitulo.setText("Aves");
					break;
					
				case 11:	//Nombre científico
					lblHeaderTitulo.setText("Aves");
					break;
					
				case 12:	//Familia
					lblHeaderTitulo.setText("Aves por familia");
					break;
					
				default:
					lblHeaderTitulo.setText("Aves");
					break;
			}
			 
		}
		
		listView.setFastScrollEnabled(true);
		// setFastScrollAlwaysVisible is only available from Honeycomb on, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listView.setFastScrollAlwaysVisible(true);
		}
		
		tbBuscar.setVisibility(View.GONE);
		
		// The empty panel stays hidden until the first load result decides whether it is needed.
		showEmptyList(false);
	}
	
	private void recargarForm() {
		recargarDatos();
	}
	
	
	private void showLoading(boolean show) {
		if (show) {
			panelCargando.setVisibility(View.VISIBLE);
		} else {
			panelCargando.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Muestra un aviso de "Listado sin resultados" cuando es necesario
	 * @param show
	 */
	private void showEmptyList(boolean show) {
		if (show) {
			panelSinResultados.setVisibility(View.VISIBLE);
		} else {
			panelSinResultados.setVisibility(View.GONE);
		}
	}
	
	
	private void recargarDatos() {
		// The loading panel stays up until one of the two load callbacks hides it.
		showLoading(true);
		// The static field is shared by all list instances, so it is set right before each load to
		// make sure the result reaches this one.
		Ave.avesInterface = this;
		Ave.cargarListaAves(app);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		if (requestCode == REQUEST_CODE_ACTIVITY_AJUSTES) {
			recargarDatos();
		}
		
	}
	
	@Override
	public void seCargoListaAves(ArrayList<Ave> lista) {
		// The previous list is emptied before being replaced; a new adapter is built on every
		// load, which also rebuilds the section index and re-reads the language setting.
		if (arrayAves != null) {
			arrayAves.clear();
		}
		
		arrayAves = lista;
		
		adapter = new ListAveAdapter(this, arrayAves);
		
		listView.setAdapter(adapter);
		// The index bar is shown after setAdapter so it can use the new adapter's sections.
		listView.showIndexBar();
		adapter.notifyDataSetChanged();
		
		showLoading(false);
		
		// A null or empty result shows the "no results" panel; the adapter reports a count of 0
		// for null.
		if (arrayAves == null || arrayAves.size() == 0) {
			showEmptyList(true);
		} else {
			showEmptyList(false);
		}
	}


	@Override
	public void errorAlCargarListaAves(String error) {
		// The loader's error text is not shown; a generic toast appears and whatever list was
		// shown before stays.
		showLoading(false);
		Toast.makeText(this, "No se han podido cargar las aves", Toast.LENGTH_SHORT).show();
	}


	@Override
	public void seCargoAve(Ave ave) {
		// Not Implemented
	}


	@Override
	public void errorAlCargarAve(String error) {
		// Not Implemented
	}
	
	
	/**
	 *  Adaptador para la lista principal
	 */
	public class ListAveAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Holds the same list object as the activity's arrayAves.
		 */
		private ArrayList<Ave> listaItems;
		private Context ctx;
		private LayoutInflater mInflater;
		/**
		 * Language code read once when the adapter is built: 20 Spanish, 22 Catalan, 23 Galician,
		 * 24 Basque, 25 English; any other value shows the common name.
		 */
		private int idiomaMostrarNombre = 0;
		
		/**
		 * Maps each upper-cased, special-char-stripped initial to the first position where it
		 * occurs; sections holds those keys sorted.
		 */
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;
		
		public ListAveAdapter(Context _ctx, ArrayList<Ave> _items) {
		
			listaItems = _items;
			ctx = _ctx;
			this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			idiomaMostrarNombre = app.preferencias.getInt(app.CONFIG_KEY_IDIOMA_AVE_MOSTRAR, 0);
			
			//Generamos el IndexBar
			alphaIndexer = new HashMap<String, Integer>();
			
			if (listaItems != null) {
	            // Recorremos la lista de datos para agrupar
	            for(int i = 0; i < listaItems.size(); i ++) {
	            	// Obtenemos el elemento y capturamos la letra
	            	Ave ave = listaItems.get(i);
	            	
	            	//Cogemos el título según el idioma seleccionado
					String strTitulo;
					// Must match the title choice in getView, so the index letters agree with the
					// names the rows display.
					switch (idiomaMostrarNombre) {
			    		case 20:	//Español
			    			strTitulo = ave.nombreComun;
			    			break;
			    			
			    		case 22:	//Catalán
			    			strTitulo = ave.nombreCatalan;
			    			break;
			    		case 23:	//Gallego
			    			strTitulo = ave.nombreGallego;
			    			break;
			    		case 24:	//Euskera
			    			strTitulo = ave.nombreEuskera;
			    			break;
			    			
			    		case 25:	//Inglés
			    			strTitulo = ave.nombreIngles;
			    			break;
			    			
			    		default:
			    			strTitulo = ave.nombreComun;
			    			break;
					}
					
					//Ahora comprobamos el título
	            	if (strTitulo != null && strTitulo.length() > 0) {
		            	// Names that are null or empty add no section. For "Abejaruco",
		            	// "Alcaudón", "Búho" at positions 0, 1 and 2, the map becomes A to 0 and B
		            	// to 2, since only the first position of each letter is kept.
		            	String s = strTitulo.substring(0, 1).toUpperCase(); 
		            	s = Util.removeSpecialChars(s);
		            	
		            	if (!alphaIndexer.containsKey(s)) {
		            	   alphaIndexer.put(s, i);
		            	}
	            	}
	            }
	
	            Set<String> sectionLetters = alphaIndexer.keySet();
	                     
	            // Create a list from the set to sort
	            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
	                         
	            // Sorted in natural String order, which compares character codes.
	            Collections.sort(sectionList);
	            sections = new String[sectionList.size()];
	                         
	            for(int i=0; i < sectionList.size(); i++) {
	            	sections[i] = sectionList.get(i);
	            }
	            
			}
		}

		@Override
		public int getCount() {
			// A null list yields an empty adapter rather than failing.
			return (listaItems != null) ? listaItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Ave; callers read birds from arrayAves instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			// Only new rows are inflated and given the typeface; recycled rows get their holder
			// back from the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView 			= mInflater.inflate(R.layout.mod_guia_aves__item_lista_aves, null);
				holder.imgView 			= (ImageView)	convertView.findViewById(R.id.imageView);
				holder.lblTitulo		= (TextView)	convertView.findViewById(R.id.lblTitulo);
				holder.lblSubtitulo		= (TextView)	convertView.findViewById(R.id.lblSubtitulo);
				
				Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(ctx);
				holder.lblTitulo.setTypeface(tfAntipastoRegular);
				holder.lblSubtitulo.setTypeface(tfAntipastoRegular);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Ave ave = listaItems.get(position);
			// Records which position this holder now shows; when the row is recycled for another
			// position this value changes, and the delayed image check relies on that.
			holder.index = position;
			
			//Cogemos el título según el idioma seleccionado
			String strTitulo;
			switch (idiomaMostrarNombre) {
	    		case 20:	//Español
	    			strTitulo = ave.nombreComun;
	    			break;
	    			
	    		case 22:	//Catalán
	    			strTitulo = ave.nombreCatalan;
	    			break;
	    		case 23:	//Gallego
	    			strTitulo = ave.nombreGallego;
	    			break;
	    		case 24:	//Euskera
	    			strTitulo = ave.nombreEuskera;
	    			break;
	    			
	    		case 25:	//Inglés
	    			strTitulo = ave.nombreIngles;
	    			break;
	    			
	    		default:
	    			strTitulo = ave.nombreComun;
	    			break;
			}
			
			// A missing name in the chosen language shows "Sin nombre" rather than a blank row.
			if (strTitulo == null || strTitulo.equals("")) {
				strTitulo = "Sin nombre";
			}
			holder.lblTitulo.setText(strTitulo);
			
			//El subtítulo es el nombre científico
			if (ave.nombreCientifico == null || ave.nombreCientifico.equals("")) {
				holder.lblSubtitulo.setText("- Sin nombre científico -");
			} else {
				holder.lblSubtitulo.setText(ave.nombreCientifico);
			}
			
			//Cargamos la imagen asíncronamente
			AsyncImageSetter imgSetter = new AsyncImageSetter(ctx, holder.imgView, R.drawable.anonimo_lista);
			imgSetter.execute();
			
			// After 200 ms the real image loads only if this row's position is still between the
			// first and last visible positions and the row still shows it. Rows that were flung
			// past or reused in the meantime skip the load. aveCopy keeps the bird this row was
			// bound to when getView ran.
			new Handler().postDelayed(new Runnable() {
				Ave aveCopy = ave;
				
				@Override
			    public void run() {
					//Comprobamos si en este momento la imagen está visible
					int firstVisible = listView.getFirstVisiblePosition();   
					int lastVisible = listView.getLastVisiblePosition(); 
					
					// If position 12 was bound but a fling leaves positions 30 to 38 visible, 12
					// is out of range and nothing loads; if the holder has been rebound to 35,
					// holder.index no longer equals 12 and the load is skipped too.
					if (position >= firstVisible && position <= lastVisible && holder.index == position) {	//La imagen sigue visible. La cargamos en un hilo
						//Cargamos la imagen asíncronamente
						if (aveCopy.imagenDestacada != null) {
							String nombreFichero = aveCopy.imagenDestacada.nombreFichero;
							String urlImage = aveCopy.imagenDestacada.url;
							
							// Loads the featured image by URL and file name into the holder's
							// view, passing anonimo_lista for both drawable arguments.
							Util.loadBitmapOnImageView(
									ctx, holder.imgView, urlImage, nombreFichero, R.drawable.anonimo_lista, R.drawable.anonimo_lista, 
									0, 100, 100);
						} else {
							// Birds without a featured image are given the anonimo_lista drawable
							// again.
							AsyncImageSetter imgSetter = new AsyncImageSetter(ctx, holder.imgView, R.drawable.anonimo_lista);
							imgSetter.execute();	
						}
						
					}
			    }
			}, DELAY_LOAD_LIST_IMAGES_MS);
			
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// A section past the end maps to the last row; with 5 sections, section 7 returns
			// getCount() minus 1. Otherwise the first position of that section's letter is
			// returned.
			if (section >= sections.length) {
				return getCount() - 1;
			} else {
				return alphaIndexer.get(sections[section]);
			}
		}

		@Override
		public int getSectionForPosition(int position) {
			return 1;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}   
	
		/**
		 * Number of distinct initials, which equals the number of sections once the index has been
		 * built.
		 */
		public int getGroupCount() {
			return alphaIndexer.size();
		}
		
		/**
		 * Stored as the row view's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public ImageView imgView;
			public TextView lblTitulo;
			public TextView lblSubtitulo;
			public int index;
		}
		
	}

}
