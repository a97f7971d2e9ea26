/*
 * Main menu for guard users. One button asks the server for the current regular event and opens
 * either its detail or the event creation screen; the other opens the list of events by place. The
 * lookup is asynchronous, and the progress bar stays visible until its callback runs. Logout
 * clears the local tables and stored credentials before returning to the login screen.
 */
package com.alvavik.espectaculospublicos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.utils.PathDate;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuGuardActivity extends AppCompatActivity implements View.OnClickListener{
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_guard);
        initViews();
        configVersion();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        Button btnRegular = findViewById(R.id.btnEventRegular);
        Button btnSpecial = findViewById(R.id.btnEventSpecial);
        btnRegular.setOnClickListener(this);
        btnSpecial.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEventRegular:
                checkRegularEvent();
                break;
            case R.id.btnEventSpecial:
                toListEvent();
                break;
        }
    }

    /**
     * Queries regular events from ten hours before now, e.g. at 08:00 the date sent is 22:00 of
     * the previous day. An empty list opens event creation; otherwise only the first event is
     * opened in detail.
     */
    private void checkRegularEvent() {
        progressBar.setVisibility(View.VISIBLE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -10);
        ((App) getApplication())
                .getApiInterface()
                .getRegularEvents(new PathDate(calendar.getTime()))
                .enqueue(new Callback<List<Event>>() {
                    @Override
                    public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                        progressBar.setVisibility(View.GONE);
                        List<Event> events = response.body();
                        // Retrofit leaves body() null on an unsuccessful response, so server
                        // errors show the same connection message as network failures.
                        if (events == null) {
                            Toasty.error(MenuGuardActivity.this, getString(R.string.mje_error_conectity)).show();
                        } else {
                            if (events.size() == 0) {
                                toCreateEvent();
                            } else {
                                toDetailEvent(events.get(0));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Event>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toasty.error(MenuGuardActivity.this, getString(R.string.mje_error_conectity)).show();
                    }
                });
    }

    private void toCreateEvent() {
        startActivity(new Intent(this, CreateEventActivity.class));
    }

    private void toDetailEvent(Event event) {
        Intent intent = new Intent(this, DetailEventActivity.class);
        // Passing the event as an intent extra requires Event to be Serializable or Parcelable.
        intent.putExtra("event", event);
        startActivity(intent);
    }

    private void toListEvent() {
        startActivity(new Intent(this, ListEventsByPlaceActivity.class));
    }

    private void configVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = "V. " + pInfo.versionName;
            TextView lblVersion = findViewById(R.id.tvVersion);
            lblVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public with a View argument, matching an android:onClick binding; confirming deletes the
     * data and returns to login, while declining only dismisses the dialog.
     */
    public void logout(View view) {
        final AlertDialog.Builder builder;
        // Material dialog theme requires Lollipop or later
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog
                    .Builder(MenuGuardActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MenuGuardActivity.this);
        }

        builder.setTitle(R.string.title_logout_dialog)
                .setMessage(R.string.message_logout_dialog)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteData();
                        toLogin();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

        AlertDialog alertDialog = builder.create();
        // Window features have to be requested before show() creates the dialog's content.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Removes the password and token keys that LoginTask writes; USER_ROL is left in place.
     */
    private void deleteData() {
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        daoSession.getUserDao().deleteAll();
        daoSession.getEventDao().deleteAll();
        daoSession.getPlaceDao().deleteAll();
        getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .remove("USER_PASSWORD")
                .remove("AUTHORIZATION_TOKEN")
                .remove("DATE_AUTHORIZATION_TOKEN")
                .apply();
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish() drops the menu so the login screen is the only one left.
        finish();
    }
}
