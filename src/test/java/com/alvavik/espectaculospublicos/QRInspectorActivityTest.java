/*
 * Drives QRInspectorActivity under Robolectric as the inspector user, after registering DNI
 * 30111222 as entered at event 1 through the API. Scanning that document should show green adult
 * and DNI-check-OK messages, while scanning the unregistered 40111222 should show red minor and
 * check-failed ones. Results clear after three seconds of main-looper time. Scans then fail with
 * an unknown token and with the server stopped, and a malformed payload raises the invalid-QR
 * toast.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.dto.EntryDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class QRInspectorActivityTest extends Harness {

    @Test
    public void checksWhetherTheDocumentEnteredAndShowsTheAge() throws Exception {
        login("inspector", "inspector123");
        EntryDTO entry = new EntryDTO();
        entry.setDni("30111222");
        entry.setEventId(1L);
        // Registering the entry before the activity starts is what makes the first scan's DNI
        // check succeed.
        app.getApiInterface().createEventEntry(entry).execute();
        ActivityController<QRInspectorActivity> controller = Robolectric.buildActivity(QRInspectorActivity.class,
                new Intent(app, QRInspectorActivity.class).putExtra("event", app.getDaoSession().getEventDao().load(1L))).setup();
        QRInspectorActivity qr = controller.get();
        TextView tvAge = qr.findViewById(R.id.tvAge);
        TextView tvDniCheck = qr.findViewById(R.id.tvDniCheck);

        scan(qr, dni("30111222", 18, 0));
        // The check text appears only after the lookup finishes, so the asserts wait for it
        // instead of reading the views at once.
        waitFor(() -> tvDniCheck.length() > 0);
        assertShown(tvAge, qr.getString(R.string.mje_major, 18), R.color.green);
        assertShown(tvDniCheck, qr.getString(R.string.mje_dni_check_ok), R.color.green);
        // Left before the result clears: the camera stays released until the screen resumes.
        controller.pause();
        // Advancing the main looper three seconds lets the delayed clearing of both result views
        // run while the activity is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", tvAge.getText().toString() + tvDniCheck.getText());
        // Reads the scanner's private camera field, where null means pausing released the camera.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(qr, "mCodeScanner"), "camera"));
        controller.resume();

        // An adults-only event and a holder who turns 18 tomorrow.
        scan(qr, dni("40111222", 18, 1));
        waitFor(() -> tvDniCheck.length() > 0);
        assertShown(tvAge, qr.getString(R.string.mje_minor, 17), R.color.red);
        assertShown(tvDniCheck, qr.getString(R.string.mje_dni_check_fail), R.color.red);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        app.setApiInterface("expired");
        scanFails(qr);
        server.stop();
        scanFails(qr);
        scan(qr, "@too@short");
        assertEquals(qr.getString(R.string.mje_error_qr_invalid), ShadowToast.getTextOfLatestToast());
    }
}
