/*
 * Launches SplashActivity three times and checks which screen it starts after its delay:
 * LoginActivity when no user is stored, then the guard or inspector menu according to the stored
 * USER_ROL preference.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvavik.espectaculospublicos.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;

public class SplashActivityTest extends Harness {

    private String routeAfterSplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing may start before the splash delay has elapsed on the main looper.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByStoredUserAndRole() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());

        User user = new User();
        user.setUsername("guardia");
        user.setAuthorities(Collections.singletonList("ROLE_LECTOR"));
        app.getDaoSession().insert(user);
        // commit writes synchronously, so the next splash reads the new role.
        app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putString("USER_ROL", "ROLE_LECTOR").commit();
        assertEquals(MenuGuardActivity.class.getName(), routeAfterSplash());

        // The stored user still holds ROLE_LECTOR, so the switch to the inspector menu comes from
        // the preference alone.
        app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putString("USER_ROL", "ROLE_INSPECTOR").commit();
        assertEquals(MenuInspectorActivity.class.getName(), routeAfterSplash());
    }
}
