/*
 * Home screen that sets the fonts of its labels and wires each tile, button and logo to its
 * destination. The bird guide tile resets the stored order and filters, writes a starting order
 * and presence filter, and opens ListaAvesActivity. The itineraries tile and the info button open
 * their screens with no preference changes. The two logos send web addresses to the system as view
 * intents. On creation it also checks XAPK.expansionFilesDelivered and, if that returns false,
 * starts XAPKDownloaderActivity above this screen.
 */
package com.cymeria.seo.mod_home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_about.AboutActivity;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.xapk.XAPK;
import com.cymeria.seo.mod_global.xapk.XAPKDownloaderActivity;
import com.cymeria.seo.mod_guia_aves.ListaAvesActivity;
import com.cymeria.seo.mod_itinerarios.ListaZonasActivity;

public class MainActivity extends Activity
{
    TextView lblLa;
    TextView lblEnciclopedia;
    TextView lblDeLasAves;
    TextView lblDeEspana;
    TextView lblVersion;

    RelativeLayout rlGuiaAves;
    TextView lblGuia;
    TextView lblDeAves;

    RelativeLayout rlItinerariosOrnitologicos;
    TextView lblItinerarios;
    TextView lblOrnitologicos;

    ImageButton btnInfo;
    ImageView imageViewFundacion;
    ImageView imageViewSEO;

    MainApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mod_home__activity_main);

        app = (MainApp)getApplication();

        capturarControles();

        inicializarForm();

        escucharEventos();

        // Si faltan los ficheros de expansion, se lanza su descarga
        if (XAPK.expansionFilesDelivered(this) == false)
        {
            // The download screen opens on top of home, so home is already beneath it in the task.
            Intent intent = new Intent(this, XAPKDownloaderActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on each return to this screen. configurarFormulario has an empty body, so nothing
        // changes here yet.
        configurarFormulario();
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    private void capturarControles()
    {
        lblLa = (TextView)findViewById(R.id.lblLa);
        lblEnciclopedia = (TextView)findViewById(R.id.lblEnciclopedia);
        lblDeLasAves = (TextView)findViewById(R.id.lblDeLasAves);
        lblDeEspana = (TextView)findViewById(R.id.lblDeEspana);
        lblVersion = (TextView)findViewById(R.id.lblVersion);

        rlGuiaAves = (RelativeLayout)findViewById(R.id.rlGuiaAves);
        lblGuia = (TextView)findViewById(R.id.lblGuia);
        lblDeAves = (TextView)findViewById(R.id.lblDeAves);

        rlItinerariosOrnitologicos = (RelativeLayout)findViewById(R.id.rlItinerariosOrnitologicos);
        lblItinerarios = (TextView)findViewById(R.id.lblItinerarios);
        lblOrnitologicos = (TextView)findViewById(R.id.lblOrnitologicos);

        btnInfo = (ImageButton)findViewById(R.id.btnInfo);

        imageViewFundacion = (ImageView)findViewById(R.id.logoBBVA);
        imageViewSEO = (ImageView)findViewById(R.id.logoSEO);
    }

    private void inicializarForm()
    {
        Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);

        lblLa.setTypeface(tfAntipasto);
        lblEnciclopedia.setTypeface(tfAntipasto);
        lblDeLasAves.setTypeface(tfAntipasto);
        lblDeEspana.setTypeface(tfAntipasto);
        lblVersion.setTypeface(tfAntipasto);

        lblGuia.setTypeface(tfAntipasto);
        lblDeAves.setTypeface(tfAntipasto);

        lblItinerarios.setTypeface(tfAntipasto);
        lblOrnitologicos.setTypeface(tfAntipasto);
    }

    private void escucharEventos()
    {
        rlGuiaAves.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The resets come first, so the two values written next replace any order or
                // filters left over from an earlier family or guide visit.
                app.resetAveOrders();
                app.resetAveFilters();

                SharedPreferences.Editor edit = app.preferencias.edit();
                // Stores order code 10 and the presence filter "habi" as the guide's starting
                // state. commit writes synchronously, so both are saved before the bird list
                // starts.
                edit.putInt(app.ORDER_KEY_AVE, 10);
                edit.putString(app.FILTER_KEY_AVE_PRESENCIA, "habi");
                edit.commit();

                Intent intent = new Intent(MainActivity.this, ListaAvesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
            }
        });

        rlItinerariosOrnitologicos.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Unlike the guide tile, this one changes no stored preferences.
                Intent intent = new Intent(MainActivity.this, ListaZonasActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
            }
        });

        imageViewFundacion.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // ACTION_VIEW with an http address lets the system hand the page to whatever app
                // handles web links.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.sponsor.example/"));
                startActivity(i);
            }
        });

        imageViewSEO.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.birdsociety.example/"));
                startActivity(i);
            }
        });
    }

    private void configurarFormulario()
    {
    }

}
