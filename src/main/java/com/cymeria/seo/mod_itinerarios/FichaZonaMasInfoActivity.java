/*
 * Shows the extra-information page for one zone, whose id arrives as an intent extra. onCreate
 * finds the views, wires the listeners and sets the header font, then registers this activity as
 * Zona's static callback and asks Zona to load the zone. When seCargoZona hands back the zone, it
 * is stored in miZona, the header title is set and the first tab's fragment is placed in the
 * shared container. Each of the four tab buttons swaps in a fresh fragment built from miZona's
 * fields, and the selected tab's button is the only one disabled. The header's right button opens
 * a popup menu for sharing, going home or opening the bird guide.
 */
package com.cymeria.seo.mod_itinerarios;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenuItem;
import com.cymeria.seo.mod_global.model.Zona;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_share.Share;
import com.esri.android.map.Callout;

import java.util.ArrayList;

public class FichaZonaMasInfoActivity extends FragmentActivity implements Zona.IZonas {
	/**
	 * Intent extra key whose String value is the zone id later passed to Zona.cargarZona; if the
	 * extra is missing, idZona stays null and is passed on as it is.
	 */
	public static final String PARAM_KEY_ID_ZONA = "param_key_id_zona";
	
	MainApp app;
	
	ImageButton btnHeaderIzquierda, btnHeaderDerecha;
	TextView lblHeaderTitulo;
	
	ImageButton btnTab1, btnTab2, btnTab3, btnTab4;
		
	Callout callout;
	
	MyPopupMenu popup;
	
	String idZona;
	/**
	 * Null until seCargoZona runs; the tab listeners and the share menu item read the zone from
	 * here.
	 */
	Zona miZona;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.mod_itinerarios__ficha_zona_mas_info);
        
        //recogemos los datos que nos han pasado
        Bundle extras = getIntent().getExtras();
        if(extras != null){
        	this.idZona = extras.getString(PARAM_KEY_ID_ZONA);
        }
                
        this.app = (MainApp) this.getApplication();
        
        // Order matters: views must be found before listeners and fonts are applied to them, and
        // the load is started last so rellenarControles finds every view ready.
        this.capturarControles();
		this.escucharEventos();
		this.inicializarForm();
		this.recargarForm();       
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}    
    
    @Override
    public void finish() {
        super.finish();
        // The custom pop animation replaces the default exit animation for each call to finish,
        // including the one from the header back button.
        overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if(keyCode == KeyEvent.KEYCODE_BACK && this.callout != null && this.callout.isShowing()) {
			this.callout.hide();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * When the popup menu is open, a back press only hides it; back acts normally only when no
	 * popup is visible.
	 */
	@Override
	public void onBackPressed() {
		//la primera vez que hago click se cierra el popup
				if (popup != null && popup.isVisible()){
					if (popup.isVisible()){
						popup.hide();						
					}					
				} else {
					super.onBackPressed();
				}
	}
    
    private void capturarControles(){      
        this.btnHeaderIzquierda 	= ((ImageButton)this.findViewById(R.id.btnHeaderIzquierda));
		this.lblHeaderTitulo 		= ((TextView)this.findViewById(R.id.lblHeaderTitulo));
		this.btnHeaderDerecha 		= ((ImageButton)this.findViewById(R.id.btnHeaderDerecha));
		
		this.btnTab1				= ((ImageButton)this.findViewById(R.id.btnSeccionTab1));
		this.btnTab2				= ((ImageButton)this.findViewById(R.id.btnSeccionTab2));
		this.btnTab3				= ((ImageButton)this.findViewById(R.id.btnSeccionTab3));
		this.btnTab4				= ((ImageButton)this.findViewById(R.id.btnSeccionTab4));
    }

    private void escucharEventos(){
    	//boton de volver
    	this.btnHeaderIzquierda.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
    	
    	//btnHeaderDerecha
    	this.btnHeaderDerecha.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// A new menu is built on every tap and replaces the reference in popup, so
				// onBackPressed always checks the latest one; the item ids 0, 1 and 2 are the
				// values matched in onItemClick below.
				popup = new MyPopupMenu(FichaZonaMasInfoActivity.this, "");
				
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
   						if (itemId == 0) {
   							// Shares whatever zone miZona holds at the moment of the tap.
   							Share.compartir(app, FichaZonaMasInfoActivity.this, FichaZonaMasInfoActivity.this.miZona);
   						} else if (itemId == 1) {
   							Intent intent = new Intent(FichaZonaMasInfoActivity.this, MainActivity.class);
							// With CLEAR_TOP, if MainActivity is already in the task, the
							// activities above it, including this one, are finished and it comes
							// to the front.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FichaZonaMasInfoActivity.this.startActivity(intent);  	
   						} else if (itemId == 2) {
   							//reseteo filtros y ordenaciones de la ave
   							app.resetAveOrders();
   							// Filters and sort of the bird list are reset, and then the order
   							// value 10 is stored under ORDER_KEY_AVE; commit writes synchronously,
   							// so the value is saved before the list activity starts.
   							app.resetAveFilters();
							SharedPreferences.Editor edit = app.preferencias.edit();
							edit.putInt(app.ORDER_KEY_AVE, 10);
							edit.commit();	
   							
   							Intent intent = new Intent(FichaZonaMasInfoActivity.this, ListaAvesActivity.class);
    						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FichaZonaMasInfoActivity.this.startActivity(intent);    							
    						// The push animation is used for forward navigation, as the
    						// counterpart of the pop animation in finish.
    						overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);  						
   						}
   					}
   				});
			}
		});
    	
    	//tab1: btnTab1, btnTab2, btnTab3, btnTab4
		this.btnTab1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Does nothing until miZona is loaded. Each tap builds a fresh fragment from the
				// current zone fields and replaces whatever is in the container.
				if (miZona == null) return;
				FragmentManager fm = FichaZonaMasInfoActivity.this.getSupportFragmentManager(); 	
				Fragment fragment = new FichaZonaMasInfoFragment1();				
	    		Bundle bundle = new Bundle();
	    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_LOCALIZACION, FichaZonaMasInfoActivity.this.miZona.localizacion);
	    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_FORMACIONES_PRINCIPALES, FichaZonaMasInfoActivity.this.miZona.formacionesPrincipales);
	    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_FIGURAS_DE_PROTECCION, FichaZonaMasInfoActivity.this.miZona.figurasDeProteccion);
	    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_PRESENTACION, FichaZonaMasInfoActivity.this.miZona.presentacion);	    		
	    		fragment.setArguments(bundle);
	    		FragmentTransaction ft = fm.beginTransaction();
	    		ft.replace(R.id.tabs_fragment_container, fragment);
	    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.commit();
	    		
	    		// Enabling all four buttons and then disabling the tapped one leaves exactly one
	    		// tab disabled, which marks the current tab and stops it from being rebuilt by a
	    		// second tap.
	    		enableAllButtonTabs();
				disableButtonTab(v);
			}
		});
    	
		this.btnTab2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same guard as the first tab: taps before the zone loads are ignored.
				if (miZona == null) return;
				FragmentManager fm = FichaZonaMasInfoActivity.this.getSupportFragmentManager(); 				
	    		Fragment fragment = new FichaZonaMasInfoFragment2();
	    		Bundle bundle = new Bundle();
	    		bundle.putString(FichaZonaMasInfoFragment2.PARAM_KEY_INTERES_ORNITOLOGICO, FichaZonaMasInfoActivity.this.miZona.interesOrnitologico);
	    		fragment.setArguments(bundle);
	    		FragmentTransaction ft = fm.beginTransaction();
	    		ft.replace(R.id.tabs_fragment_container, fragment);
	    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.commit();				
				
				enableAllButtonTabs();
				disableButtonTab(v);
			}
		});
		
		this.btnTab3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (miZona == null) return;
				FragmentManager fm = FichaZonaMasInfoActivity.this.getSupportFragmentManager(); 				
	    		Fragment fragment = new FichaZonaMasInfoFragment3();
	    		Bundle bundle = new Bundle();
	    		bundle.putString(FichaZonaMasInfoFragment3.PARAM_KEY_ACCESOS, FichaZonaMasInfoActivity.this.miZona.accesos);
	    		bundle.putString(FichaZonaMasInfoFragment3.PARAM_KEY_CENTROS_DE_INFORMACION, FichaZonaMasInfoActivity.this.miZona.centrosDeInformacion);
	    		bundle.putString(FichaZonaMasInfoFragment3.PARAM_KEY_ALOJAMIENTO, FichaZonaMasInfoActivity.this.miZona.alojamiento);
	    		bundle.putString(FichaZonaMasInfoFragment3.PARAM_KEY_OBSERVACIONES, FichaZonaMasInfoActivity.this.miZona.observaciones);
	    		fragment.setArguments(bundle);
	    		FragmentTransaction ft = fm.beginTransaction();
	    		ft.replace(R.id.tabs_fragment_container, fragment);
	    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.commit();				
				
				enableAllButtonTabs();
				disableButtonTab(v);
			}
		});
		
		this.btnTab4.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (miZona == null) return;
				FragmentManager fm = FichaZonaMasInfoActivity.this.getSupportFragmentManager(); 				
	    		Fragment fragment = new FichaZonaMasInfoFragment4();
	    		Bundle bundle = new Bundle();
	    		// The spaces list goes in as a parcelable list, so its elements must be Parcelable
	    		// for the bundle to accept them.
	    		bundle.putParcelableArrayList(FichaZonaMasInfoFragment4.PARAM_KEY_ESPACIOS, FichaZonaMasInfoActivity.this.miZona.espacios);
	    		fragment.setArguments(bundle);
	    		FragmentTransaction ft = fm.beginTransaction();
	    		ft.replace(R.id.tabs_fragment_container, fragment);
	    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.commit();				
				
				enableAllButtonTabs();
				disableButtonTab(v);
			}
		});
    }
        
    private void inicializarForm(){    	
		// Only the header title gets this font; the tab fragments apply it to their own labels.
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		this.lblHeaderTitulo.setTypeface(tfAntipasto);
    }
    
    private void recargarForm(){
    	this.recargarDatos();
    }
    
    /**
     * zonasInterface is a single static field, so only the most recently registered activity gets
     * the callback. It is set before cargarZona in case the result arrives immediately, and
     * cleared in onDestroy.
     */
    private void recargarDatos(){
    	//cargar datos ya
    	Zona.zonasInterface = this;
    	Zona.cargarZona(this.app, this.idZona);
    } 
    
    @Override
    public void onDestroy() {
    	// The static callback is cleared only if it still points here, so an activity that
    	// registered later keeps its callback.
    	if (Zona.zonasInterface == this) Zona.zonasInterface = null;
    	super.onDestroy();
    }
            
    /**
     * Called from seCargoZona; it does nothing when the zone is null, which leaves the title and
     * container as laid out.
     */
    private void rellenarControles(){    	
    	if (this.miZona != null){
    		
    		//titulo
    		//comprobamos si existe título
    	    if((this.miZona.nombre != null) && (!this.miZona.nombre.equals(""))){
    	    	this.lblHeaderTitulo.setText(miZona.nombre);
    	    } else {
    	    	this.lblHeaderTitulo.setText("Sin nombre");
    	    }
    	    
    	    //primera pestaña
    	    FragmentManager fm = this.getSupportFragmentManager(); 				
			Fragment fragment = new FichaZonaMasInfoFragment1();
    		Bundle bundle = new Bundle();
    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_LOCALIZACION, this.miZona.localizacion);
    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_FORMACIONES_PRINCIPALES, this.miZona.formacionesPrincipales);
    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_FIGURAS_DE_PROTECCION, this.miZona.figurasDeProteccion);
    		bundle.putString(FichaZonaMasInfoFragment1.PARAM_KEY_PRESENTACION, this.miZona.presentacion);
    		fragment.setArguments(bundle);
    		FragmentTransaction ft = fm.beginTransaction();
    		ft.replace(R.id.tabs_fragment_container, fragment);
    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
    		// The load may finish after the state was saved (screen in the background).
    		ft.commitAllowingStateLoss();
			
			enableAllButtonTabs();
			disableButtonTab(btnTab1);   	
    	}
    }	
	
	/**
	 * A disabled button shows the selected tab and ignores further taps.
	 */
	private void disableButtonTab(View view) {
		view.setEnabled(false);	
	}
	
	private void enableAllButtonTabs() {
		btnTab1.setEnabled(true);
		btnTab2.setEnabled(true);
		btnTab3.setEnabled(true);
		btnTab4.setEnabled(true);
	}

	@Override
	public void seCargoZona(Zona zona) {
		Milog.d("Se cargo zona con exito: ");		
		// The zone must be stored before rellenarControles, which reads miZona and does nothing
		// while it is null.
		this.miZona = zona;		
		this.rellenarControles();
	}

	@Override
	public void errorAlCargarZona(String causa) {}

	@Override
	public void seCargoListaZonas(ArrayList<Zona> listaZonas) {}

	@Override
	public void errorAlCargarListaZonas(String causa) {}
	
}
