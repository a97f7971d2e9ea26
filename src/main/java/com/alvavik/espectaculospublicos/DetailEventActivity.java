/*
 * Shows one event passed in the intent under the key event and opens the QR scanning screen once
 * the camera permission is held. Each time the screen comes to the front, it refreshes the event's
 * entry count from the server. onCreate binds the views before configEvent fills them. configEvent
 * stores the event in the static mEvent, which the count request, the display and the hand-off to
 * scanning all read. Starting control is blocked for a scheduled-type event whose start is still
 * in the future.
 */
package com.alvavik.espectaculospublicos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.utils.Constant;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailEventActivity extends AppCompatActivity {

    private TextView tvNamePlace;

    private TextView tvDescription;

    private TextView tvDate;

    private TextView tvTime;

    private TextView tvTotal;

    private TextView tvCapacitance;

    private ImageView imgCircle;

    private ProgressBar progressBar;

    private Button btnInit;

    /**
     * Static, so it outlives this activity and is shared by any instance. configEvent overwrites
     * it on each create.
     */
    private static Event mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_event);
        // The views have to be bound before configEvent writes to them.
        initViews();
        configEvent();
        configActionBar();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the count is refreshed after coming back from
        // another screen as well as on first display.
        getEventEntries();
    }

    private void configActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Init widget views of activity
     */
    private void initViews() {
        tvNamePlace = findViewById(R.id.tvNamePlace);
        tvDescription = findViewById(R.id.tvDescription);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        tvTotal = findViewById(R.id.tvTotal);
        tvCapacitance = findViewById(R.id.tvCapacitance);
        imgCircle = findViewById(R.id.imgCircle);
        progressBar = findViewById(R.id.progressBar);
        btnInit = findViewById(R.id.btnInit);
        btnInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermissionCamera()) {
                    toControl();
                }
            }
        });
    }

    /**
     * Assign object to fill information
     */
    private void configEvent() {
        mEvent = (Event) getIntent().getSerializableExtra("event");
        tvNamePlace.setText(mEvent.getName());
        // Both the date and the time come from the start date, formatted with the device's default
        // locale.
        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(mEvent.getStartDate()));
        tvTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(mEvent.getStartDate()));
        tvCapacitance.setText(String.valueOf(mEvent.getCapacitance()));
        // Judged once, from the count carried in the intent. With a capacitance of 100, a count of
        // 100 or more shows the red circle. Later refreshes update only the total text.
        if (mEvent.getCapacitance() <= mEvent.getEntries()) {
            imgCircle.setImageResource(R.drawable.circle_detail_event_red);
        }
        // The description view keeps its layout visibility unless there is non-empty text to show.
        if (mEvent.getDescription() != null && !mEvent.getDescription().isEmpty()) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(mEvent.getDescription());
        }
        // A scheduled-type event cannot be started before its start time. Other types, or a
        // scheduled event that has already begun, keep the button enabled.
        if (mEvent.getStartDate().after(Calendar.getInstance().getTime()) && mEvent.getTypeId() == Constant.TIPO_EVENTO_PROGRAMADO) {
            btnInit.setEnabled(false);
        }
    }

    //region Flow to scanner

    /**
     * Start control flow
     */
    public void toControl() {
        Intent controlIntent = new Intent(this, QRGuardActivity.class);
        controlIntent.putExtra("event", mEvent);
        startActivity(controlIntent);
        // finish closes the detail screen, so going back from scanning skips it.
        finish();
    }

    private boolean checkPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns false while the prompt is open. A grant that reaches
            // onRequestPermissionsResult opens scanning from there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toControl();
        } else {
            Toasty.warning(this, getString(R.string.mje_permission_camera_lector)).show();
        }
    }

    //endregion

    //region Update event entries

    /**
     * Retrieve the total entries of the event from the server
     */
    private void getEventEntries() {
        // While loading, both numbers are hidden and the spinner is shown. Each callback hides the
        // spinner and shows the numbers again.
        progressBar.setVisibility(View.VISIBLE);
        tvTotal.setVisibility(View.INVISIBLE);
        tvCapacitance.setVisibility(View.INVISIBLE);
        ((App) getApplication()).getApiInterface().getEventEntries(mEvent.getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Integer entries = response.body();
                    // A successful reply with no body keeps the previous count.
                    if (entries != null) {
                        mEvent.setEntries(entries);
                    }
                }
                // An error status, like a network failure, shows the last known entries count.
                showEventEntries();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showEventEntries();
            }
        });
    }

    private void showEventEntries() {
        tvTotal.setText(String.valueOf(mEvent.getEntries()));
        tvTotal.setVisibility(View.VISIBLE);
        tvCapacitance.setVisibility(View.VISIBLE);

    }

    //endregion

}
