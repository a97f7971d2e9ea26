/*
 * Main menu for inspectors. It first lists the events running now from the local database, then
 * fetches scheduled events from the server, stores them and redraws the list. Pull-to-refresh runs
 * the same fetch and reports the outcome with toasts, while the first load shows the progress bar
 * and stays silent. Camera permission results are handed back to the list adapter to open its QR
 * camera. Logout clears the local tables and stored credentials and returns to login.
 */
package com.alvavik.espectaculospublicos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.adapter.EventByCityAdapter;
import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.model.EventDao;
import com.alvavik.espectaculospublicos.utils.PathDate;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuInspectorActivity extends AppCompatActivity {
    private DaoSession daoSession;
    private SwipeRefreshLayout lytSwipeRefresh;
    private LinearLayout lytSinEventos;
    private ProgressBar progressBar;
    /**
     * Created once in loadList and later fed new items by updateList, so it must exist before any
     * server response arrives.
     */
    private EventByCityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_inspector);
        daoSession = ((App) getApplication()).getDaoSession();
        initViews();
        configVersion();

        loadList(); // for show events while query
        // Must follow loadList, because the callback's updateList uses the adapter that loadList
        // creates.
        checkScheduledEvents();
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        lytSinEventos = findViewById(R.id.lytSinEventos);
        lytSwipeRefresh = findViewById(R.id.lytSwipeRefresh);
        lytSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkScheduledEvents();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Selects events whose start is at or before now and whose end is at or after now, earliest
     * start first; e.g. at 12:00 an event running 10:00 to 14:00 is listed and one starting at
     * 13:00 is not. The empty-state layout is only shown here, never hidden; updateList handles
     * both cases.
     */
    private void loadList() {
        Date currentDate = new Date();
        List<Event> events = daoSession.getEventDao().queryBuilder()
                .where(EventDao.Properties.EndDate.ge(currentDate), EventDao.Properties.StartDate.le(currentDate))
                .orderAsc(EventDao.Properties.StartDate).list();

        adapter = new EventByCityAdapter(this, events);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        if(!events.isEmpty()) {
            adapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        } else {
            lytSinEventos.setVisibility(View.VISIBLE);
        }
    }

    private void checkScheduledEvents() {
        // A pull-to-refresh already shows its own spinner, so the progress bar appears only for
        // the initial load.
        if (!lytSwipeRefresh.isRefreshing())
            progressBar.setVisibility(View.VISIBLE);

        ((App) getApplication())
                .getApiInterface()
                .getScheduledEvents(new PathDate(Calendar.getInstance().getTime()),null)
                .enqueue(new Callback<List<Event>>() {
                    @Override
                    public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                        progressBar.setVisibility(View.GONE);
                        // cancel swipe
                        if (lytSwipeRefresh.isRefreshing()) {
                            lytSwipeRefresh.setRefreshing(false);
                            // Toasts appear only for a refresh the user started.
                            if (response.isSuccessful()) {
                                Toasty.success(getApplicationContext(), getString(R.string.mje_success_events_update)).show();
                            } else {
                                Toasty.error(getApplicationContext(), getString(R.string.mje_error_events_update)).show();
                            }
                        }
                        // A null body, as on an error response, leaves the stored events and the
                        // list unchanged. Events are only inserted or replaced, never deleted, so
                        // stored rows the server no longer returns stay listed while their dates
                        // cover now.
                        List<Event> events = response.body();
                        if (events != null) {
                            saveEvents(events);
                            updateList();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Event>> call, Throwable t) {
                        // As with a null body, nothing is changed; only a user-started refresh
                        // gets an error toast.
                        progressBar.setVisibility(View.GONE);
                        // cancel swipe
                        if (lytSwipeRefresh.isRefreshing()) {
                            lytSwipeRefresh.setRefreshing(false);
                            Toasty.error(getApplicationContext(), getString(R.string.mje_error_events_update)).show();
                        }
                    }
                });
    }

    private void saveEvents(List<Event> events) {
        for (Event event : events) {
            daoSession.insertOrReplace(event);
        }
    }

    /**
     * Reruns the same running-now query as loadList over the stored rows and toggles the
     * empty-state layout both ways.
     */
    private void updateList() {
        Date currentDate = new Date();
        List<Event> events = daoSession.getEventDao().queryBuilder()
                .where(EventDao.Properties.EndDate.ge(currentDate), EventDao.Properties.StartDate.le(currentDate))
                .orderAsc(EventDao.Properties.StartDate).list();
        adapter.updateItems(events);
        lytSinEventos.setVisibility(!events.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; an empty array, which Android delivers when the request
        // is interrupted, counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.toQRCamera();
        } else {
            Toasty.warning(this, getString(R.string.mje_permission_camera_inspector)).show();
        }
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
     * Same confirm-then-clear flow as the guard menu: confirming deletes the data and returns to
     * login, and declining only dismisses.
     */
    public void logout(View view) {
        final AlertDialog.Builder builder;
        // Material dialog theme requires Lollipop or later
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog
                    .Builder(MenuInspectorActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MenuInspectorActivity.this);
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
