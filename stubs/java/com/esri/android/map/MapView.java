// Stand-in for the ArcGIS Runtime SDK for Android class MapView: the map widget. Here a plain View
// that keeps its layers in order, becomes initialized (isLoaded, status INITIALIZED posted to the
// UI thread) when its first base layer is added, keeps the extent given to setExtent and maps its
// pixels to map points and back over that extent, reports single taps, and owns the callout and
// the location display. No tiles are fetched or drawn: it paints a plain background with the
// graphics of its graphics layers as dots and lines.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;

public class MapView extends View {
	private final ArrayList<Layer> capas = new ArrayList<Layer>();
	private boolean inicializacionPedida = false;
	private volatile boolean loaded = false;
	private OnStatusChangedListener statusListener;
	private OnSingleTapListener tapListener;
	private Envelope extent = null;
	private int padding = 0;
	private Callout callout;
	private LocationDisplayManager locationDisplayManager;
	private float xDown = Float.NaN, yDown = Float.NaN;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ---------------------------------------------------------------- layers

	public synchronized Layer[] getLayers() {
		return capas.toArray(new Layer[capas.size()]);
	}

	public synchronized void addLayer(Layer layer) {
		insertar(layer, capas.size());
	}

	public synchronized void addLayer(Layer layer, int index) {
		insertar(layer, index);
	}

	public synchronized void removeLayer(int index) {
		capas.remove(index).mapView = null;
		postInvalidate();
	}

	/**
	 * The first base layer (tiled ArcGIS service or Bing) initializes the map: isLoaded becomes
	 * true and the status listener hears INITIALIZED, both on the UI thread, once only. A graphics
	 * layer does not initialize it.
	 */
	private void insertar(Layer layer, int index) {
		capas.add(index, layer);
		layer.mapView = this;
		boolean esCapaBase = layer instanceof ArcGISTiledMapServiceLayer || layer instanceof BingMapsLayer;
		if (esCapaBase && !inicializacionPedida) {
			inicializacionPedida = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loaded = true;
					if (statusListener != null) {
						statusListener.onStatusChanged(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
					}
				}
			});
		}
		postInvalidate();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.statusListener = listener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.tapListener = listener;
	}

	/** Nothing is fetched in the background, so there is nothing to pause. */
	public void pause() {
	}

	public void unpause() {
	}

	/** No logo is drawn by the stand-in. */
	public void setEsriLogoVisible(boolean visible) {
	}

	public Callout getCallout() {
		if (callout == null) callout = new Callout(this);
		return callout;
	}

	public LocationDisplayManager getLocationDisplayManager() {
		if (locationDisplayManager == null) locationDisplayManager = new LocationDisplayManager();
		return locationDisplayManager;
	}

	// ---------------------------------------------------------------- extent and screen mapping

	/**
	 * Keeps the envelope of the geometry as the map's extent, shown centred in the view with
	 * padding pixels on each side (at most a quarter of the view's width or height, so that a small
	 * view still has room). An empty geometry leaves the extent as it was.
	 */
	public void setExtent(Geometry geometry, int padding) {
		Envelope env = new Envelope();
		geometry.queryEnvelope(env);
		if (env.isEmpty()) return;
		this.extent = env;
		this.padding = padding;
		postInvalidate();
	}

	/**
	 * Map units per pixel (the same on both axes): the extent fits in the view minus the padding.
	 * With no extent, or an extent of a single point, one map unit per pixel.
	 */
	private double resolucion() {
		if (extent == null) return 1;
		int padX = Math.min(padding, getWidth() / 4);
		int padY = Math.min(padding, getHeight() / 4);
		double anchoUtil = Math.max(1, getWidth() - 2 * padX);
		double altoUtil = Math.max(1, getHeight() - 2 * padY);
		double res = Math.max((extent.getXMax() - extent.getXMin()) / anchoUtil,
				(extent.getYMax() - extent.getYMin()) / altoUtil);
		return res > 0 ? res : 1;
	}

	private double centroX() {
		return extent == null ? 0 : (extent.getXMin() + extent.getXMax()) / 2;
	}

	private double centroY() {
		return extent == null ? 0 : (extent.getYMin() + extent.getYMax()) / 2;
	}

	/** The map point under a pixel of this view (y grows downwards on screen, upwards on the map). */
	public Point toMapPoint(Point screenPoint) {
		double res = resolucion();
		return new Point(centroX() + (screenPoint.getX() - getWidth() / 2.0) * res,
				centroY() - (screenPoint.getY() - getHeight() / 2.0) * res);
	}

	/** The pixel of this view where a map point lies. */
	public Point toScreenPoint(Point mapPoint) {
		double res = resolucion();
		return new Point(getWidth() / 2.0 + (mapPoint.getX() - centroX()) / res,
				getHeight() / 2.0 - (mapPoint.getY() - centroY()) / res);
	}

	// ---------------------------------------------------------------- touch

	/** A touch that goes up within the touch slop of where it went down is a single tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			xDown = event.getX();
			yDown = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			double desplazamiento = Math.hypot(event.getX() - xDown, event.getY() - yDown);
			xDown = Float.NaN;
			yDown = Float.NaN;
			if (desplazamiento <= ViewConfiguration.get(getContext()).getScaledTouchSlop() && tapListener != null) {
				tapListener.onSingleTap(event.getX(), event.getY());
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 216));
		for (Layer capa : getLayers()) {
			if (!(capa instanceof GraphicsLayer)) continue;
			for (Graphic gr : ((GraphicsLayer) capa).getGraficos()) {
				paint.setColor(gr.getSymbol().getColor());
				if (gr.getGeometry() instanceof Point && gr.getSymbol() instanceof SimpleMarkerSymbol) {
					Point p = toScreenPoint((Point) gr.getGeometry());
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle((float) p.getX(), (float) p.getY(), ((SimpleMarkerSymbol) gr.getSymbol()).getSize() / 2f, paint);
				} else if (gr.getGeometry() instanceof Polyline && gr.getSymbol() instanceof SimpleLineSymbol) {
					Polyline linea = (Polyline) gr.getGeometry();
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(((SimpleLineSymbol) gr.getSymbol()).getWidth());
					for (int path = 0; path < linea.getPathCount(); path++) {
						int inicio = linea.getPathStart(path);
						for (int i = inicio + 1; i < inicio + linea.getPathSize(path); i++) {
							Point a = toScreenPoint(linea.getPoint(i - 1));
							Point b = toScreenPoint(linea.getPoint(i));
							canvas.drawLine((float) a.getX(), (float) a.getY(), (float) b.getX(), (float) b.getY(), paint);
						}
					}
				}
			}
		}
	}
}
