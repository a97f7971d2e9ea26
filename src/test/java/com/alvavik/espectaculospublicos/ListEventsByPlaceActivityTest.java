/*
 * Checks the list of a guard's events at the place. It clears the local events and the server's
 * events, and the list then shows its empty layout. It restores the server's events and swipes to
 * refresh, which gives the success toast and two cards with event 3 first. Clicking a card opens
 * DetailEventActivity for that event.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.Event;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ListEventsByPlaceActivityTest extends Harness {

    @Test
    public void listsScheduledEventsFromTheServerEarliestFirst() throws Exception {
        login("guardia", "guardia123");
        app.getDaoSession().getEventDao().deleteAll();
        // Keeps a copy of the server's events before emptying them, so the same data can be put
        // back for the refresh below.
        JsonArray events = server.events().deepCopy();
        // Removes the items one by one until the server's JSON array is empty, so the first load
        // finds no events.
        while (server.events().size() > 0) {
            server.events().remove(0);
        }
        ListEventsByPlaceActivity list = Robolectric.setupActivity(ListEventsByPlaceActivity.class);
        View progressBar = list.findViewById(R.id.progressBar);
        // The progress bar hiding marks the end of the first load, after which the empty layout
        // must show.
        waitFor(() -> progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.lytSinEventos).getVisibility());

        server.events().addAll(events);
        SwipeRefreshLayout swipeRefresh = list.findViewById(R.id.lytSwipeRefresh);
        swipe(swipeRefresh);
        // The spinner stopping marks the end of the refresh, after which the success toast has
        // been shown.
        waitFor(() -> !swipeRefresh.isRefreshing());
        assertEquals(list.getString(R.string.mje_success_events_update), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.lytSinEventos).getVisibility());

        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        // Waits for the RecyclerView to lay out both cards before reading them.
        waitFor(() -> recyclerView.getChildCount() == 2);
        Event first = app.getDaoSession().getEventDao().load(3L);
        View card = recyclerView.getChildAt(0);
        assertEquals(first.getName(), ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        // The date is written in Spanish as the weekday and full date, with the first letter
        // upper-cased.
        String date = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("es", "ES")).format(first.getStartDate());
        assertEquals(Character.toUpperCase(date.charAt(0)) + date.substring(1), ((TextView) card.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Títeres para chicos", ((TextView) recyclerView.getChildAt(1).findViewById(R.id.tvName)).getText().toString());

        // A click on the card's main layout starts the detail screen, and the event passed to it
        // is the one with id 3.
        card.findViewById(R.id.lytMain).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailEventActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3L, (long) ((Event) detail.getSerializableExtra("event")).getId());
    }
}
