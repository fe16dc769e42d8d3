/*
 * Shows a list of audio resources passed in the intent extras; tapping a row hands that Recurso to
 * Player.play. onCreate removes the title bar, sets the layout and reads the title and list from
 * the extras. It then captures the controls, attaches the listeners and fills the header and list,
 * in that order. The inner adapter inflates one row per resource, reuses rows through a ViewHolder
 * tag, and shows a fallback caption for untitled items. The left header button closes the screen,
 * and finish applies the pop animations.
 */
package com.cymeria.seo.mod_multim.auds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_multim.Player;

import java.util.ArrayList;

public class ListaAudiosActivity extends Activity{

	//Parametros
	public static final String PARAM_KEY_TITULO = "param_key_titulo";
	/**
	 * The value is a parcelable ArrayList of Recurso. The same list backs the adapter and the
	 * click handler, so row positions and list indexes match.
	 */
	public static final String PARAM_KEY_RECURSOS = "param_key_recursos";	
	String paramTitulo;
	/**
	 * Stays null when there are no extras; no adapter is set then, and the list stays empty.
	 */
	ArrayList<Recurso> paramRecursos = null;
	
	//Variables globales
	ListRecursosAdapter adapter;
	MainApp app;
	
	//Controles
	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	ImageButton btnHeaderDerecha;
	
	ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Quitar el título de la activity
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		this.setContentView(R.layout.mod_multim__lista_audios);
	
		app = (MainApp) this.getApplication();
		
		Bundle b = this.getIntent().getExtras();
		if (b != null){
			paramTitulo = b.getString(PARAM_KEY_TITULO);
			paramRecursos = b.getParcelableArrayList(PARAM_KEY_RECURSOS);
		}
		
		// Controls are captured first, because the listener and init steps use those fields.
		capturarControles();
		escucharEventos();
		inicializarForm();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	//Animaciones para el paso de una Activity a otra
	@Override
	public void finish() {
	    // The transition is overridden after finish, so every way of closing, including the header
	    // button, uses the pop animations.
	    super.finish();
	    overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
	}
	
	private void capturarControles(){
		
		//HEADER
		btnHeaderIzquierda = (ImageButton) findViewById(R.id.btnHeaderIzquierda);
		lblHeaderTitulo = (TextView) findViewById(R.id.lblHeaderTitulo);
		btnHeaderDerecha = (ImageButton) findViewById(R.id.btnHeaderDerecha);
		
		//PANTALLA
		listView = (ListView) findViewById(R.id.listView);
	}
	
	private void escucharEventos(){
		
		//HEADER
		btnHeaderIzquierda.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				ListaAudiosActivity.this.finish();
			}	
		});
		
		btnHeaderDerecha.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//NADA
			}	
		});
			
		//LISTVIEW
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {

				// The position indexes paramRecursos directly. This works because the adapter
				// shows that same list in the same order, and rows exist only when the list is
				// non-null.
				Recurso recPulsado = paramRecursos.get(position);
				Player.play(ListaAudiosActivity.this, recPulsado);
			}
		});
	}
	
	private void inicializarForm(){

		//HEADER

		//Typeface
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);

		lblHeaderTitulo.setTypeface(tfAntipasto);
		if (paramTitulo != null) lblHeaderTitulo.setText(paramTitulo);

		//PANTALLA

		//LIST VIEW
		if (paramRecursos != null){

        	adapter = new ListRecursosAdapter(this, paramRecursos);
        	listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
	}
	

	//ADAPTERS SECTION ********************************************************************************************************
	
	/* CLASES Custom Adapters */
	public class ListRecursosAdapter extends BaseAdapter{
		
		private ArrayList<Recurso> listaItems;
		private LayoutInflater mInflater;
		private Context ctx;
		
		/**
		 * Keeps a reference to the caller's list, so it shares data with paramRecursos.
		 */
		public ListRecursosAdapter(Context _ctx, ArrayList<Recurso> _items){
			
			listaItems = _items;
			ctx = _ctx;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount(){
			
			// A null list gives zero rows instead of throwing.
			return (listaItems != null) ? listaItems.size() : 0;
		}
		
		/**
		 * Returns the position itself as an Integer, not the Recurso; the click handler reads
		 * paramRecursos instead.
		 */
		public Object getItem(int position){
			
			return position;
		}
		
		@Override
		public long getItemId(int position){
			
			return position;
		}
		
		/**
		 * On first inflation the row's views are found and the typeface is set once, and the
		 * holder is stored as the tag. Recycled rows reuse the holder, so only the icon and title
		 * are reset on each call, which replaces whatever the recycled row showed before.
		 */
		public View getView(int position, View convertView, ViewGroup parent){

			ViewHolder holder;

			if (convertView == null){
			
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mod_multim__item_lista_recursos, null);
			
				holder.lblTitulo = (TextView) convertView.findViewById(R.id.lblTitulo);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				
				Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(ctx);
				holder.lblTitulo.setTypeface(tfAntipastoRegular);
				
				convertView.setTag(holder);
			}
			else{
				
				holder = (ViewHolder) convertView.getTag();
			}
		
			//rellenamos el item, configurando los controles de la clase ViewHolder
			Recurso rec = listaItems.get(position);	
			
			holder.imageView.setImageResource(R.drawable.icosonido);
			
			
			// A null or empty title shows "Audio sin título". For example, titulo "" gives the
			// fallback, and "Canto" shows "Canto".
			if (rec.titulo != null && !rec.titulo.equals("")){
			
				holder.lblTitulo.setText(rec.titulo);
			}
			else{
				
				holder.lblTitulo.setText("Audio sin título");
			}

			return convertView;
		}
		
		//clase Holder de objetos View: patron viewHolderPattern
		public class ViewHolder{
			
			int index;
			TextView lblTitulo;
			ImageView imageView;
		}
	}
	
	/* FIN Custom Adapter*/

	//******************************************************************************************
	//**************************************** FIN ADAPTER	
	
}
