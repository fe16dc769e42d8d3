package com.wikitude.architect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the Wikitude SDK's ArchitectView, the camera view that runs an AR "world" (an HTML
 * scene) over the camera image. Written from RAActivity's calls only: a plain view, inflated from
 * a layout, showing the text "Realidad aumentada". It keeps the world URL given to load(String)
 * and, in order, the JavaScript calls given to callJavascript(String) (private fields worldUrl and
 * llamadasJavascript), and takes the activity lifecycle it is handed. Nothing is rendered and no
 * camera, sensor or licence key is used; load and callJavascript after onDestroy() are ignored.
 */
public class ArchitectView extends TextView {

	private String worldUrl;
	private final ArrayList<String> llamadasJavascript = new ArrayList<String>();
	private boolean destruida = false;

	public ArchitectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText("Realidad aumentada");
	}

	public void onCreate() {
	}

	public void onPostCreate() {
	}

	// Without a camera or sensors there is nothing to start or stop on resume and pause.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		destruida = true;
	}

	/** Loads the world: a URL, or a path relative to the app's assets. */
	public void load(String url) {
		if (!destruida) {
			worldUrl = url;
		}
	}

	/** Runs a JavaScript statement in the loaded world. */
	public void callJavascript(String js) {
		if (!destruida) {
			llamadasJavascript.add(js);
		}
	}
}
