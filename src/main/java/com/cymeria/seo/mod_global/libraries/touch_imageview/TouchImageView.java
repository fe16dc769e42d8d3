package com.cymeria.seo.mod_global.libraries.touch_imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom between 1x (the image fitted inside the view) and the maximum set
 * with setMaxZoom, and panning by dragging while zoomed. The image never leaves a gap at an edge
 * it overflows, and stays centred along a side it does not fill.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	private float zoom = 1f;
	private float maxZoom = 3f;
	private float ultimoX, ultimoY;

	public TouchImageView(Context context) {
		super(context);
		iniciar(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar(context);
	}

	private void iniciar(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float nuevoZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				float factor = nuevoZoom / zoom;
				zoom = nuevoZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				corregirBordes();
				return true;
			}
		});
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	public float getCurrentZoom() {
		return zoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		ajustarImagen();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		ajustarImagen();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustarImagen();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int idx = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				ultimoX = event.getX(idx);
				ultimoY = event.getY(idx);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on from a finger that is still down
				int resto = (idx == 0) ? 1 : 0;
				ultimoX = event.getX(resto);
				ultimoY = event.getY(resto);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && zoom > 1f) {
					matrix.postTranslate(event.getX(0) - ultimoX, event.getY(0) - ultimoY);
					corregirBordes();
				}
				ultimoX = event.getX(0);
				ultimoY = event.getY(0);
				break;
		}
		// While zoomed or pinching, a parent (e.g. the gallery's ViewPager) must not take the drag
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	/** Fits the whole image inside the view, centred, at zoom 1. */
	private void ajustarImagen() {
		Drawable d = getDrawable();
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float escala = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(escala, escala);
		matrix.postTranslate((getWidth() - dw * escala) / 2f, (getHeight() - dh * escala) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	private void corregirBordes() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			matrix.postTranslate(desplazamiento(r.left, r.right, getWidth()), desplazamiento(r.top, r.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	/** Shift along one side: centre the image if it fits, else close any gap at its edges. */
	private static float desplazamiento(float inicio, float fin, float tamano) {
		if (fin - inicio <= tamano) return (tamano - (fin - inicio)) / 2f - inicio;
		if (inicio > 0) return -inicio;
		if (fin < tamano) return tamano - fin;
		return 0;
	}
}
