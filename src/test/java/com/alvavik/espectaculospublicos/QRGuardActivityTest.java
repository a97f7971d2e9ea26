/*
 * Scans built card frames in QRGuardActivity for sample events. For a guard, the first scan of a
 * card registers the entry and shows the age in green, and a repeat is rejected in red. An expired
 * token or a stopped server gives the connection toast, and text that is no card gives the
 * invalid-code toast. Ages are checked against the event's age range to the day. For a lector, a
 * card shows first as not registered and then as accepted. The back button returns to the screen
 * each role came from.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.Event;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class QRGuardActivityTest extends Harness {

    private QRGuardActivity scanner(Event event) {
        return open(QRGuardActivity.class, new Intent(app, QRGuardActivity.class).putExtra("event", event));
    }

    /**
     * Advances the main looper's clock 3 seconds, past the pause after a result, so the age text
     * is cleared and the next frame is read.
     */
    private static void resumeScanning() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void guardRegistersEntriesOnce() throws Exception {
        login("guardia", "guardia123");
        // Event 2 admits minors only, as the rejection at eighteen in the next test shows.
        Event minorsOnly = app.getDaoSession().getEventDao().load(2L);
        QRGuardActivity qr = scanner(minorsOnly);
        TextView tvAge = qr.findViewById(R.id.tvAge);

        scan(qr, dni("40111222", 12, 0));
        waitFor(() -> tvAge.length() > 0);
        assertShown(tvAge, qr.getString(R.string.mje_ok_entry_guard, 12), R.color.green);
        // The local copy of the event also counts the new entry.
        assertEquals(1, app.getDaoSession().getEventDao().load(2L).getEntries());
        resumeScanning();
        assertEquals("", tvAge.getText().toString());

        scan(qr, dni("40111222", 12, 0));
        waitFor(() -> tvAge.length() > 0);
        assertShown(tvAge, qr.getString(R.string.mje_reject_entry_repeat_doc), R.color.red);
        resumeScanning();

        // With the "expired" client the scan's call fails and shows the connection toast, as it
        // does after the server stops on the next step.
        app.setApiInterface("expired");
        scanFails(qr);
        server.stop();
        scanFails(qr);

        scan(qr, "not an identity card");
        // The toast is checked right after the scan, without waiting.
        assertEquals(qr.getString(R.string.mje_error_qr_invalid), ShadowToast.getTextOfLatestToast());

        // Back leads to the event's detail screen.
        qr.onBackPressed();
        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(DetailEventActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rejectsAgesOutsideTheEventRangeAroundTheBirthday() throws Exception {
        login("guardia", "guardia123");
        Event event = app.getDaoSession().getEventDao().load(2L);
        QRGuardActivity qr = scanner(event);
        TextView tvAge = qr.findViewById(R.id.tvAge);
        // Eighteen today: no longer a minor.
        scan(qr, dni("30111222", 18, 0));
        // Age rejections are checked without waiting.
        assertShown(tvAge, qr.getString(R.string.mje_reject_entry_major, 18), R.color.red);

        // Setting the range to the "major" string and reopening the scanner makes the same event
        // admit adults only.
        event.setAgeRange(qr.getString(R.string.major));
        qr = scanner(event);
        tvAge = qr.findViewById(R.id.tvAge);
        // Eighteen tomorrow: still a minor.
        scan(qr, dni("30111333", 18, 1));
        // A birth date eighteen years ago minus one day still counts as 17.
        assertShown(tvAge, qr.getString(R.string.mje_reject_entry_minor, 17), R.color.red);
        // Neither rejection registered an entry on the server.
        assertEquals(0, (int) app.getApiInterface().getEventEntries(2L).execute().body());
    }

    @Test
    public void inspectorReaderSeesEntriesTheOtherWayRound() throws Exception {
        login("lector", "lector123");
        QRGuardActivity qr = scanner(app.getDaoSession().getEventDao().load(1L));
        TextView tvAge = qr.findViewById(R.id.tvAge);

        scan(qr, dni("20111222", 30, 0));
        waitFor(() -> tvAge.length() > 0);
        // The first scan of the card shows it as not registered, in red, with the holder's age.
        assertShown(tvAge, qr.getString(R.string.mje_entry_not_registered, 30), R.color.red);
        resumeScanning();
        scan(qr, dni("20111222", 30, 0));
        waitFor(() -> tvAge.length() > 0);
        // The second scan of the same card shows the inspector's confirmation in green.
        assertShown(tvAge, qr.getString(R.string.mje_ok_entry_inspector), R.color.green);

        qr.onBackPressed();
        // Back from this scanner leads to the inspector menu instead of the detail screen.
        assertEquals(MenuInspectorActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
    }
}
