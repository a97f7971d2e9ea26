/*
 * Logs in as inspector or lector and checks the inspector menu's list of events running now. Each
 * card shows the place, event, address and entries over capacity. Its camera button asks for
 * permission, then opens the inspector scanner and keeps the menu open; for a lector it opens the
 * guard scanner and the menu finishes. Each refresh reloads the events from the server, showing
 * new entry counts and dropping events that are no longer running.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.Event;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuInspectorActivityTest extends Harness {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Swipes the list, waits for the spinner to stop and checks the success toast, so every
     * refresh in the test ends the same way.
     */
    private static void refresh(MenuInspectorActivity menu) throws InterruptedException {
        SwipeRefreshLayout swipeRefresh = menu.findViewById(R.id.lytSwipeRefresh);
        swipe(swipeRefresh);
        waitFor(() -> !swipeRefresh.isRefreshing());
        assertEquals(menu.getString(R.string.mje_success_events_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsEventsRunningNowAndOpensTheInspectorScanner() throws Exception {
        MenuInspectorActivity menu = open(MenuInspectorActivity.class, login("inspector", "inspector123"));
        assertEquals("V. 1.0", text(menu.getWindow().getDecorView(), R.id.tvVersion));
        RecyclerView recyclerView = menu.findViewById(R.id.recyclerView);
        // Waits until the spinner has hidden and exactly one card, the event running now, is laid
        // out.
        waitFor(() -> menu.findViewById(R.id.progressBar).getVisibility() == View.GONE && recyclerView.getChildCount() == 1);
        View card = recyclerView.getChildAt(0);
        assertEquals("Estadio Centenario", text(card, R.id.tvNamePlace));
        assertEquals("Festival de rock", text(card, R.id.tvNameEvent));
        assertEquals("Belgrano 450", text(card, R.id.tvAddress));
        // The total is written as entries over capacity: 0 entries out of 5000.
        assertEquals("0 / 5000", text(card, R.id.tvTotalCapacitance));

        card.findViewById(R.id.fbtnCamera).performClick();
        // A denial shows the inspector's camera message, which is not the guard's.
        menu.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.mje_permission_camera_inspector), ShadowToast.getTextOfLatestToast());
        // Once Robolectric grants the camera, the second click skips the request and starts the
        // scanner at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        card.findViewById(R.id.fbtnCamera).performClick();
        Intent scanner = shadowOf(menu).getNextStartedActivity();
        assertEquals(QRInspectorActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(1L, (long) ((Event) scanner.getSerializableExtra("event")).getId());
        // Unlike the lector below, the inspector's menu stays open under the scanner.
        assertFalse(menu.isFinishing());

        // The first server event is the running one; editing its JSON changes what the next
        // refresh returns.
        JsonObject running = server.events().get(0).getAsJsonObject();
        running.addProperty("entries", 7);
        refresh(menu);
        // Waits for the card to show the new count, 7 out of 5000.
        waitFor(() -> text(recyclerView.getChildAt(0), R.id.tvTotalCapacitance).equals("7 / 5000"));

        // A start date far in the future takes the event out of the running ones, so the list
        // shows its empty layout.
        running.addProperty("startDate", "2099-01-01T20:00:00.000Z");
        refresh(menu);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lytSinEventos).getVisibility());
    }

    @Test
    public void inspectorReaderScansAsAGuard() throws Exception {
        MenuInspectorActivity menu = open(MenuInspectorActivity.class, login("lector", "lector123"));
        RecyclerView recyclerView = menu.findViewById(R.id.recyclerView);
        waitFor(() -> recyclerView.getChildCount() == 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        recyclerView.getChildAt(0).findViewById(R.id.fbtnCamera).performClick();
        // For a lector the same button opens the guard scanner, and the menu finishes.
        assertEquals(QRGuardActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
