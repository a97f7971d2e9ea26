package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.Event;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginActivityTest extends Harness {

    /**
     * Submits the form and waits until the button is enabled again, which marks the end of the
     * attempt, then returns the snackbar's text.
     */
    private String failedLogin(String username, String password) throws InterruptedException {
        LoginActivity login = submitLogin(username, password);
        waitFor(() -> login.findViewById(R.id.btnLogin).isEnabled());
        return ((TextView) login.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void refusesEmptyFieldsWrongCredentialsAndNoNetwork() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Clicking with both fields empty must mark each as obligatory; the password field's
        // layout has the id lytDate.
        login.findViewById(R.id.btnLogin).performClick();
        String obligatory = login.getString(R.string.error_obligatory_field);
        assertEquals(obligatory, ((TextInputLayout) login.findViewById(R.id.lytUsername)).getError());
        assertEquals(obligatory, ((TextInputLayout) login.findViewById(R.id.lytDate)).getError());
        ((EditText) login.findViewById(R.id.etUsername)).setText("guardia");
        // Typing the username on the line above clears its error without another click.
        assertNull(((TextInputLayout) login.findViewById(R.id.lytUsername)).getError());

        // A wrong password gives the credentials message, not the connection one.
        assertEquals(login.getString(R.string.mje_error_login_credenciales), failedLogin("guardia", "wrong"));
        // A guard whose place the server can't give: nothing of the login stays.
        server.users().get(0).getAsJsonObject().remove("placeId");
        // This attempt fails with the connection message even though the credentials are right.
        assertEquals(login.getString(R.string.mje_error_conectity), failedLogin("guardia", "guardia123"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same connection message shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(login.getString(R.string.mje_error_conectity), failedLogin("guardia", "guardia123"));
        // After all three failures the user table is still empty.
        assertTrue(app.getDaoSession().getUserDao().loadAll().isEmpty());
    }

    /**
     * Returns the stored event ids in ascending order, so the tests can compare them against a
     * fixed list.
     */
    private static List<Long> eventIds(DaoSession daoSession) {
        List<Long> ids = new ArrayList<>();
        for (Event event : daoSession.getEventDao().queryBuilder().orderAsc(com.alvavik.espectaculospublicos.model.EventDao.Properties.Id).list()) {
            ids.add(event.getId());
        }
        return ids;
    }

    @Test
    public void guardLoginStoresSessionAndOwnPlace() throws Exception {
        // login returns the intent LoginActivity started; for "guardia" it is the guard menu.
        assertEquals(MenuGuardActivity.class.getName(), login("guardia", "guardia123").getComponent().getClassName());
        SharedPreferences preferences = app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        assertEquals("ROLE_LECTOR", preferences.getString("USER_ROL", null));
        assertEquals("guardia123", preferences.getString("USER_PASSWORD", null));
        // The token's date must be fresh, within one minute of now.
        assertTrue(System.currentTimeMillis() - preferences.getLong("DATE_AUTHORIZATION_TOKEN", 0) < 60000);
        // The API client now answers as guardia, so the login left it authorized.
        assertEquals("guardia", app.getApiInterface().getUser().execute().body().getUsername());

        DaoSession daoSession = app.getDaoSession();
        assertEquals(Arrays.asList("ROLE_USER", "ROLE_LECTOR"), daoSession.getUserDao().loadAll().get(0).getAuthorities());
        // unique() fails if more than one place row exists, so exactly one place is stored: the
        // guard's own.
        assertEquals("Teatro Municipal", daoSession.getPlaceDao().queryBuilder().unique().getName());
        // Only the place's events that have not ended.
        assertEquals(Arrays.asList(2L, 3L), eventIds(daoSession));
    }

    @Test
    public void inspectorReaderRoleWinsAndGetsAllPlaces() throws Exception {
        // The lector user opens the inspector menu.
        assertEquals(MenuInspectorActivity.class.getName(), login("lector", "lector123").getComponent().getClassName());
        assertEquals("ROLE_INSPECTOR_LECTOR", app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).getString("USER_ROL", null));
        assertEquals(2, app.getDaoSession().getPlaceDao().count());
        // Every sample event is stored, where the guard above got only 2 and 3.
        assertEquals(Arrays.asList(1L, 2L, 3L), eventIds(app.getDaoSession()));
    }
}
