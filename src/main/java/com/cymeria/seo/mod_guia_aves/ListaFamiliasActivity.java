/*
 * Shows a searchable list of bird families, and when one is tapped it stores that family as the
 * bird list filter and opens ListaAvesActivity. onCreate finds the views, sets their fonts, wires
 * the listeners and then loads the list. Loading registers this activity as the static
 * Term.termsInterface and calls Term.cargarListaFamilias with the current search text. Results
 * come back through seCargoListaTerms, which rebuilds the adapter, or through
 * errorAlCargarListaTerms, which shows a toast. Every text change in the search box repeats the
 * load, and the header's right button builds a popup menu for search and for jumping to home or
 * itineraries.
 */
package com.cymeria.seo.mod_guia_aves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenuItem;
import com.cymeria.seo.mod_global.model.Term;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_itinerarios.ListaZonasActivity;

import java.util.ArrayList;

public class ListaFamiliasActivity extends Activity implements Term.ITerms
{
    ImageButton btnHeaderIzquierda;
    TextView lblHeaderTitulo;
    ImageButton btnHeaderDerecha;
    EditText tbBuscar;
    ListView listView;

    /**
     * Stays null until the right header button is first pressed, and a new menu replaces it on
     * every press.
     */
    MyPopupMenu popup;

    ListFamiliasAdapter adapter;
    /**
     * Holds the list now on screen. Item clicks index into it by position, so it must be the same
     * list the adapter was built on.
     */
    ArrayList<Term> arrayTerms = null;

    MainApp app;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mod_guia_aves__lista_familias);

        app = (MainApp)getApplication();

        capturarControles();

        inicializarForm();

        escucharEventos();

        recargarForm();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters only if the static callback still points here, so a newer instance that has
        // already registered itself keeps receiving results.
        if (Term.termsInterface == this) Term.termsInterface = null;
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();

        overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
    }

    @Override
    public void onBackPressed()
    {
        // A back press first closes the search box or the popup and stays on this screen. Only
        // when neither is showing does it leave the activity. Hiding the box does not clear its
        // text, so the list stays filtered.
        if ((tbBuscar.getVisibility() == View.VISIBLE) || ((popup != null) && (popup.isVisible())))
        {
            tbBuscar.setVisibility(View.GONE);

            lblHeaderTitulo.setVisibility(View.VISIBLE);

            if (popup.isVisible())
                popup.hide();
        }
        else
            super.onBackPressed();
    }

    private void capturarControles()
    {
        btnHeaderIzquierda = (ImageButton)findViewById(R.id.btnHeaderIzquierda);
        lblHeaderTitulo = (TextView)findViewById(R.id.lblHeaderTitulo);
        btnHeaderDerecha = (ImageButton)findViewById(R.id.btnHeaderDerecha);

        tbBuscar = (EditText)findViewById(R.id.tbBuscar);
        listView = (ListView)findViewById(R.id.listView);
    }

    private void escucharEventos()
    {
        //---------------------------------------------------------------------------------
        // Botones de la cabecera
        //---------------------------------------------------------------------------------

        btnHeaderIzquierda.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        btnHeaderDerecha.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The menu is rebuilt on each press. The ids 0, 1 and 2 given to the items below
                // are the values the click listener matches.
                popup = new MyPopupMenu(ListaFamiliasActivity.this, "");
                popup.setPopUpMenuBackgroundColor(R.color.color_azul_claro);
                popup.setPopUpMenuItemBackgroundResource(R.drawable.btn_state_menu_item_azul);

                MyPopupMenuItem itemBuscar = new MyPopupMenuItem(0, R.drawable.lupa, "Buscar"); popup.addItem(itemBuscar);
                popup.addSeparator();
                MyPopupMenuItem itemInicio = new MyPopupMenuItem(1, R.drawable.icohome, "Ir a Inicio"); popup.addItem(itemInicio);
                MyPopupMenuItem itemItiner = new MyPopupMenuItem(2, R.drawable.icoitinerarios, "Ir a Itinerarios"); popup.addItem(itemItiner);

                popup.show(v);
                popup.setOnItemClickListener(new MyPopupMenu.OnPopupItemClickListener() {@Override public void onItemClick(int itemId)
                {
                    if (itemId == 0) // Buscar
                    {
                        // Opens the search box only if it is hidden, so choosing Buscar while it
                        // is already showing does nothing.
                        if (tbBuscar.getVisibility() == View.GONE)
                        {
                            tbBuscar.setVisibility(View.VISIBLE);

                            lblHeaderTitulo.setVisibility(View.GONE);

                            tbBuscar.requestFocus();
                            // The 200 ms delay gives the box time to take the focus requested
                            // above before the keyboard is asked to show for it.
                            tbBuscar.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    keyboard.showSoftInput(tbBuscar, 0);
                                }
                            }, 200);
                        }
                    }
                    else if (itemId == 1) // Ir a inicio
                    {
                        Intent intent = new Intent(ListaFamiliasActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above MainActivity if it
                        // is already in the task, instead of stacking a second copy on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if (itemId == 2) // Ir a itinerarios
                    {
                        Intent intent = new Intent(ListaFamiliasActivity.this, ListaZonasActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
                    }
                }});
            }
        });

        tbBuscar.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // Each change reloads the whole list with the full current text, so typing "ana"
                // runs three loads: "a", "an" and "ana".
                recargarDatos();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        //---------------------------------------------------------------------------------
        // Listview -> Seleccion de familia
        //---------------------------------------------------------------------------------

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // Indexes arrayTerms directly, because getItem returns only the position and not
                // the Term.
                Term termSel = arrayTerms.get(pos);

                // Clears the earlier ordering and filters, so only the family id and name written
                // next are added to the stored state before the bird list opens.
                app.resetAveOrders();
                app.resetAveFilters();

                SharedPreferences.Editor edit = app.preferencias.edit();
                edit.putString(app.FILTER_KEY_AVE_ID_FAMILIA, termSel.tid);
                edit.putString(app.FILTER_KEY_AVE_NOMBRE_FAMILIA, termSel.nombre);
                // commit writes synchronously, so the values are saved before ListaAvesActivity is
                // started below.
                edit.commit();

                Intent intent = new Intent(ListaFamiliasActivity.this, ListaAvesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
            }
        });
    }

    private void inicializarForm()
    {
        Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);

        lblHeaderTitulo.setTypeface(tfAntipasto);
        tbBuscar.setTypeface(tfAntipasto);

        tbBuscar.setVisibility(View.GONE);
    }

    private void recargarForm()
    {
        recargarDatos();
    }

//-------------------------------------------------------------------------------------------------
// Cargar datos
//-------------------------------------------------------------------------------------------------

    private void recargarDatos()
    {
        // Registration must come before the load call, because results reach the static callback.
        // Whichever activity registered last is the one that receives them.
        Term.termsInterface = this;
        Term.cargarListaFamilias(app, tbBuscar.getText().toString());
    }

    /**
     * A new adapter is built on each delivery instead of updating the old one, so the row
     * positions always match arrayTerms.
     */
    @Override
    public void seCargoListaTerms(ArrayList<Term> lista)
    {
        if (arrayTerms != null) arrayTerms.clear();
        arrayTerms = lista;

        adapter = new ListFamiliasAdapter(this, arrayTerms);
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void errorAlCargarListaTerms(String error)
    {
        // The error text passed in is not shown. The user only sees this fixed message, and the
        // list keeps whatever it showed before.
        Toast.makeText(this, "No se han podido cargar las familias", Toast.LENGTH_SHORT).show();
    }

    public class ListFamiliasAdapter extends BaseAdapter
    {
        private ArrayList<Term> listaItems;
        private Context ctx;
        private LayoutInflater mInflater;

        public ListFamiliasAdapter(Context _ctx, ArrayList<Term> _items)
        {
            listaItems = _items;
            ctx = _ctx;

            mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount()
        {
            // A null list yields zero rows instead of failing.
            return (listaItems != null) ? listaItems.size() : 0;
        }

        public Object getItem(int position)
        {
            // Returns the position instead of the Term. Callers read the Term from arrayTerms.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered. Its label and font are
            // then set once and kept in the holder stored as the view's tag.
            if (convertView == null)
            {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.mod_guia_aves__item_lista_familias, null);

                holder.lblTitulo = (TextView)convertView.findViewById(R.id.lblTitulo);

                Typeface tfAntipastoRegular = Util.getTypefaceAncillaryRegular(ctx);
                holder.lblTitulo.setTypeface(tfAntipastoRegular);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            final Term term = listaItems.get(position);

            // A null or empty name leaves the label as it is, without setting any text.
            if ((term.nombre != null) && (term.nombre.equals("") == false))
                holder.lblTitulo.setText(term.nombre);

            return convertView;
        }

        public class ViewHolder
        {
            int index;
            TextView lblTitulo;
        }
    }

}
