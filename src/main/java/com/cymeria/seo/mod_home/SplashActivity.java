/*
 * Splash screen that waits SPLASH_TIME milliseconds after each resume, then opens MainActivity
 * with a fade and finishes itself. The splashActivado flag gates the delayed jump, and a back
 * press clears it. Creation also resets app.advertisingAlreadyShown to false.
 */
package com.cymeria.seo.mod_home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cymeria.seo.MainApp;
import com.cymeria.seo.R;

public class SplashActivity extends Activity
{
    MainApp app;

    /**
     * Delay in milliseconds, so 1000 is one second.
     */
    private static final int SPLASH_TIME = 1000;
    /**
     * Each splash has its own flag. A back press clears it, so a delayed jump already posted by
     * this splash does nothing, while a newer splash keeps its own jump.
     */
    private boolean splashActivado = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mod_home__activity_splash);

        app = (MainApp)getApplication();

        capturarControles();

        escucharEventos();

        app.advertisingAlreadyShown = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-armed on every resume, and each resume posts another delayed runnable, so coming back
        // to the splash schedules a new jump.
        splashActivado = true;

        try
        {
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (splashActivado)
                    {
                        // Ir a Main Activity

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

                        finish();

                        // Clearing the flag after the jump makes any other runnable still queued
                        // from an earlier resume do nothing.
                        splashActivado = false;
                    }
                }
            }, SPLASH_TIME);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onBackPressed()
    {
        // The flag is cleared before the activity closes, so the pending runnable finds it false
        // and does not open MainActivity.
        splashActivado = false;

        super.onBackPressed();
    }

    private void capturarControles()
    {
    }

    private void escucharEventos()
    {
    }
}
