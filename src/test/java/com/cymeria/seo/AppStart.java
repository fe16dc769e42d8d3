/*
 * Starts the app as a launcher does and checks what the splash screen leads to. It resolves the
 * launcher activity from the manifest and builds that activity with the same intent. It saves a
 * picture of the splash, lets one second of main-looper time pass, then opens the next screen. It
 * checks that this screen is MainActivity and saves it too.
 */
package com.cymeria.seo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.cymeria.seo.mod_home.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a launcher does and saves pictures of its first screens to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void splashThenHome() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // Setting the package limits resolution to this app's own launcher entry, so no other
        // launcher activity in the test environment can be picked.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(info);
        // The intent is made explicit so the built activity receives the same intent a launcher
        // would send it.
        launcher.setClassName(app, info.activityInfo.name);

        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        TestSupport.guardarPantalla(splash, "splash");
        // Advancing the paused looper's clock by one second runs whatever the splash posted for
        // that span; without it abrirSiguiente would find no started screen and fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TestSupport.guardarPantalla(TestSupport.abrirSiguiente(splash, MainActivity.class), "home");
    }
}
