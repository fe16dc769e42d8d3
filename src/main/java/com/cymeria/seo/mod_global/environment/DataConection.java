/*
 * Reports whether the mobile or Wi-Fi network is connected or still connecting.
 */
package com.cymeria.seo.mod_global.environment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DataConection {
	
	public static boolean hayConexion(Context ctx){
        boolean conectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
     
        // Recupera todas las redes (tanto móviles como wifi)
        NetworkInfo[] redes = {connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE),
                            connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)};
         
        // Si alguna red tiene conexión, se devuelve true
        for(NetworkInfo red:redes) {
            // getNetworkInfo returns null for a network type the device does not support, and such
            // entries are skipped.
            if(red == null) {
                continue;
            }
            if(red.getState() == NetworkInfo.State.CONNECTED) {
                conectado = true;
            }else if(red.getState() == NetworkInfo.State.CONNECTING) {
                // A network that is still connecting also counts, so true can be returned before
                // data can flow.
                conectado = true;
            }
        }
         
        return conectado;
    }	
}
