// Stand-in for the ArcGIS Runtime SDK for Android class Callout: a small view shown over the map
// at a map point. The stand-in adds the content view to the map view's parent (a ViewGroup), on
// top of the map, with its bottom centre at the point's pixel; hide removes it again.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;

import com.esri.core.geometry.Point;

public class Callout {
	private final MapView mapView;
	private View content;
	private int maxWidth = 0;
	private boolean showing = false;

	Callout(MapView mapView) {
		this.mapView = mapView;
	}

	/** The style resource (frame, anchor) is not applied: the content view shows as it is. */
	public void setStyle(int styleResId) {
	}

	/** Widest the content may be, in pixels (0: no limit). */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/** The view to show; it replaces the previous one, which is hidden. */
	public void setContent(View view) {
		hide();
		content = view;
	}

	/** Shows the content over the map at this map point; nothing when the map has no parent. */
	public void show(Point mapPoint) {
		hide();
		if (content == null || !(mapView.getParent() instanceof ViewGroup)) return;
		ViewGroup padre = (ViewGroup) mapView.getParent();
		int anchoSpec = maxWidth > 0
				? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		content.measure(anchoSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int ancho = content.getMeasuredWidth();
		int alto = content.getMeasuredHeight();
		Point px = mapView.toScreenPoint(mapPoint);
		content.setTranslationX((float) (mapView.getLeft() - padre.getPaddingLeft() + px.getX() - ancho / 2.0));
		content.setTranslationY((float) (mapView.getTop() - padre.getPaddingTop() + px.getY() - alto));
		padre.addView(content, new ViewGroup.LayoutParams(ancho, ViewGroup.LayoutParams.WRAP_CONTENT));
		showing = true;
	}

	public void hide() {
		quitarContenido();
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	private void quitarContenido() {
		if (content != null && content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
	}
}
