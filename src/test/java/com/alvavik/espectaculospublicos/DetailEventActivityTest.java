package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.dto.EntryDTO;
import com.alvavik.espectaculospublicos.model.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DetailEventActivityTest extends Harness {

    private static String text(DetailEventActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Asks Robolectric's shadow which resource the circle's drawable was created from, so the
     * tests can tell which colored circle the activity picked.
     */
    private static int circle(DetailEventActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.imgCircle)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheEventAndFetchesEntriesOnEveryResume() throws Exception {
        login("guardia", "guardia123");
        Event event = app.getDaoSession().getEventDao().load(3L);
        EntryDTO entry = new EntryDTO();
        entry.setDni("30111222");
        entry.setEventId(3L);
        // Registers one entry on the server for event 3 before the screen opens, so the total the
        // activity shows should read 1.
        app.getApiInterface().createEventEntry(entry).execute();

        ActivityController<DetailEventActivity> controller = Robolectric.buildActivity(DetailEventActivity.class,
                new Intent(app, DetailEventActivity.class).putExtra("event", event)).setup();
        DetailEventActivity detail = controller.get();
        assertEquals("Orquesta sinfónica", text(detail, R.id.tvNamePlace));
        assertEquals("Concierto de fin de año", text(detail, R.id.tvDescription));
        // The start is split into a date field and a time field; joined with a space they must
        // equal one dd-MM-yyyy HH:mm string.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(event.getStartDate()),
                text(detail, R.id.tvDate) + " " + text(detail, R.id.tvTime));
        assertEquals("300", text(detail, R.id.tvCapacitance));
        assertEquals(R.drawable.circle_detail_event, circle(detail));
        // A scheduled event that has not begun can't be started yet.
        assertFalse(detail.findViewById(R.id.btnInit).isEnabled());
        View tvTotal = detail.findViewById(R.id.tvTotal);
        // The test takes tvTotal turning visible as the sign that the server's answer has been
        // shown.
        waitFor(() -> tvTotal.getVisibility() == View.VISIBLE);
        assertEquals("1", text(detail, R.id.tvTotal));

        // With the server stopped, the next resume cannot reach it, yet the total must still read
        // 1 afterwards.
        server.stop();
        controller.pause().resume();
        waitFor(() -> tvTotal.getVisibility() == View.VISIBLE);
        assertEquals("1", text(detail, R.id.tvTotal));
    }

    @Test
    public void fullEventShowsRedAndStartAsksForTheCamera() throws Exception {
        login("guardia", "guardia123");
        // The event comes from the server: it is at the guard's place and began an hour ago, so
        // the start button can be used.
        Event event = startedEvent();
        // Entries equal to capacity is the full case that the red circle stands for.
        event.setEntries(event.getCapacitance());
        DetailEventActivity detail = open(DetailEventActivity.class, new Intent(app, DetailEventActivity.class).putExtra("event", event));
        assertEquals(R.drawable.circle_detail_event_red, circle(detail));
        // The server-created event carries no description, and the view is then hidden rather than
        // left empty.
        assertEquals(View.GONE, detail.findViewById(R.id.tvDescription).getVisibility());

        detail.findViewById(R.id.btnInit).performClick();
        // Robolectric holds the camera permission as not granted, so the click requests it instead
        // of opening the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request as the system would, first with a denial, which only raises the
        // camera toast.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(detail.getString(R.string.mje_permission_camera_lector), ShadowToast.getTextOfLatestToast());

        // A grant then opens the guard scanner for the same event and closes the detail screen.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(detail).getNextStartedActivity();
        assertEquals(QRGuardActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(event.getId(), ((Event) scanner.getSerializableExtra("event")).getId());
        assertTrue(detail.isFinishing());
    }
}
