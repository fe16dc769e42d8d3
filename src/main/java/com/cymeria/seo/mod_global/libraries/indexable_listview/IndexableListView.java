/*
 * Draws an index bar over the list after its rows and routes touches. A gesture that starts inside
 * the right strip is taken from the rows and turned into jumps by section; any other gesture gets
 * the normal ListView handling. The bar exists only after showIndexBar and only while the adapter,
 * or the one wrapped under headers, gives a non-empty section array. getSecciones returns null
 * otherwise, and that null turns off both drawing and touch.
 */
package com.cymeria.seo.mod_global.libraries.indexable_listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar: after showIndexBar() the sections of its adapter (a SectionIndexer)
 * are drawn as a column of letters on its right edge, and touching or dragging over a letter
 * scrolls the list to the first row of that section.
 */
public class IndexableListView extends ListView {

	private static final int ANCHO_BARRA_DP = 24;

	private boolean mostrarIndice = false;
	/**
	 * True from a DOWN inside the bar until UP or CANCEL, so a drag that slides off the strip
	 * keeps picking sections, and one that starts on the rows never does.
	 */
	private boolean tocandoBarra = false;
	private final Paint paintFondo = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintLetra = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintFondo.setColor(Color.argb(128, 0, 0, 0));
		paintLetra.setColor(Color.WHITE);
		paintLetra.setTextAlign(Paint.Align.CENTER);
	}

	public void showIndexBar() {
		mostrarIndice = true;
		invalidate();
	}

	/**
	 * The letter bar is this list's fast scroll, so the platform's own fast scroller is not
	 * turned on: the two would overlap on the right edge.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (adapter instanceof SectionIndexer) ? (SectionIndexer) adapter : null;
	}

	private Object[] getSecciones() {
		SectionIndexer indexer = getIndexer();
		Object[] secciones = (indexer != null) ? indexer.getSections() : null;
		return (mostrarIndice && secciones != null && secciones.length > 0) ? secciones : null;
	}

	private float anchoBarra() {
		return ANCHO_BARRA_DP * getResources().getDisplayMetrics().density;
	}

	/**
	 * This is the right strip of the view: with density 2 the bar is 48 px, so on a 720 px wide
	 * list any x from 672 on counts.
	 */
	private boolean enBarra(float x) {
		return getSecciones() != null && x >= getWidth() - anchoBarra();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] secciones = getSecciones();
		if (secciones == null) return;

		float ancho = anchoBarra();
		float alto = (float) getHeight() / secciones.length;
		canvas.drawRoundRect(new RectF(getWidth() - ancho, 0, getWidth(), getHeight()), ancho / 2, ancho / 2, paintFondo);
		// The letter size fits both the cell and the bar: a 1000 px high list with 25 sections and
		// a 48 px bar gives min(32, 28.8) = 28.8.
		paintLetra.setTextSize(Math.min(alto * 0.8f, ancho * 0.6f));
		for (int i = 0; i < secciones.length; i++) {
			float y = alto * i + (alto + paintLetra.getTextSize()) / 2 - paintLetra.descent() / 2;
			canvas.drawText(String.valueOf(secciones[i]), getWidth() - ancho / 2, y, paintLetra);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the DOWN here keeps a row under the bar from showing as pressed or being clicked;
		// the rest of the gesture then comes to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && enBarra(ev.getX())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int accion = ev.getActionMasked();
		if (accion == MotionEvent.ACTION_DOWN) {
			tocandoBarra = enBarra(ev.getX());
		}
		if (!tocandoBarra) {
			return super.onTouchEvent(ev);
		}

		Object[] secciones = getSecciones();
		if (secciones != null && (accion == MotionEvent.ACTION_DOWN || accion == MotionEvent.ACTION_MOVE)) {
			// Maps y to a section by its share of the height: y 500 on a 1000 px list with 25
			// sections gives 12. The clamp covers a finger dragged above or below the view.
			int seccion = (int) (ev.getY() * secciones.length / getHeight());
			seccion = Math.max(0, Math.min(secciones.length - 1, seccion));
			setSelection(getIndexer().getPositionForSection(seccion));
		}
		if (accion == MotionEvent.ACTION_UP || accion == MotionEvent.ACTION_CANCEL) {
			tocandoBarra = false;
		}
		return true;
	}
}
