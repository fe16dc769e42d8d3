/*
 * Sets the mobile and wifi networks to fixed states through Robolectric's ConnectivityManager
 * shadow and checks DataConection.hayConexion. It should report a connection when either network
 * is connected or connecting. It should report none when both are disconnected or when the mobile
 * entry is missing.
 */
package com.cymeria.seo.mod_global.environment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cymeria.seo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** DataConection.hayConexion on the states of the mobile and wifi networks. */
@RunWith(RobolectricTestRunner.class)
public class DataConectionTest {

    private final Context ctx = TestSupport.app();
    private final ShadowConnectivityManager redes =
            shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));

    private void poner(int tipo, NetworkInfo.State estado) {
        // ShadowNetworkInfo.newInstance needs both a detailed state and a coarse state, so the
        // matching detailed state is picked here; any state other than connected or connecting
        // maps to DISCONNECTED.
        NetworkInfo.DetailedState detalle = estado == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : estado == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING
                : NetworkInfo.DetailedState.DISCONNECTED;
        // Each call replaces the shadow's entry for that type, so later calls override earlier
        // states of the same network.
        redes.setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(detalle, tipo, 0, true, estado));
    }

    @Test
    public void conexionSiAlgunaRedEstaConectadaOConectando() {
        poner(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        poner(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertTrue(DataConection.hayConexion(ctx));

        poner(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        poner(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
        assertTrue(DataConection.hayConexion(ctx));

        // Mobile is still disconnected from the step above, so only wifi changes here.
        poner(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertFalse(DataConection.hayConexion(ctx));

        // A device without a mobile network has no entry for it.
        redes.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Wifi is still disconnected, so false here shows that a missing mobile entry is treated
        // as no connection rather than causing an error.
        assertFalse(DataConection.hayConexion(ctx));
    }
}
