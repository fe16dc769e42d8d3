/*
 * Lifecycle hooks that let callers pause and resume a location source.
 */
package com.cymeria.seo.mod_global.libraries.wikitude.location;

public interface ILocationProvider {

	public void onPause();
	public void onResume();
	
}
