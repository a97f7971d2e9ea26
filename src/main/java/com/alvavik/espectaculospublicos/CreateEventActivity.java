/*
 * Screen where the user picks a start time and an age range, creates an event at the locally
 * stored place, and then moves to the QR scanning screen for it. The start button first validates
 * the form, then checks the camera permission, and only then posts the event. When the permission
 * has to be requested, the grant result posts the event instead. The chosen time lives in
 * mCalendar, which is saved and restored when the activity is recreated and supplies both the
 * start date and the computed end date.
 */
package com.alvavik.espectaculospublicos;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvavik.espectaculospublicos.dto.EventDTO;
import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.model.Place;

import es.dmoral.toasty.Toasty;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateEventActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etTime;

    private TextInputLayout lytTime;

    private MaterialSpinner mspAgeRange;

    /**
     * Holds the picked start time. It is null until the first pick, unless it is restored from
     * saved state.
     */
    private Calendar mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        // The restored time field needs the time it shows, which only mCalendar holds.
        if (savedInstanceState != null) {
            mCalendar = (Calendar) savedInstanceState.getSerializable("calendar");
        }
        configToolbar();
        initViews();
        initSpinners();
    }

    private void configToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no time has been picked yet, and onCreate reads that back as null.
        outState.putSerializable("calendar", mCalendar);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Init widget views of activity
     */
    private void initViews() {
        lytTime = findViewById(R.id.lytTime);
        etTime = findViewById(R.id.etTime);
        mspAgeRange = findViewById(R.id.mspAgeRange);
        // Any change to the time text clears the required-field error that checkFields may have
        // set.
        etTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                lytTime.setErrorEnabled(false);
                lytTime.setError(null);
            }
        });
        Button btnHour = findViewById(R.id.btnHour);
        Button btnInit = findViewById(R.id.btnInit);
        btnHour.setOnClickListener(this);
        btnInit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHour:
                selectHour();
                break;
            case R.id.btnInit:
                initControl();
                break;
        }
    }

    private void initSpinners() {
        final String[] ageRanges = getResources().getStringArray(R.array.age_ranges);
        ArrayAdapter<String> ageRangeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, ageRanges);
        ageRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mspAgeRange.setAdapter(ageRangeAdapter);
        // Starts at position 0, which checkFields treats as no choice made. saveEvent sends
        // position 3 as the all_public string instead of the entry text.
        mspAgeRange.setSelection(0);
        mspAgeRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The child at index 0 is the view showing the current selection, recoloured
                // once a choice is made. A restored screen selects before that child exists.
                if (i > -1 && adapterView.getChildAt(0) != null) {
                    TextView tvAgeRange = (TextView) adapterView.getChildAt(0);
                    tvAgeRange.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                }
                // Any selection, including position 0, clears the error set by checkFields.
                mspAgeRange.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void selectHour() {
        // mCalendar is created on the first pick and kept, so a cancelled dialog leaves the time
        // shown. It keeps that day's date, and only the hour and minute change.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        // The dialog opens at mCalendar's current hour and minute. The false argument asks for a
        // 12-hour display, but the text written to the field uses the 24-hour hourOfDay.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                mCalendar.set(Calendar.SECOND, 0);
                // Only the minute is zero-padded: hour 9 and minute 5 give 9:05, and hour 21 and
                // minute 30 give 21:30.
                String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
                String date = hourOfDay + ":" + minuteText;
                etTime.setText(date);
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    /**
     * Start control flow
     */
    private void initControl() {
        // The fields are checked before the permission, so an incomplete form shows its errors and
        // never triggers the permission prompt.
        if (checkFields() && checkPermissionCamera()) {
            saveEvent();
        }
    }

    private boolean checkPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns false while the prompt is open. The answer arrives in
            // onRequestPermissionsResult, which posts the event itself. Below Android M,
            // permissions are granted at install, so this branch is skipped.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches the single permission requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveEvent();
        } else {
            Toasty.warning(this, getString(R.string.mje_permission_camera_lector)).show();
        }
    }

    //region Enviar evento temporal

    /**
     * Check that all required fields are entered
     */
    private boolean checkFields() {
        boolean formIsCorrect = true;
        // Text made only of whitespace counts as empty.
        if (etTime.getText().toString().trim().isEmpty()) {
            lytTime.setError(getString(R.string.error_obligatory_field));
            lytTime.setErrorEnabled(true);
            formIsCorrect = false;
        }
        if (mspAgeRange.getSelectedItemPosition() == 0) {
            mspAgeRange.setError(R.string.error_obligaroty_selection);
            formIsCorrect = false;
        }
        return formIsCorrect;
    }

    /**
     * Save control and start the reading of the qr code
     */
    private void saveEvent() {
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        EventDTO eventDTO = new EventDTO();
        // The start keeps the date of the day the time was first picked, with the seconds set to
        // zero by onTimeSet.
        eventDTO.setStartDate(mCalendar.getTime());
        eventDTO.setEndDate(calculateEndDate());
        eventDTO.setAgeRange(mspAgeRange.getSelectedItemPosition() == 3 ? getString(R.string.all_public) : (String) mspAgeRange.getSelectedItem());
        // unique() expects exactly one stored place. Its id and municipality tell the server where
        // the event is created.
        Place place = daoSession.getPlaceDao().queryBuilder().unique();
        eventDTO.setPlaceId(place.getId());
        eventDTO.setMunicipalityId(place.getMunicipalityId());
        // Post EventDTO
        ((App) getApplication()).getApiInterface().createEvent(eventDTO).enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // On success, the event returned by the server, not the local DTO, is handed to
                // the scanning screen.
                if (response.isSuccessful()) {
                    toControl(response.body());
                } else {
                    // An error status and a network failure show the same connection message and
                    // leave the user on the form.
                    Toasty.error(CreateEventActivity.this, getString(R.string.mje_error_conectity)).show();
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                Toasty.error(CreateEventActivity.this, getString(R.string.mje_error_conectity)).show();
            }
        });
    }

    //endregion

    private Date calculateEndDate() {
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(mCalendar.getTime());
        // Adds a fixed ten hours, crossing midnight when needed: a start at 21:30 ends at 07:30
        // the next day.
        endCalendar.add(Calendar.HOUR,10);
        return endCalendar.getTime();
    }

    private void toControl(Event event) {
        Intent controlIntent = new Intent(this, QRGuardActivity.class);
        controlIntent.putExtra("event", event);
        startActivity(controlIntent);
        // finish removes the form, so going back from scanning does not return to it.
        finish();
    }

}
