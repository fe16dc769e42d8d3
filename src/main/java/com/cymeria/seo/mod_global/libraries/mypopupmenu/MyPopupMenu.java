package com.cymeria.seo.mod_global.libraries.mypopupmenu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeria.seo.R;
import com.cymeria.seo.mod_global.Util;
import com.cymeria.seo.mod_global.libraries.async_image_setter.AsyncImageSetter;

/**
 * 
 * Construcción de una clase en la cual tendremos un menu hecho
 * con un PopupWindow, con un listado de menus incluidos en items
 * 
 */
public class MyPopupMenu {

	private PopupWindow popupWindow;
	Context context;
	LinearLayout rootView;
	private int backgroundResourceItem;
	
	private OnPopupItemClickListener onPopupItemClickListener;
	private LayoutInflater lInf;
	TextView tvMenuTitle;

	/**
	 * Constructor de la clase en la que creamos el popupwindow y le asignamos
	 * titulo, en caso de no tener no le pasamos nada.
	 * @param _ctx
	 * @param menuTitle
	 */
	public MyPopupMenu(Context _ctx, String menuTitle) {
		
		context = _ctx;
		// Created once; its size and content are set on each show.
		popupWindow = new PopupWindow (_ctx);
		lInf = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
		rootView = (LinearLayout) lInf.inflate(R.layout.mod_global__tv_popup_view, null);
		tvMenuTitle = (TextView) rootView.findViewById(R.id.tv_popup_title);
		Typeface tf = Util.getTypefaceAncillaryRegular(context);
		tvMenuTitle.setTypeface(tf);
		
		// A null or empty title hides the title view, so no blank header is shown.
		if ((menuTitle != null) && (!menuTitle.equals(""))) {
			tvMenuTitle.setText(menuTitle);
		} else {
			tvMenuTitle.setVisibility(View.GONE);
		}
		popupWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Método para cambiar el color de background del popup menu
	 * @param colorResource 
	 */
	public void setPopUpMenuBackgroundColor(int colorResource) {
		
		if (rootView != null) {
			// 200 is the alpha passed for the background color, on a 0–255 scale.
			int colorWithAlpha = Util.getColorWithAlpha(context.getResources().getColor(colorResource), 200);
			rootView.setBackgroundColor(colorWithAlpha);
		}
	}
	
	/**
	 * Para poder cambiar el recurso background de todos los items
	 * @param background
	 */
	public void setPopUpMenuItemBackgroundResource(int background) {
		
		// Only items added after this call use it; items already added keep their background.
		backgroundResourceItem = background;
	}
	
	/**
	 * Para agregar un MyPopupMenuItem al PopupMenu y
	 * puede ser seleccionado al clickear sobre él.
	 * @param item MyPopupMenuItem a agregar.
	 */
	@SuppressWarnings("deprecation")
	public void addItem(final MyPopupMenuItem item) {
		
		RelativeLayout rl = (RelativeLayout) lInf.inflate(R.layout.mod_global__tv_popup_item, null);
		final ImageView imageViewIcon = (ImageView) rl.findViewById(R.id.tv_popup_item_icon);			
        TextView textViewTitle = (TextView) rl.findViewById(R.id.tv_popup_item_text);
        Typeface tf = Util.getTypefaceAncillaryRegular(context);
		textViewTitle.setTypeface(tf);		
        textViewTitle.setText(item.getTitleText());
        
        if (item.getResIdTextColor() != 0) {
        	textViewTitle.setTextColor(context.getResources().getColor(item.getResIdTextColor()));
        }
        
        if (backgroundResourceItem != 0) rl.setBackgroundResource(backgroundResourceItem);
        
		// The icon is decoded off the UI thread and appears once loading finishes.
		AsyncImageSetter imgSetter = new AsyncImageSetter(context, imageViewIcon, item.getResIdIcon());
		imgSetter.execute();		
		rootView.addView(rl);
		
		rl.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				// A listener must be set before any item is clicked; it is called without a null
				// check.
				onPopupItemClickListener.onItemClick(item.getItemId());
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Para agregar un separador de items
	 * entre ellos.
	 */
	public void addSeparator() {
		
		RelativeLayout rl = (RelativeLayout) lInf.inflate(R.layout.mod_global__tv_popup_separator, null);
		rootView.addView(rl);
	}
	
	/**
	 * Para remover todos los items incluidos
	 * en el Popup Menu.
	 */
	public void removeAllItems() {
		
		if (rootView != null) rootView.removeAllViews();
	}
	
	/**
	 * Para mostrar el Popup Menu apartir de un View de anclaje.
	 * @param v View de ancla.
	 */
	public void show(View v) {
		
		// Acts as a toggle: calling show while the popup is visible hides it.
		if (popupWindow != null && popupWindow.isShowing()) hide();
		else {
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(rootView);
			 
		    int[] location = new int[2];
		    v.getLocationOnScreen(location);
		     
		    // Measured before showing so its width is known. Example: anchor at x=100, 80 wide,
		    // popup 120 wide: 100+40-60=80, centred under the anchor.
		    rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		    int xPos = location[0] + (v.getWidth() / 2) - (rootView.getMeasuredWidth() / 2);
		    // Places the top of the popup just below the anchor.
		    int yPos = location[1] + v.getMeasuredHeight();

			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);		
		}
	}
	
	/**
	 * Para esconder el elemento PopupWindow.
	 */
	public void hide() {
		
		if (popupWindow != null) popupWindow.dismiss();
	}
	
	/**
	 * Para saber si el Popup Menu está siendo mostrado.
	 * @return True si se está mostrando el Popup Menu.
	 * False si se encuentra oculto.
	 */
	public boolean isVisible() {
		
		return popupWindow.isShowing();
	}
	
	/**
	 * Para llamar a una instancia de la interfaz
	 * OnPopupItemClickListener.
	 * @param onPopupItemClickListener Instanciación de la interfaz
	 * OnPopupItemClickListener.
	 */
	public void setOnItemClickListener(OnPopupItemClickListener onPopupItemClickListener) {
		
		this.onPopupItemClickListener = onPopupItemClickListener;
	}
	
	/**
	 * Interfaz a implementar y sobreescribir para detectar cuando se
	 * clickea sobre uno de los ITEMs dentro del Popup Menu.
	 */
	public interface OnPopupItemClickListener {
		public void onItemClick(int itemId);
	}
}
