/*
 * Shows the splash layout for 2.5 seconds, then routes the user. If the local database holds any
 * user row, it opens the guard or inspector menu chosen by the stored "USER_ROL"; otherwise it
 * opens login with a shared-element transition on the logo.
 */
package com.alvavik.espectaculospublicos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvavik.espectaculospublicos.model.DaoSession;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing.
     */
    private static final long SPLASH_SCREEN_DELAY = 2500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isUsuarioLogged()) {
                    toMenu();
                } else {
                    toLogin();
                }
            }
        }, SPLASH_SCREEN_DELAY);
    }

    @Override
    public void onBackPressed() {
        // Back during the splash ends the whole process instead of only finishing the activity.
        System.exit(0);
    }

    private boolean isUsuarioLogged() {
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        // Any stored user counts as logged in; an empty table sends the user to login.
        return !daoSession.getUserDao().loadAll().isEmpty();
    }

    private void toMenu() {
        SharedPreferences preferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
        // Only ROLE_LECTOR opens the guard menu; any other value, including a missing role read as
        // "", opens the inspector menu.
        if (preferences.getString("USER_ROL", "").equals("ROLE_LECTOR")) {
            startActivity(new Intent(this, MenuGuardActivity.class));
        } else {
            startActivity(new Intent(this, MenuInspectorActivity.class));
        }
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        View sharedView = findViewById(R.id.imgLogo);
        // The logo's transition name is passed so the scene transition can match it with a view of
        // the same name in the next screen.
        String transitionName = ViewCompat.getTransitionName(sharedView);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, sharedView, transitionName);
        startActivity(intent, options.toBundle());
        // Sets no enter or exit window animation for this switch.
        overridePendingTransition(0, 0);
    }
}
