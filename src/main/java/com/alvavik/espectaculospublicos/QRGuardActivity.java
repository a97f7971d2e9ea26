/*
 * Turns each scanned PDF417 barcode into an entry for the event passed in the "event" extra, and
 * decides on screen whether the holder may enter. A decode is handled on the UI thread. It beeps,
 * parses the barcode with QRDniParser into an EntryDTO, computes the age from the birth date and
 * checks it against the event's age range. It then posts the entry to the server and, on a numeric
 * reply, stores that number as the event's entry count in the local database. Results are shown in
 * tvAge, and every path of a scan ends in reset, which clears the text and restarts the camera
 * preview after two or three seconds.
 */
package com.alvavik.espectaculospublicos;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.alvavik.espectaculospublicos.dto.EntryDTO;
import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.model.InfoDNI;
import com.alvavik.espectaculospublicos.utils.QRDniParser;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QRGuardActivity extends AppCompatActivity {

    /**
     * Beep played on each decode; created in initObjects and released when the screen is left.
     */
    private MediaPlayer mp;
    private Event mEvent;
    private TextView tvAge;
    private CodeScanner mCodeScanner;
    private DaoSession daoSession;
    /**
     * Holds the "USER_ROL" value that decides which text and color mean accepted or rejected, and
     * where back navigation goes.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrguard);

        initViews();
        configToolbar();
        initObjects();
        configCodeScanner();
    }

    private void configToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    protected void onDestroy() {
        mp.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }

    private void initViews() {
        tvAge = findViewById(R.id.tvAge);
    }

    private void initObjects() {
        // The event arrives serialized in the intent; each built entry takes its id and place id
        // from it.
        mEvent = (Event) getIntent().getSerializableExtra("event");
        daoSession = ((App) getApplication()).getDaoSession();
        mp = MediaPlayer.create(this, R.raw.beep);
        preferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
    }

    private void configCodeScanner() {
        CodeScannerView scannerView = findViewById(R.id.scannerView);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.PDF_417);
        // Only PDF_417 is set as a format, so other barcode types are not decoded.
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setFormats(formats);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Views may only be touched on the UI thread, so the whole handling of a decode is
                // posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mp.start();
                        EntryDTO entryDTO = createEntry(result.getText());
                        if (entryDTO != null) {
                            int age = calculateAge(entryDTO.getBirthDate());
                            // An age outside the event's range stops here; checkValidAge has
                            // already shown the message and scheduled the reset.
                            if (checkValidAge(age)) {
                                sendEntry(entryDTO, age);
                            }
                        } else {
                            Toasty.error(getApplicationContext(), getString(R.string.mje_error_qr_invalid)).show();
                            reset(2000);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the parser yields no document data, which the caller reports as an invalid
     * code.
     */
    private EntryDTO createEntry(String dataBarcode) {

        InfoDNI dni = new QRDniParser(dataBarcode).parse();
        EntryDTO entryDTO = null;
        if (dni != null) {
            entryDTO = new EntryDTO();
            entryDTO.setDni(dni.getId());
            entryDTO.setLastName(dni.getLastName());
            entryDTO.setFirstName(dni.getFirstName());
            entryDTO.setBirthDate(dni.getBirthDate());
            entryDTO.setGender(dni.getGender());
            // Entry time is the device clock at the moment of the scan.
            entryDTO.setEntryDate(Calendar.getInstance().getTime());
            // Set fields needed to server.
            entryDTO.setEventId(mEvent.getId());
            entryDTO.setPlaceId(mEvent.getPlaceId());
        }
        return entryDTO;
    }

    /**
     * Whole years between birthDate and now: the year difference, minus one if this year's
     * birthday has not come yet. Example: someone born on the 15th of a month and scanned on the
     * 10th of the same month 18 years later gives a diff of 18; the months match and 10 < 15, so
     * the result is 17.
     */
    private int calculateAge(Date birthDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int diff = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
                || today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)) {
            diff--;
        }
        return diff;
    }

    private boolean checkValidAge(int age) {

        // Red is set before the checks so both rejection messages show in it; an accepted age is
        // recolored later by the showInfo methods.
        tvAge.setTextColor(ContextCompat.getColor(this, R.color.red));

        // Reject entry: adults-only event
        if (mEvent.getAgeRange().equals(getString(R.string.major)) && age < 18) {
            tvAge.setText(getString(R.string.mje_reject_entry_minor, age));
            reset(3000);
            return false;
        }
        // Reject entry: minors-only event
        else if (mEvent.getAgeRange().equals(getString(R.string.minor)) && age >= 18) {
            tvAge.setText(getString(R.string.mje_reject_entry_major, age));
            reset(3000);
            return false;
        }

        return true;
    }

    private void sendEntry(final EntryDTO entry, final int age) {
        // Asynchronous call; Retrofit delivers the callbacks on the main thread, so they can
        // update views directly.
        Call<Integer> call = ((App) getApplication()).getApiInterface().createEventEntry(entry);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    Integer res = response.body();
                    // Null or -1 from the server means the entry was not accepted; any other value
                    // is taken as the event's new entry count.
                    if (res == null || res == -1) {
                        showInfoEntryRejected();
                    } else {
                        showInfoEntryRegistered(age);
                        updateEventEntries(response.body());
                    }
                    reset(3000);
                } else {
                    // An HTTP error status and a network failure get the same message and a
                    // shorter two-second pause.
                    Toasty.error(getApplicationContext(), getString(R.string.mje_error_conectity)).show();
                    reset(2000);
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Toasty.error(getApplicationContext(), getString(R.string.mje_error_conectity)).show();
                reset(2000);
            }
        });
    }

    private void updateEventEntries(Integer entries) {
        mEvent.setEntries(entries);
        // Persists the new count through the shared DaoSession so the stored event row holds it.
        daoSession.update(mEvent);
    }

    /**
     * For ROLE_LECTOR a registered entry is shown in green as accepted; for any other role the
     * same reply is shown in red with the not-registered text.
     */
    private void showInfoEntryRegistered(int age) {
        if (preferences.getString("USER_ROL", "").equals("ROLE_LECTOR")) {
            tvAge.setTextColor(ContextCompat.getColor(this, R.color.green));
            tvAge.setText(getString(R.string.mje_ok_entry_guard, age));
        } else {
            tvAge.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvAge.setText(getString(R.string.mje_entry_not_registered, age));
        }
    }

    /**
     * Inverse of showInfoEntryRegistered: a rejected entry is red for ROLE_LECTOR and green for
     * any other role.
     */
    private void showInfoEntryRejected() {
        if (preferences.getString("USER_ROL", "").equals("ROLE_LECTOR")) {
            tvAge.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvAge.setText(R.string.mje_reject_entry_repeat_doc);
        } else {
            tvAge.setTextColor(ContextCompat.getColor(this, R.color.green));
            tvAge.setText(R.string.mje_ok_entry_inspector);
        }
    }

    private void toDetailEvent() {
        Intent intent = new Intent(this, DetailEventActivity.class);
        intent.putExtra("event", mEvent);
        startActivity(intent);
    }

    private void toMenu() {
        startActivity(new Intent(this, MenuInspectorActivity.class));
    }

    /**
     * The Handler binds to the calling thread's looper; reset is only called from UI-thread code,
     * so the runnable runs on the main thread.
     */
    private void reset(int time) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvAge.setText("");
                // A paused screen has released the camera; onResume starts the preview again.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mCodeScanner.startPreview();
                }
            }
        }, time);
    }

    /**
     * Finishes this screen, then opens the event detail for ROLE_LECTOR or the inspector menu for
     * any other role.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mp.release();
        if (preferences.getString("USER_ROL", "").equals("ROLE_LECTOR")) {
            toDetailEvent();
        } else {
            toMenu();
        }
    }
}
