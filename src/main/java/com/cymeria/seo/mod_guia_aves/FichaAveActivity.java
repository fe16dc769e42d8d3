package com.cymeria.seo.mod_guia_aves;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;
import com.cymeria.seo.mod_devel.Milog;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.bitmap_manager.MyBitmapManager;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenu;
import com.cymeria.seo.mod_global.libraries.mypopupmenu.MyPopupMenuItem;
import com.cymeria.seo.mod_global.model.Ave;
import com.cymeria.seo.mod_global.model.Recurso;
import com.cymeria.seo.mod_global.model.RelacionAveAve;
import com.cymeria.seo.mod_home.MainActivity;
import com.cymeria.seo.mod_itinerarios.ListaZonasActivity;
import com.cymeria.seo.mod_multim.Player;
import com.cymeria.seo.mod_multim.auds.ListaAudiosActivity;
import com.cymeria.seo.mod_multim.imgs.ImageGalleryActivity;
import com.cymeria.seo.mod_multim.vids.ListaVideosActivity;
import com.cymeria.seo.mod_share.Share;

import java.util.ArrayList;

/**
 * This screen shows one bird's card, loaded by the id passed under PARAM_KEY_ID_AVE. It implements
 * Ave.IAves to receive the load result. Only seCargoAve and errorAlCargarAve do anything here.
 */
public class FichaAveActivity extends FragmentActivity implements Ave.IAves {

    MainApp app;
    /**
     * Callers must put the bird id under this key as a String extra, because onCreate reads it
     * with getString.
     */
    public static final String PARAM_KEY_ID_AVE = "param_key_id_ave";

    String idAve;

    ImageButton btnHeaderIzquierda;
    TextView lblHeaderTitulo;
    TextView lblHeaderSubtitulo;
    RelativeLayout panelCargando;
    ScrollView scrollView;

    // Menú de la cabecera
    ImageButton btnHeaderDerecha;
    MyPopupMenu popup;

    // Sección portada
    RelativeLayout rlSeccionPortada;
    ImageView imageViewPortada;
    ImageButton btnImgs;
    ImageButton btnVids;
    ImageButton btnAuds;
    ImageButton btnMapa;

    // Sección idiomas
    LinearLayout llSeccionIdiomas;
    TextView lblNombreGallego;
    TextView lblNombreCatalan;
    TextView lblNombreVasco;
    TextView lblNombreIngles;

    // Sección presencias
    LinearLayout llSeccionPresencias;
    TextView lblPresenciaHabitual;
    TextView lblPresenciaOcasional;
    TextView lblPresenciaResidente;
    TextView lblPresenciaDePaso;
    TextView lblPresenciaEstival;
    TextView lblPresenciaInvernante;

    // Sección calendario
    LinearLayout llSeccionCalendario;
    HorizontalScrollView scrollCalendario;
    TextView lblEnero;
    TextView lblFebrero;
    TextView lblMarzo;
    TextView lblAbril;
    TextView lblMayo;
    TextView lblJunio;
    TextView lblJulio;
    TextView lblAgosto;
    TextView lblSeptiembre;
    TextView lblOctubre;
    TextView lblNoviembre;
    TextView lblDiciembre;

    // Sección pestañas
    LinearLayout llSeccionPestanyas;
    // Botoneras
    LinearLayout llBotoneraPestanyas;
    ImageButton btnSeccionTab1;
    ImageButton btnSeccionTab2;
    ImageButton btnSeccionTab3;
    ImageButton btnSeccionTab4;
    ImageButton btnSeccionTab5;

    /* PESTAÑA "Aves similares" (ESPECIES ASOCIADAS) */
    // Especies asociadas por canto
    RelativeLayout rlEspeciesSimilaresPorCanto;
    TextView lblEspeciesSimilaresPorCanto;
    // Especies asociadas por aspecto
    RelativeLayout rlEspeciesSimilaresPorAspecto;
    TextView lblEspeciesSimilaresPorAspecto;

    /**
     * Objeto ave cargado
     */
    Ave miAve;

    /*
	 * ==========================================================
	 * EVENTOS DE LA ACTIVIDAD
	 * ==========================================================
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mod_guia_aves__ficha_ave);

        // 1.º) Recogemos los parámetros de entrada
        Bundle b = getIntent().getExtras();
        if (b != null) {
            idAve = b.getString(PARAM_KEY_ID_AVE);
        }

        // 2.º) Inicializamos los valores de las variables globales
        app = (MainApp) getApplication();

        // 3.º) Inicializamos los controles de la actividad
        capturarControles();
        inicializarForm();

        // 4.º) Escuchamos eventos
        escucharEventos();

        // 5.º) Recargamos el formulario con los datos actuales necesarios
        recargarForm();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // The pop animation only applies to this exit because it is requested right after
        // super.finish(). The back button in the header goes through this method too.
        overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit);
    }

    @Override
    public void onBackPressed() {
        // popup is null until the header menu has been opened once. While it is visible, back
        // closes the menu and does not leave the screen.
        if (popup != null && popup.isVisible()) {
            if (popup.isVisible()) {
                popup.hide();
            }
        } else {
            super.onBackPressed();
        }
    }

    /*
	 * ==========================================================
	 * MÉTODOS PROPIOS
	 * ==========================================================
	 */
    private void capturarControles() {
        btnHeaderIzquierda = (ImageButton) findViewById(R.id.btnHeaderIzquierda);
        lblHeaderTitulo = (TextView) findViewById(R.id.lblHeaderTitulo);
        lblHeaderSubtitulo = (TextView) findViewById(R.id.lblHeaderSubtitulo);
        btnHeaderDerecha = (ImageButton) findViewById(R.id.btnHeaderDerecha);
        panelCargando = (RelativeLayout) findViewById(R.id.panelCargando);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // Sección portada
        rlSeccionPortada = (RelativeLayout) findViewById(R.id.seccionPortada);
        imageViewPortada = (ImageView) findViewById(R.id.imageViewPortada);
        btnImgs = (ImageButton) findViewById(R.id.btnImgs);
        btnVids = (ImageButton) findViewById(R.id.btnVids);
        btnAuds = (ImageButton) findViewById(R.id.btnAuds);
        btnMapa = (ImageButton) findViewById(R.id.btnMapa);

        // Sección idiomas
        llSeccionIdiomas = (LinearLayout) findViewById(R.id.seccionIdiomas);
        lblNombreGallego = (TextView) findViewById(R.id.lblNombreGallego);
        lblNombreCatalan = (TextView) findViewById(R.id.lblNombreCatalan);
        lblNombreVasco = (TextView) findViewById(R.id.lblNombreVasco);
        lblNombreIngles = (TextView) findViewById(R.id.lblNombreIngles);

        // Sección presencias
        llSeccionPresencias = (LinearLayout) findViewById(R.id.seccionPresencias);
        lblPresenciaHabitual = (TextView) findViewById(R.id.lblHabitual);
        lblPresenciaOcasional = (TextView) findViewById(R.id.lblOcasional);
        lblPresenciaResidente = (TextView) findViewById(R.id.lblResidente);
        lblPresenciaDePaso = (TextView) findViewById(R.id.lblDePaso);
        lblPresenciaEstival = (TextView) findViewById(R.id.lblEstival);
        lblPresenciaInvernante = (TextView) findViewById(R.id.lblInvernante);

        // Sección calendario (meses)
        llSeccionCalendario = (LinearLayout) findViewById(R.id.seccionCalendario);
        scrollCalendario = (HorizontalScrollView) findViewById(R.id.scrollCalendario);
        lblEnero = (TextView) findViewById(R.id.lblEnero);
        lblFebrero = (TextView) findViewById(R.id.lblFebrero);
        lblMarzo = (TextView) findViewById(R.id.lblMarzo);
        lblAbril = (TextView) findViewById(R.id.lblAbril);
        lblMayo = (TextView) findViewById(R.id.lblMayo);
        lblJunio = (TextView) findViewById(R.id.lblJunio);
        lblJulio = (TextView) findViewById(R.id.lblJulio);
        lblAgosto = (TextView) findViewById(R.id.lblAgosto);
        lblSeptiembre = (TextView) findViewById(R.id.lblSeptiembre);
        lblOctubre = (TextView) findViewById(R.id.lblOctubre);
        lblNoviembre = (TextView) findViewById(R.id.lblNoviembre);
        lblDiciembre = (TextView) findViewById(R.id.lblDiciembre);

        // Sección pestañas
        llSeccionPestanyas = (LinearLayout) findViewById(R.id.seccionPestanyas);
        // Botoneras
        llBotoneraPestanyas = (LinearLayout) findViewById(R.id.botoneraPestanyas);
        btnSeccionTab1 = (ImageButton) findViewById(R.id.btnSeccionTab1);
        btnSeccionTab2 = (ImageButton) findViewById(R.id.btnSeccionTab2);
        btnSeccionTab3 = (ImageButton) findViewById(R.id.btnSeccionTab3);
        btnSeccionTab4 = (ImageButton) findViewById(R.id.btnSeccionTab4);
        btnSeccionTab5 = (ImageButton) findViewById(R.id.btnSeccionTab5);

        /* PESTAÑA "Aves similares" (ESPECIES ASOCIADAS) */
        // Especies asociadas por canto
        rlEspeciesSimilaresPorCanto = (RelativeLayout) findViewById(R.id.rlEspeciesSimilaresPorCanto);
        lblEspeciesSimilaresPorCanto = (TextView) findViewById(R.id.lblEspeciesSimilaresPorCanto);
        // Especies asociadas por aspecto
        rlEspeciesSimilaresPorAspecto = (RelativeLayout) findViewById(R.id.rlEspeciesSimilaresPorAspecto);
        lblEspeciesSimilaresPorAspecto = (TextView) findViewById(R.id.lblEspeciesSimilaresPorAspecto);
    }

    private void escucharEventos() {

        // Cabecera (en orden de aparición, izquierda a derecha) ------------

        // Botón Atrás
        btnHeaderIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Menú
        btnHeaderDerecha.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Instancia de menú contextual (sin título)
                popup = new MyPopupMenu(FichaAveActivity.this, "");
                popup.setPopUpMenuBackgroundColor(R.color.color_azul_claro);
                popup.setPopUpMenuItemBackgroundResource(R.drawable.btn_state_menu_item_azul);

                // Añadimos items de menú
                MyPopupMenuItem itemCompartir = new MyPopupMenuItem(0, R.drawable.icocompartir, "Compartir");
                popup.addItem(itemCompartir);
                popup.addSeparator();
                MyPopupMenuItem itemInicio = new MyPopupMenuItem(1, R.drawable.icohome, "Ir a Inicio");
                popup.addItem(itemInicio);
                MyPopupMenuItem itemItiner = new MyPopupMenuItem(2, R.drawable.icoitinerarios, "Ir a Itinerarios");
                popup.addItem(itemItiner);

                // Mostramos el menú
                popup.show(v);

                // Añadimos escuchador de clic sobre ítem
                popup.setOnItemClickListener(new MyPopupMenu.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        // These ids must match those given to the MyPopupMenuItem objects above: 0
                        // share, 1 home, 2 routes. An id with no branch does nothing.
                        if (itemId == 0) {
                            // This passes miAve as it is at the moment of the tap.
                            Share.compartir(app, FichaAveActivity.this, miAve);
                        } else if (itemId == 2) {
                            Intent intent = new Intent(FichaAveActivity.this, ListaZonasActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Para cerrar las demás actividades y abrir sólo esta
                            FichaAveActivity.this.startActivity(intent);
                            overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
                        } else if (itemId == 1) {
                            Intent intent = new Intent(FichaAveActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Para cerrar las demás actividades y abrir sólo esta
                            FichaAveActivity.this.startActivity(intent);
                        }
                    }
                });
            }
        });

        // Sección portada --------------------------------------------------------

        // Botones de recursos multimedia
        imageViewPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Basta con llamar al evento clic del botón de galería
                if (btnImgs.isEnabled()) {
                    btnImgs.performClick();
                }
            }
        });

        /* Preparación de galerías multimedia (imágenes pasadas por parámetro) */
        btnImgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miAve == null) return; // el ave aún no se ha cargado
                // Iniciamos la actividad para ver imágenes, estableciendo el título de la actividad y pasándo la lista de imágenes
                Intent intent = new Intent(FichaAveActivity.this, ImageGalleryActivity.class);
                intent.putExtra(ImageGalleryActivity.PARAM_KEY_TITULO, "Galería de imágenes");
                // miAve.imgs is passed as it is. The button is enabled only when this list is
                // non-null and non-empty.
                intent.putParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS, miAve.imgs);
                FichaAveActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
            }
        });
        btnVids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (miAve == null) return; // el ave aún no se ha cargado
                // Si el ave en cuestión tiene un único video, lo lanzamos automáticamente como si le hubieran dado al primer video de la lista
                if (miAve.vids != null) {
                    // With exactly one video it plays at once. With two or more the list screen
                    // opens. With null or zero videos a toast is shown.
                    if (miAve.vids.size() == 1) {
                        Player.play(FichaAveActivity.this, miAve.vids.get(0));
                    }
                    // Sin embargo, si hay más de un video, mostramos la lista de videos para que el usuario seleccione el que quiere ver
                    else if (miAve.vids.size() > 1) {
                        Intent intent = new Intent(FichaAveActivity.this, ListaVideosActivity.class);
                        intent.putExtra(ListaVideosActivity.PARAM_KEY_TITULO, "Vídeos");
                        intent.putParcelableArrayListExtra(ListaVideosActivity.PARAM_KEY_RECURSOS, miAve.vids);
                        FichaAveActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
                    } else {
                        Toast.makeText(FichaAveActivity.this, "No hay vídeo para este ave", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FichaAveActivity.this, "No hay vídeo para este ave", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnAuds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (miAve == null) return; // el ave aún no se ha cargado
                // Si el ave en cuestión tiene un único audio, lo lanzamos automáticamente como si le hubieran dado al primer audio de la lista
                if (miAve.auds != null) {
                    // The same rule as for videos applies: one audio plays directly, more than one
                    // opens the list, and none shows a toast.
                    if (miAve.auds.size() == 1) {
                        Player.play(FichaAveActivity.this, miAve.auds.get(0));
                    }
                    // Sin embargo, si hay más de un audio, mostramos la lista de audios para que el usuario seleccione el que quiere escuchar
                    else if (miAve.auds.size() > 1) {
                        Intent intent = new Intent(FichaAveActivity.this, ListaAudiosActivity.class);
                        intent.putExtra(ListaAudiosActivity.PARAM_KEY_TITULO, "Cantos");
                        intent.putParcelableArrayListExtra(ListaAudiosActivity.PARAM_KEY_RECURSOS, miAve.auds);
                        FichaAveActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
                    } else {
                        Toast.makeText(FichaAveActivity.this, "No hay canto para este ave", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FichaAveActivity.this, "No hay canto para este ave", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (miAve == null) return; // el ave aún no se ha cargado
                // Si el ave en cuestión tiene mapa, mostramos los mapas en la galería de imágenes
                if (miAve.mapas != null) {
                    // The gallery only opens when there is at least one map. The legend is never
                    // shown on its own.
                    if (miAve.mapas.size() > 0) {
                        // Metemos una imagen más, la leyenda del mapa
                        ArrayList<Recurso> mapasMasLeyenda = new ArrayList<Recurso>();
                        for (Recurso rec : miAve.mapas) {
                            mapasMasLeyenda.add(rec);
                        }
                        // Manera k tenemos de añadir la leyenda al mapa
                        Recurso recLeyenda = new Recurso();
                        recLeyenda.resId = R.drawable.leyenda_mapas_aves;
                        mapasMasLeyenda.add(recLeyenda);

                        // Iniciamos la actividad para ver imágenes, estableciendo el título de la actividad y pasándo la lista de imágenes
                        Intent intent = new Intent(FichaAveActivity.this, ImageGalleryActivity.class);
                        intent.putExtra(ImageGalleryActivity.PARAM_KEY_TITULO, "Mapa");
                        intent.putParcelableArrayListExtra(ImageGalleryActivity.PARAM_KEY_RECURSOS, mapasMasLeyenda);
                        FichaAveActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
                    } else {
                        Toast.makeText(FichaAveActivity.this, "Este ave no dispone de mapa", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FichaAveActivity.this, "Este ave no dispone de mapa", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sección pestañas --------------------------------------------------------

        btnSeccionTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miAve == null) return; // el ave aún no se ha cargado
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = new FichaAveFragment1();
                Bundle bundle = new Bundle();
                // These keys and values repeat the ones used for the first tab in
                // rellenarControles. The two sets must stay the same, or the tab will look
                // different on first load and on a later tap.
                bundle.putString(FichaAveFragment1.PARAM_KEY_INTRODUCCION, miAve.introduccion);
                bundle.putString(FichaAveFragment1.PARAM_KEY_CLASIFICACION, miAve.clasificacion);
                bundle.putString(FichaAveFragment1.PARAM_KEY_ENVERGADURA, miAve.envergadura);
                bundle.putString(FichaAveFragment1.PARAM_KEY_LONGITUD, miAve.longitud);
                bundle.putString(FichaAveFragment1.PARAM_KEY_IDENTIFICACION, miAve.identificacion);
                bundle.putString(FichaAveFragment1.PARAM_KEY_ECOLOGIA, miAve.ecologia);
                bundle.putString(FichaAveFragment1.PARAM_KEY_DISTRIBUCION_EN_EL_MUNDO, miAve.distribucionEnElMundo);
                bundle.putString(FichaAveFragment1.PARAM_KEY_CITAS_EN_ESPANA, miAve.citasEnEspana);
                bundle.putString(FichaAveFragment1.PARAM_KEY_CANTO, miAve.canto);
                bundle.putBoolean(FichaAveFragment1.PARAM_KEY_IS_OCASIONAL, miAve.isOcasional);
                fragment.setArguments(bundle);
                FragmentTransaction ft = fm.beginTransaction();
                // replace removes whatever fragment is in tabs_fragment_container, so only one
                // tab's content is attached at a time.
                ft.replace(R.id.tabs_fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                // The order matters here. If the clicked tab were disabled first,
                // enableAllButtonTabs would turn it back on and no tab would show as active.
                enableAllButtonTabs();
                disableButtonTab(v);
            }
        });
        btnSeccionTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miAve == null) return; // el ave aún no se ha cargado
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = new FichaAveFragment2();
                Bundle bundle = new Bundle();
                bundle.putString(FichaAveFragment2.PARAM_KEY_EN_EL_MUNDO, miAve.enElMundo);
                bundle.putString(FichaAveFragment2.PARAM_KEY_EN_ESPANA, miAve.enEspana);
                bundle.putString(FichaAveFragment2.PARAM_KEY_DESPLAZAMIENTOS_Y_MIGRACIONES, miAve.desplazamientos);
                bundle.putString(FichaAveFragment2.PARAM_KEY_POBLACION, miAve.poblacion);
                fragment.setArguments(bundle);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.tabs_fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                enableAllButtonTabs();
                disableButtonTab(v);
            }
        });
        btnSeccionTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miAve == null) return; // el ave aún no se ha cargado
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = new FichaAveFragment3();
                Bundle bundle = new Bundle();
                bundle.putString(FichaAveFragment3.PARAM_KEY_HABITAT, miAve.habitat);
                bundle.putString(FichaAveFragment3.PARAM_KEY_ALIMENTACION, miAve.alimentacion);
                bundle.putString(FichaAveFragment3.PARAM_KEY_REPRODUCCION, miAve.reproduccion);
                fragment.setArguments(bundle);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.tabs_fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                enableAllButtonTabs();
                disableButtonTab(v);
            }
        });
        btnSeccionTab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miAve == null) return; // el ave aún no se ha cargado
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = new FichaAveFragment4();
                Bundle bundle = new Bundle();
                // This tab receives a single value, the threats and conservation text.
                bundle.putString(FichaAveFragment4.PARAM_KEY_AMENAZAS_Y_CONSERVACION, miAve.amenazas);
                fragment.setArguments(bundle);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.tabs_fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                enableAllButtonTabs();
                disableButtonTab(v);
            }
        });
        // Pestaña especiales (Especies asociadas)
        btnSeccionTab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ponemos la vista en la parte inferior del scroll
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        // Utilidades de esta pestaña de especies asociadas --------------
        rlEspeciesSimilaresPorCanto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (miAve == null) return; // el ave aún no se ha cargado
                // Creamos filtro de aves asociadas por canto al actual ave
                app.resetAveOrders();
                app.resetAveFilters();
                SharedPreferences.Editor edit = app.preferencias.edit();
                // Ponemos el Id del ave actual
                edit.putString(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA, miAve.id);
                // y el tipo de relación de pájaros (1 = canto)
                edit.putString(app.FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION, RelacionAveAve.POR_CANTO);
                // commit writes synchronously, so the filter is already stored when
                // ListaAvesActivity is started on the next lines.
                edit.commit();
                // Abrimos la actividad de la lista aves filtrando por ave asociada canto
                Intent intent = new Intent(FichaAveActivity.this, ListaAvesActivity.class);
                FichaAveActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
            }
        });
        rlEspeciesSimilaresPorAspecto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (miAve == null) return; // el ave aún no se ha cargado
                // Creamos filtro de aves asociadas por aspecto al actual ave
                app.resetAveOrders();
                app.resetAveFilters();
                SharedPreferences.Editor edit = app.preferencias.edit();
                // Ponemos el Id del ave actual
                edit.putString(app.FILTER_KEY_AVE_ID_AVE_ASOCIADA, miAve.id);
                // y el tipo de relación de pájaros (2 = aspecto)
                edit.putString(app.FILTER_KEY_AVE_AVE_ASOCIADA_TIPO_RELACION, RelacionAveAve.POR_ASPECTO_FISICO);
                // This is the same sequence as the song filter. Only the relation value differs,
                // POR_ASPECTO_FISICO instead of POR_CANTO.
                edit.commit();
                // Abrimos la actividad de la lista aves filtrando por ave asociada aspecto
                Intent intent = new Intent(FichaAveActivity.this, ListaAvesActivity.class);
                FichaAveActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.anim_push_enter, R.anim.anim_push_exit);
            }
        });

        // Otras utilidades -------------------------------------------------------

        // Clic sobre nombre en catalán
        lblNombreCatalan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (miAve == null) return; // el ave aún no se ha cargado
                String texto;
                // Null and empty are treated the same and give the fallback text. The label set in
                // rellenarControles uses the same test.
                if (miAve.nombreCatalan != null && !miAve.nombreCatalan.equals("")) {
                    texto = miAve.nombreCatalan;
                } else {
                    texto = "Sin nombre en catalán";
                }
                Toast.makeText(FichaAveActivity.this, texto, Toast.LENGTH_SHORT).show();
            }
        });
        // Clic sobre nombre en gallego
        lblNombreGallego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (miAve == null) return; // el ave aún no se ha cargado
                String texto;
                if (miAve.nombreGallego != null && !miAve.nombreGallego.equals("")) {
                    texto = miAve.nombreGallego;
                } else {
                    texto = "Sin nombre en gallego";
                }
                Toast.makeText(FichaAveActivity.this, texto, Toast.LENGTH_SHORT).show();
            }
        });
        // Clic sobre nombre en vasco
        lblNombreVasco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (miAve == null) return; // el ave aún no se ha cargado
                String texto;
                if (miAve.nombreEuskera != null && !miAve.nombreEuskera.equals("")) {
                    texto = miAve.nombreEuskera;
                } else {
                    texto = "Sin nombre en euskera";
                }
                Toast.makeText(FichaAveActivity.this, texto, Toast.LENGTH_SHORT).show();
            }
        });
        // Clic sobre nombre en inglés
        lblNombreIngles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (miAve == null) return; // el ave aún no se ha cargado
                String texto;
                if (miAve.nombreIngles != null && !miAve.nombreIngles.equals("")) {
                    texto = miAve.nombreIngles;
                } else {
                    texto = "Sin nombre en inglés";
                }
                Toast.makeText(FichaAveActivity.this, texto, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void inicializarForm() {
        // Tipos de letras
        Typeface tfAntipasto = Util.getTypefaceAncillaryRegular(this);
        lblHeaderTitulo.setTypeface(tfAntipasto);
        lblHeaderSubtitulo.setTypeface(tfAntipasto);
        lblNombreGallego.setTypeface(tfAntipasto);
        lblNombreCatalan.setTypeface(tfAntipasto);
        lblNombreVasco.setTypeface(tfAntipasto);
        lblNombreIngles.setTypeface(tfAntipasto);
        lblPresenciaHabitual.setTypeface(tfAntipasto);
        lblPresenciaOcasional.setTypeface(tfAntipasto);
        lblPresenciaResidente.setTypeface(tfAntipasto);
        lblPresenciaDePaso.setTypeface(tfAntipasto);
        lblPresenciaEstival.setTypeface(tfAntipasto);
        lblPresenciaInvernante.setTypeface(tfAntipasto);
        lblEnero.setTypeface(tfAntipasto);
        lblFebrero.setTypeface(tfAntipasto);
        lblMarzo.setTypeface(tfAntipasto);
        lblAbril.setTypeface(tfAntipasto);
        lblMayo.setTypeface(tfAntipasto);
        lblJunio.setTypeface(tfAntipasto);
        lblJulio.setTypeface(tfAntipasto);
        lblAgosto.setTypeface(tfAntipasto);
        lblSeptiembre.setTypeface(tfAntipasto);
        lblOctubre.setTypeface(tfAntipasto);
        lblNoviembre.setTypeface(tfAntipasto);
        lblDiciembre.setTypeface(tfAntipasto);
        // PESTAÑA "Aves similares" (ESPECIES ASOCIADAS)
        lblEspeciesSimilaresPorCanto.setTypeface(tfAntipasto);
        lblEspeciesSimilaresPorAspecto.setTypeface(tfAntipasto);
    }

    private void recargarForm() {
        // Obtenemos los datos actualizados del ave
        recargarDatos();
    }

    private void recargarDatos() {
        // The loading panel stays visible until seCargoAve hides it.
        showLoading(true);
        // This is a field of the Ave class rather than of this instance, and the load result comes
        // back through seCargoAve. It is set before cargarAve starts so that the result can reach
        // this screen. Another screen that assigns it later takes the callback over; onDestroy
        // clears it.
        Ave.avesInterface = this;
        Ave.cargarAve(app, idAve);
    }

    @Override
    public void onDestroy() {
        if (Ave.avesInterface == this) Ave.avesInterface = null;
        super.onDestroy();
    }

    private void rellenarControles() {
        // When the load returns null, every view keeps its layout state, and no tab fragment is
        // added to the container.
        if (miAve != null) {
            // Cabecera ------------------------------------------------------
            if (miAve.nombreComun != null && !miAve.nombreComun.equals("")) {
                lblHeaderTitulo.setText(miAve.nombreComun);
            } else {
                lblHeaderTitulo.setText("Sin nombre común");

            }
            if (miAve.nombreCientifico != null && !miAve.nombreCientifico.equals("")) {
                lblHeaderSubtitulo.setText(miAve.nombreCientifico);
            } else {
                lblHeaderSubtitulo.setText("Sin nombre científico");
            }

            // Sección portada ----------------------------------------------
            // Imagen destacada
            if (miAve.imagenDestacada != null) {
                String nombreFichero = miAve.imagenDestacada.nombreFichero;
                String urlImage = miAve.imagenDestacada.url;
                // The cached bitmap is dropped before loading so this URL is not served from the
                // cache on this load.
                MyBitmapManager.INSTANCE.removeFromCache(urlImage); // Borramos la versión de la caché
                Util.loadBitmapOnImageView(this, imageViewPortada, urlImage, nombreFichero, R.drawable.anonimo_ficha, R.drawable.no_disponible_sin_conexion, R.anim.anim_fade_in_200, 700, 500);
            } else {
                imageViewPortada.setImageResource(R.drawable.anonimo_ficha); // Sin foto, nos limitamos a mostrar un silueta
            }

            // Sección idiomas ----------------------------------------------
            if (miAve.nombreGallego != null && !miAve.nombreGallego.equals("")) {
                lblNombreGallego.setText(miAve.nombreGallego);
            } else {
                lblNombreGallego.setText("Sin nombre gallego");
            }
            if (miAve.nombreCatalan != null && !miAve.nombreCatalan.equals("")) {
                lblNombreCatalan.setText(miAve.nombreCatalan);
            } else {
                lblNombreCatalan.setText("Sin nombre catalán");
            }
            if (miAve.nombreEuskera != null && !miAve.nombreEuskera.equals("")) {
                lblNombreVasco.setText(miAve.nombreEuskera);
            } else {
                lblNombreVasco.setText("Sin nombre vasco");
            }
            if (miAve.nombreIngles != null && !miAve.nombreIngles.equals("")) {
                lblNombreIngles.setText(miAve.nombreIngles);
            } else {
                lblNombreIngles.setText("Sin nombre inglés");
            }

            // Sección presencia --------------------------------------------
            if (miAve.isHabitual) {
                lblPresenciaHabitual.setSelected(true);
            }
            if (miAve.isOcasional) {
                lblPresenciaOcasional.setSelected(true);
            }
            if (miAve.isResidente) {
                lblPresenciaResidente.setSelected(true);
            }
            if (miAve.isDePaso) {
                lblPresenciaDePaso.setSelected(true);
            }
            if (miAve.isEstival) {
                lblPresenciaEstival.setSelected(true);
            }
            if (miAve.isInvernante) {
                lblPresenciaInvernante.setSelected(true);
            }

            // Sección calendario de meses ---------------------------------
            if (miAve.isEnero) {
                lblEnero.setSelected(true);
            }
            if (miAve.isFebrero) {
                lblFebrero.setSelected(true);
            }
            if (miAve.isMarzo) {
                lblMarzo.setSelected(true);
            }
            if (miAve.isAbril) {
                lblAbril.setSelected(true);
            }
            if (miAve.isMayo) {
                lblMayo.setSelected(true);
            }
            if (miAve.isJunio) {
                lblJunio.setSelected(true);
            }
            if (miAve.isJulio) {
                lblJulio.setSelected(true);
            }
            if (miAve.isAgosto) {
                lblAgosto.setSelected(true);
            }
            if (miAve.isSeptiembre) {
                lblSeptiembre.setSelected(true);
            }
            if (miAve.isOctubre) {
                lblOctubre.setSelected(true);
            }
            if (miAve.isNoviembre) {
                lblNoviembre.setSelected(true);
            }
            if (miAve.isDiciembre) {
                lblDiciembre.setSelected(true);
            }

            // Si no hay imagenes, o mapas, o vídeos o audios, deshabilitamos su botón multimedia
            if (miAve.imgs == null || miAve.imgs.size() == 0) {
                btnImgs.setEnabled(false);
            }
            if (miAve.mapas == null || miAve.mapas.size() == 0) {
                btnMapa.setEnabled(false);
            }
            // Once disabled, the button cannot be tapped. The null and empty toast branches in the
            // video and audio handlers are then not reached from the screen itself.
            if (miAve.vids == null || miAve.vids.size() == 0) {
                btnVids.setEnabled(false);
            }
            if (miAve.auds == null || miAve.auds.size() == 0) {
                btnAuds.setEnabled(false);
            }

            // PESTAÑAS - CREAMOS LA PRIMERA PESTAÑA -----------------------
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = new FichaAveFragment1();
            Bundle bundle = new Bundle();
            bundle.putString(FichaAveFragment1.PARAM_KEY_INTRODUCCION, miAve.introduccion);
            bundle.putString(FichaAveFragment1.PARAM_KEY_CLASIFICACION, miAve.clasificacion);
            bundle.putString(FichaAveFragment1.PARAM_KEY_ENVERGADURA, miAve.envergadura);
            bundle.putString(FichaAveFragment1.PARAM_KEY_LONGITUD, miAve.longitud);
            bundle.putString(FichaAveFragment1.PARAM_KEY_IDENTIFICACION, miAve.identificacion);
            bundle.putString(FichaAveFragment1.PARAM_KEY_ECOLOGIA, miAve.ecologia);
            bundle.putString(FichaAveFragment1.PARAM_KEY_DISTRIBUCION_EN_EL_MUNDO, miAve.distribucionEnElMundo);
            bundle.putString(FichaAveFragment1.PARAM_KEY_CITAS_EN_ESPANA, miAve.citasEnEspana);
            bundle.putString(FichaAveFragment1.PARAM_KEY_CANTO, miAve.canto);
            bundle.putBoolean(FichaAveFragment1.PARAM_KEY_IS_OCASIONAL, miAve.isOcasional);
            fragment.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.tabs_fragment_container, fragment);
            // There is no transition on first load. Only tab changes made by the user fade.
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
            enableAllButtonTabs();
            // Tab 1 is the one shown on load, so it starts disabled to mark it as active.
            disableButtonTab(btnSeccionTab1);

            // Desplazamos el scroll del calendario a la derecha y después de vuelta a la izquierda
            scrollCalendario.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollCalendario.fullScroll(View.FOCUS_RIGHT);
                    scrollCalendario.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollCalendario.fullScroll(View.FOCUS_LEFT);
                        }
                    }, 400);
                }
            }, 1000);

            // Si el pájaro es ocasional, ocultamos los multimedia y el calendario de meses (y sólo dejamos utilizar la pestaña de ficha de texto)
            if (miAve.isOcasional) {
                btnImgs.setVisibility(View.GONE);
                btnMapa.setVisibility(View.GONE);
                btnAuds.setVisibility(View.GONE);
                btnVids.setVisibility(View.GONE);
                llSeccionCalendario.setVisibility(View.GONE);
                llBotoneraPestanyas.setVisibility(View.GONE);
                rlEspeciesSimilaresPorAspecto.setVisibility(View.GONE);
                rlEspeciesSimilaresPorCanto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deshabilita el botón correspondiente a la pestaña activa (para indicar en todo momento en cuál se encuentra).
     *
     * @param view Vista a deshabilitar.
     */
    private void disableButtonTab(View view) {
        view.setEnabled(false);
    }

    /**
     * Vuelve a activar todos los botones de las pestañas (lo usaremos siempre antes de desactivar la pestaña activa).
     */
    private void enableAllButtonTabs() {
        btnSeccionTab1.setEnabled(true);
        btnSeccionTab2.setEnabled(true);
        btnSeccionTab3.setEnabled(true);
        btnSeccionTab4.setEnabled(true);
    }

    /**
     * A true value shows the panel over the content and a false value removes it from layout.
     */
    private void showLoading(boolean show) {
        if (show) {
            panelCargando.setVisibility(View.VISIBLE);
        } else {
            panelCargando.setVisibility(View.GONE);
        }
    }

    /*
	 * ==========================================================
	 * AVE INTERFACE
	 * ==========================================================
	 */

    @Override
    public void seCargoAve(Ave ave) {
        Milog.d("Se cargo ave con exito: ");
        Util.printAllFieldsFromThisObject(ave);

        // Every click handler in escucharEventos reads miAve, and this is the only place it is
        // set. Until this callback runs those handlers do nothing.
        miAve = ave;
        rellenarControles();
        showLoading(false);
    }

    @Override
    public void errorAlCargarAve(String error) {
        showLoading(false);
        Toast.makeText(this, "No se ha podido cargar el ave", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void seCargoListaAves(ArrayList<Ave> lista) {
    }

    @Override
    public void errorAlCargarListaAves(String error) {
    }
}
