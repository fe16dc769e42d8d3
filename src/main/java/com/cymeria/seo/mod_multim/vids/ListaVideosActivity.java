/*
 * Lists video resources by title and plays the one the user taps. The title and the list of
 * Recurso come from the launching intent's extras. The helpers then find the views, wire the
 * header back button and the row taps, and bind the list through the inner adapter. The adapter
 * and the click listener read the same list, so a tapped row index maps straight to the Recurso
 * handed to Player.play. Without a list no adapter is set, and the screen shows an empty list.
 */
package com.cymeria.seo.mod_multim.vids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class ListaVideosActivity extends Activity {

	public final static String PARAM_KEY_TITULO = "param_key_titulo";
    public final static String PARAM_KEY_RECURSOS = "param_key_recursos";
	String paramTitulo; // opcional
	ArrayList<Recurso> paramRecursos = null;
	
	MainApp app;
	
	// Controles Header
	ImageButton btnHeaderIzquierda;
	TextView lblHeaderTitulo;
	ImageButton btnHeaderDerecha;
	
	// Resto Controles Locales de la Activity
	ListView listView;
	
	ListRecursosAdapter adapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features must be set before any content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mod_multim__lista_videos);
		
		app = (MainApp) getApplication();
		
	    Bundle extras = getIntent().getExtras();
	    // Parametros...
	    if (extras != null) {
	    	paramTitulo = extras.getString(PARAM_KEY_TITULO);
	    	// Null when absent; inicializarForm then sets no adapter, so there are no rows to tap
	    	// and the click listener never reads the null list.
	    	paramRecursos = extras.getParcelableArrayList(PARAM_KEY_RECURSOS);
	    }
	    
		// --- OJO! --- Hay que llamar a estos metodos en este orden!!! ---		
        capturarControles();
        // capturarControles goes first because both later helpers use the views it stores;
        // removing or reordering it would make them dereference null fields.
        escucharEventos();
        inicializarForm();
	}

    @Override
    public void onResume(){
        super.onResume();
    }
    
	public void finish() {
		super.finish();
		// Placed after super.finish() so that leaving this screen plays the pop animations.
		overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
	}
	
	// ============================================================================================
    // == Acciones de inicializacion Specific del Layout de esta Activity      					== 
    // ============================================================================================
	
	private void capturarControles() {
		btnHeaderIzquierda = (ImageButton) findViewById(R.id.btnHeaderIzquierda);
		lblHeaderTitulo = (TextView) findViewById(R.id.lblHeaderTitulo);
		btnHeaderDerecha = (ImageButton) findViewById(R.id.btnHeaderDerecha);
		
		listView = (ListView) findViewById(R.id.listView);
	}
	
	private void escucharEventos() {
		btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListaVideosActivity.this.finish();
			}
		});
		btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The row index equals the list index because the adapter shows paramRecursos in
				// order, one row per item.
				Recurso recPulsado = paramRecursos.get(index);
				
				// >>------ Reproducimos!
				Player.play(ListaVideosActivity.this, recPulsado);
				
			}
		});
	}
	
	private void inicializarForm() {
		Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
		lblHeaderTitulo.setTypeface(tfAntipasto);
		if (paramTitulo != null) {
			lblHeaderTitulo.setText(paramTitulo);
		}


		if (paramRecursos != null) {
			adapter = new ListRecursosAdapter(ListaVideosActivity.this, paramRecursos);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}


	public class ListRecursosAdapter extends BaseAdapter {

		private ArrayList<Recurso> listaItems;
		private LayoutInflater mInflater;
		private Context ctx;

		public ListRecursosAdapter(Context _ctx, ArrayList<Recurso> _items) {

			listaItems = _items;
			ctx = _ctx;
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			// A null list reports zero rows.
			return (listaItems != null) ? listaItems.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the position itself, not the Recurso; getView reads the list directly by
			// position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row is inflated and its holder built only when no recycled view is given. Recycled
			// rows reuse the holder stored in their tag, so the lookups and the typeface run once
			// per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the layout parameters on the row's root element
				// in the XML are not applied against the ListView.
				convertView = mInflater.inflate(R.layout.mod_multim__item_lista_recursos, null);

				holder.lblTitulo = (TextView) convertView.findViewById(R.id.lblTitulo);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

				// Typeface...
				Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(ctx);
				holder.lblTitulo.setTypeface(tfAntipastoRegular);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Recurso rec = listaItems.get(position);

			// Set on every bind, so each row, new or recycled, shows the same video icon.
			holder.imageView.setImageResource(R.drawable.icocamvideo);

			// --- Titulo
			if ((rec.titulo != null) && (!rec.titulo.equals(""))) {
				holder.lblTitulo.setText(rec.titulo);
			} else {
				holder.lblTitulo.setText("Vídeo sin título");
			}

			return convertView;
		}

		/**
		 * Holds a row's child views in the row's tag, so findViewById runs only once per inflated
		 * view.
		 */
		public class ViewHolder {
			TextView lblTitulo;
			ImageView imageView;

			int index;
		}
	}
	
}
