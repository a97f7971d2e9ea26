/*
 * Drives CreateEventActivity under Robolectric. The first test walks the form through its
 * validation errors, a chosen time of 21:05, a cancelled second picker, a denied camera
 * permission, and then a granted one. It checks that the form finishes and that the Event passed
 * to QRGuardActivity has the chosen time, a ten-hour span, the selected age range, place and
 * capacity. The second test uses a refused token and expects an error toast and no started
 * activity.
 */
package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.Event;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class CreateEventActivityTest extends Harness {

    @Test
    public void postsTheEventAndOpensTheScanner() throws Exception {
        login("guardia", "guardia123");
        CreateEventActivity form = Robolectric.setupActivity(CreateEventActivity.class);
        MaterialSpinner ageRange = form.findViewById(R.id.mspAgeRange);
        form.findViewById(R.id.btnInit).performClick();
        // One click on an empty form reports both missing fields at once.
        assertEquals(form.getString(R.string.error_obligatory_field), ((TextInputLayout) form.findViewById(R.id.lytTime)).getError());
        assertEquals(form.getString(R.string.error_obligaroty_selection), ((TextView) ageRange.getSelectedView()).getError());

        form.findViewById(R.id.btnHour).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 21:05 in the picker must fill the field as "21:05".
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", ((EditText) form.findViewById(R.id.etTime)).getText().toString());
        form.findViewById(R.id.btnHour).performClick();
        // Cancelling the second picker must keep 21:05, which the start-time checks below confirm.
        ShadowDialog.getLatestDialog().cancel();
        // Position 3 is the entry whose text is checked against R.string.all_public at the end.
        ageRange.setSelection(3);
        waitFor(() -> ((TextView) ageRange.getSelectedView()).getError() == null);

        form.findViewById(R.id.btnInit).performClick();
        // A denied camera permission shows a toast and starts nothing.
        form.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(form.getString(R.string.mje_permission_camera_lector), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.btnInit).performClick();
        // The form finishes only after the event has been posted.
        waitFor(form::isFinishing);
        Intent scanner = shadowOf(form).getNextStartedActivity();
        assertEquals(QRGuardActivity.class.getName(), scanner.getComponent().getClassName());
        Event event = (Event) scanner.getSerializableExtra("event");
        Calendar start = Calendar.getInstance();
        start.setTime(event.getStartDate());
        assertEquals(21, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, start.get(Calendar.MINUTE));
        // Only the time is chosen, so the date part must be today's.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // 10 × 3600000 = 36000000 ms, so the event must end ten hours after it starts.
        assertEquals(10 * 3600000, event.getEndDate().getTime() - event.getStartDate().getTime());
        assertEquals(form.getString(R.string.all_public), event.getAgeRange());
        assertEquals(1, event.getPlaceId());
        assertEquals(300, event.getCapacitance());
    }

    @Test
    public void showsAnErrorWhenTheServerRefuses() throws Exception {
        login("guardia", "guardia123");
        // A token the server refuses makes the post fail.
        app.setApiInterface("expired");
        ActivityController<CreateEventActivity> controller = Robolectric.buildActivity(CreateEventActivity.class).setup();
        // Accepting the picker with no change still sets a time, so the only failure left is the
        // server's refusal.
        controller.get().findViewById(R.id.btnHour).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Turned after the time is chosen.
        CreateEventActivity form = controller.recreate().get();
        ((MaterialSpinner) form.findViewById(R.id.mspAgeRange)).setSelection(1);
        // The permission is granted so that the click reaches the server instead of the permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.btnInit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(form.getString(R.string.mje_error_conectity), ShadowToast.getTextOfLatestToast());
        // On failure, the scanner must not be opened.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
