/*
 * Checks the guard menu's version label and its regular-event button. The button leads to the
 * create form when the server has no started event, to the detail of a started event once the
 * server has one, and only to a connection toast when the server is down.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.Event;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class MenuGuardActivityTest extends Harness {

    /**
     * Clicks the button and waits until either an activity is started or a toast appears, then
     * returns the started intent, or null when only a toast came.
     */
    private static Intent regularEvent(MenuGuardActivity menu) throws InterruptedException {
        menu.findViewById(R.id.btnEventRegular).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void regularEventOpensItsDetailOrTheCreateForm() throws Exception {
        MenuGuardActivity menu = open(MenuGuardActivity.class, login("guardia", "guardia123"));
        assertEquals("V. 1.0", ((TextView) menu.findViewById(R.id.tvVersion)).getText().toString());

        // With only the sample data the button leads to the create form.
        assertEquals(CreateEventActivity.class.getName(), regularEvent(menu).getComponent().getClassName());

        // After the server creates an event that began an hour ago, the same button opens that
        // event's detail.
        long id = startedEvent().getId();
        Intent detail = regularEvent(menu);
        assertEquals(DetailEventActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, (long) ((Event) detail.getSerializableExtra("event")).getId());

        server.stop();
        // With the server stopped nothing is started.
        assertEquals(null, regularEvent(menu));
        assertEquals(menu.getString(R.string.mje_error_conectity), ShadowToast.getTextOfLatestToast());
    }
}
