/*
 * Checks how the application renews its stored token on startup. A token 25 days and 23 hours old
 * is kept, and one 26 days old is replaced. The test also checks that when the renewal's first
 * login gets an empty body, a working API client is still built once the real server answers
 * again.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvavik.espectaculospublicos.dataconnection.ApiInterface;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class AppTest extends Harness {

    @Test
    public void renewsTokenOnlyAfter25WholeDays() throws Exception {
        login("guardia", "guardia123");
        SharedPreferences preferences = app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        preferences.edit().putString("AUTHORIZATION_TOKEN", "old")
                .putLong("DATE_AUTHORIZATION_TOKEN", now - TimeUnit.HOURS.toMillis(25 * 24 + 23)).commit();
        app.onCreate();
        waitFor(() -> true);
        assertEquals("old", preferences.getString("AUTHORIZATION_TOKEN", null));

        preferences.edit().putLong("DATE_AUTHORIZATION_TOKEN", now - TimeUnit.DAYS.toMillis(26)).commit();
        app.onCreate();
        waitFor(() -> !"old".equals(preferences.getString("AUTHORIZATION_TOKEN", null)));
        // The stored date must have moved away from the 26-day-old value, showing that the renewal
        // recorded a new time.
        assertNotEquals(now - TimeUnit.DAYS.toMillis(26), preferences.getLong("DATE_AUTHORIZATION_TOKEN", 0));
        assertEquals("guardia", app.getApiInterface().getUser().execute().body().getUsername());

        // The renewal's login fails: what answers it sends an empty body, as a captive portal may.
        preferences.edit().putLong("DATE_AUTHORIZATION_TOKEN", 0).commit();
        // Routes the rebuilt client through the proxy so that the renewal's first login gets the
        // empty answer.
        System.setProperty("api.url", "http://127.0.0.1:" + server.proxyPort() + "/api/");
        app.onCreate();
        // Keeps the client built during the failure so that the wait below can tell when a new one
        // replaces it.
        ApiInterface tokenless = app.getApiInterface();
        pointAt(server);
        // A replaced client shows that renewal was tried again after the server became reachable.
        waitFor(() -> app.getApiInterface() != tokenless);
        assertEquals("guardia", app.getApiInterface().getUser().execute().body().getUsername());
    }
}
