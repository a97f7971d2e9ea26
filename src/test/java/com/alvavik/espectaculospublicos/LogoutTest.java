/*
 * Logs out from both menus through the confirmation dialog. Answering no leaves the stored user
 * and the screen as they were. Answering yes must empty the user, event and place tables and drop
 * the password, token and token date from preferences. It must also start LoginActivity and finish
 * the menu.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.alvavik.espectaculospublicos.model.DaoSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends Harness {

    /**
     * Clicks logout and then the chosen dialog button, then idles the main looper so that any work
     * posted by the click runs before the checks.
     */
    private static void logout(Activity menu, int answer) {
        menu.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLoggedOut(Activity menu) {
        DaoSession daoSession = app.getDaoSession();
        // Adding the three counts checks that all three tables are empty in one assertion.
        assertEquals(0, daoSession.getUserDao().count() + daoSession.getEventDao().count() + daoSession.getPlaceDao().count());
        SharedPreferences preferences = app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        assertNull(preferences.getString("USER_PASSWORD", null));
        assertNull(preferences.getString("AUTHORIZATION_TOKEN", null));
        // contains is used because a stored long has no null to test for.
        assertFalse(preferences.contains("DATE_AUTHORIZATION_TOKEN"));
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void bothMenusAskAndDeleteTheSession() throws Exception {
        MenuGuardActivity guardMenu = open(MenuGuardActivity.class, login("guardia", "guardia123"));
        // The negative button keeps the user row and leaves the menu running.
        logout(guardMenu, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, app.getDaoSession().getUserDao().count());
        assertFalse(guardMenu.isFinishing());
        logout(guardMenu, DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(guardMenu);

        // A second login after the first logout shows that a new session can be built and removed
        // again.
        MenuInspectorActivity inspectorMenu = open(MenuInspectorActivity.class, login("inspector", "inspector123"));
        logout(inspectorMenu, DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(inspectorMenu);
    }
}
