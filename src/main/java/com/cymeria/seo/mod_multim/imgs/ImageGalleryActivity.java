/*
 * Shows a swipeable gallery of image resources with a header title and a dot indicator. onCreate
 * reads an optional title and the list of Recurso from the launching intent's extras. The helpers
 * then find the views, style the header and build the pager, and wire the header buttons. The
 * inner adapter turns each list position into a new ImageFragment whose arguments carry that
 * Recurso, and the circle indicator follows the pager. A missing list gives a pager with zero
 * pages.
 */
package com.cymeria.seo.mod_multim.imgs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.model.Recurso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class ImageGalleryActivity extends FragmentActivity {

    // Parametros
    public final static String PARAM_KEY_TITULO = "param_key_titulo";
    public final static String PARAM_KEY_RECURSOS = "param_key_recursos";
    String paramTitulo; // opcional
    ArrayList<Recurso> paramRecursos = null;

    // Controles Header
    RelativeLayout rlRootView;
    RelativeLayout rlHeader;
    ImageButton btnHeaderIzquierda;
    TextView lblHeaderTitulo;
    ImageButton btnHeaderDerecha;

    // Resto Controles Locales de la Activity
    ViewPager viewPager;
    PageIndicator pageIndicator;
    ImageFragmentAdapter imageFragmentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mod_multim__image_gallery);

        Bundle extras = getIntent().getExtras();
        // Parametros...
        if (extras != null) {
            paramTitulo = extras.getString(PARAM_KEY_TITULO);
            // Stays null when the extra is absent; the adapter then reports a count of 0.
            paramRecursos = extras.getParcelableArrayList(PARAM_KEY_RECURSOS);
        }

        // --- OJO! --- Hay que llamar a estos metodos en este orden!!! ---
        capturarControles();
        // The controls are found first because inicializarForm and escucharEventos both
        // dereference the fields capturarControles assigns; calling either one earlier would throw
        // a NullPointerException.
        inicializarForm();
        escucharEventos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void finish() {
        super.finish();
        // Called right after super.finish() so that the closing transition uses the pop animations
        // instead of the default ones.
        overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
    }

    // ============================================================================================
    // == Acciones de inicializacion Specific del Layout de esta Activity
    // ============================================================================================

    private void capturarControles() {
        rlRootView = (RelativeLayout) findViewById(R.id.rootView);
        rlHeader = (RelativeLayout) findViewById(R.id.header);
        btnHeaderIzquierda = (ImageButton) findViewById(R.id.btnHeaderIzquierda);
        lblHeaderTitulo = (TextView) findViewById(R.id.lblHeaderTitulo);
        btnHeaderDerecha = (ImageButton) findViewById(R.id.btnHeaderDerecha);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The field is typed as PageIndicator but holds a CirclePageIndicator, which keeps the
        // later cast in inicializarForm valid.
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    private void escucharEventos() {
        btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageGalleryActivity.this.finish();
            }
        });
        btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void inicializarForm() {
        Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
        lblHeaderTitulo.setTypeface(tfAntipasto);
        if (paramTitulo != null) {
            lblHeaderTitulo.setText(paramTitulo);
        }

        imageFragmentAdapter = new ImageFragmentAdapter(getSupportFragmentManager(), paramRecursos);
        viewPager.setAdapter(imageFragmentAdapter);
        // The pager gets its adapter before the indicator is attached, because the indicator takes
        // its page count from the pager's adapter; with snap turned on, the indicator moves to a
        // page only once the swipe settles.
        pageIndicator.setViewPager(viewPager);
        ((CirclePageIndicator) pageIndicator).setSnap(true);
    }

    // ============================================================================================
    // == Clases de apoyo
    // ============================================================================================

    public class ImageFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        private ArrayList<Recurso> recursos = new ArrayList<Recurso>();
        /**
         * The page count is captured once in the constructor and changes afterwards only through
         * setCount.
         */
        private int mCount = 0;

        public ImageFragmentAdapter(FragmentManager fm, ArrayList<Recurso> _recursos) {
            super(fm);
            recursos = _recursos;
            // A null list gives 0 pages, so the pager never asks getItem for a position.
            mCount = (recursos != null) ? recursos.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            Milog.d("getItem");
            // The state pager adapter calls this only for pages it has no saved fragment for, and
            // each call builds a new fragment. The Recurso therefore travels in the arguments,
            // which are kept when the fragment is destroyed and restored.
            Recurso rec = recursos.get(position);
            ImageFragment ifr = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ImageFragment.PARAM_KEY_RECURSO, rec);
            ifr.setArguments(bundle);
            return ifr;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public int getIconResId(int index) {
            // Every page reports the same launcher icon, whatever the index.
            return R.drawable.ic_launcher;
        }

        public void setCount(int count) {
            // Only counts from 1 to 10 are accepted. For example, setCount(5) sets 5 pages and
            // notifies the pager, while setCount(0) or setCount(11) are ignored and the count
            // stays as it was.
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }
    }

}
