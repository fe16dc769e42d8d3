/*
 * Writes debug messages to Logcat under one tag, only when LOG_ACTIVE is true.
 */
package com.cymeria.seo.mod_devel;

import android.util.Log;

public class Milog {
	
	private static final boolean LOG_ACTIVE = false;
	private static final String TAG = "Milog";
	
    public static void d(String msg){
    	if (LOG_ACTIVE) {
    		Log.d(TAG, msg);
    	}
    }
    
    
    
}
