/*
 * Checks scanned identity documents against an event without registering entries. Each PDF417
 * decode beeps and is parsed by QRDniParser into an EntryDTO holding only the document id and
 * birth date. That id is sent with the event id to the server's checkEntry call. A successful
 * reply shows the computed age in tvAge, colored by the event's age range, and the Boolean answer
 * in tvDniCheck; any error shows a toast. Every path ends in reset, which clears both texts and
 * restarts the preview after two or three seconds.
 */
package com.alvavik.espectaculospublicos;

import android.arch.lifecycle.Lifecycle;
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

public class QRInspectorActivity extends AppCompatActivity {

    private MediaPlayer mp;
    /**
     * Read from the "event" extra; only its id and age range are used here.
     */
    private Event mEvent;
    private TextView tvAge;
    /**
     * Shows the server's yes or no answer for the scanned document.
     */
    private TextView tvDniCheck;
    private CodeScanner mCodeScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrinspector);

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
        tvDniCheck = findViewById(R.id.tvDniCheck);
    }

    private void initObjects() {
        mEvent = (Event) getIntent().getSerializableExtra("event");
        mp = MediaPlayer.create(this, R.raw.beep);
    }

    private void configCodeScanner() {
        CodeScannerView scannerView = findViewById(R.id.scannerView);
        List<BarcodeFormat> formats = new ArrayList<>();
        // Only PDF_417 codes are decoded.
        formats.add(BarcodeFormat.PDF_417);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setFormats(formats);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mp.start();
                        EntryDTO entryDTO = createEntry(result.getText());
                        if (entryDTO != null) {
                            // Views may only be touched on the UI thread, so the whole handling of
                            // a decode is posted there.
                            checkEntry(entryDTO);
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
     * Null when parsing fails. Only the id and birth date are copied, since checkEntry needs just
     * the id and the locally shown age needs the birth date.
     */
    private EntryDTO createEntry(String dataBarcode) {

        InfoDNI dni = new QRDniParser(dataBarcode).parse();
        EntryDTO entryDTO = null;
        if (dni != null) {
            entryDTO = new EntryDTO();
            entryDTO.setDni(dni.getId());
            entryDTO.setBirthDate(dni.getBirthDate());
        }
        return entryDTO;
    }

    private void checkEntry(final EntryDTO entryDTO) {
        // The age is not checked before this call; it is computed and shown only once the server
        // replies successfully.
        Call<Boolean> call = ((App) getApplication()).getApiInterface().checkEntry(mEvent.getId(), entryDTO.getDni());
        call.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.isSuccessful()) {
                    showAge(calculateAge(entryDTO.getBirthDate()));
                    Boolean res = response.body();
                    // A null body leaves tvDniCheck empty while the age is still shown.
                    if (res != null) {
                        showMjeIsRegister(res);
                    }
                    reset(3000);
                } else {
                    // An error status and a network failure get the same toast and a two-second
                    // pause.
                    Toasty.error(getApplicationContext(), getString(R.string.mje_error_conectity)).show();
                    reset(2000);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Toasty.error(getApplicationContext(), getString(R.string.mje_error_conectity)).show();
                reset(2000);
            }
        });
    }

    /**
     * The color shows whether the age fits the event. It is red when an R.string.major range meets
     * an age under 18, or an R.string.minor range meets 18 or more, and green otherwise, including
     * any other range. The text picks mje_major or mje_minor by age alone. Example: age 17 at an
     * R.string.major event gives red text with mje_minor.
     */
    private void showAge(int age) {
        if (mEvent.getAgeRange().equals(getString(R.string.major)) && age < 18
                || mEvent.getAgeRange().equals(getString(R.string.minor)) && age >= 18) {
            tvAge.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvAge.setTextColor(ContextCompat.getColor(this, R.color.green));
        }
        int mjeStatus = R.string.mje_minor;
        if (age >= 18) {
            mjeStatus = R.string.mje_major;
        }
        tvAge.setText(getString(mjeStatus, age));
    }

    /**
     * Year difference minus one if the birthday has not come yet this year. Example: someone born
     * in November and checked in March 20 years later gives a diff of 20; March comes before
     * November, so the result is 19.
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

    private void showMjeIsRegister(boolean isRegister) {
        if (isRegister) {
            tvDniCheck.setText(R.string.mje_dni_check_ok);
            tvDniCheck.setTextColor(ContextCompat.getColor(this, R.color.green));
        } else {
            tvDniCheck.setText(R.string.mje_dni_check_fail);
            tvDniCheck.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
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
                tvDniCheck.setText("");
                // A paused screen has released the camera; onResume starts the preview again.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mCodeScanner.startPreview();
                }
            }
        }, time);
    }

    /**
     * Releases the beep player, then returns to the previous screen.
     */
    @Override
    public void onBackPressed() {
        mp.release();
        super.onBackPressed();
    }
}
