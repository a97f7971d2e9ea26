/*
 * Lists the scheduled events of the locally stored place that have not ended yet, first from the
 * local database and then from the server. onCreate builds the adapter from the stored rows before
 * asking the server. Each server reply is written into the database, and the list is then read
 * back from there, so the screen shows the database's filtered view. A swipe on the refresh layout
 * repeats the server request and, unlike the first load, reports success or failure with a
 * message.
 */
package com.alvavik.espectaculospublicos;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alvavik.espectaculospublicos.adapter.EventByPlaceAdapter;
import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.model.EventDao;
import com.alvavik.espectaculospublicos.model.Place;
import com.alvavik.espectaculospublicos.utils.PathDate;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListEventsByPlaceActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    private LinearLayout lytSinEventos;

    private EventByPlaceAdapter adapter;

    private SwipeRefreshLayout lytSwipeRefresh;

    /**
     * The shared session from App. It is set first in onCreate because both the local load and the
     * request use it.
     */
    private DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_events_place);
        daoSession = ((App) getApplication()).getDaoSession();
        configToolbar();
        initViews();
        // loadList has to run first, because it creates the adapter that updateList later feeds.
        loadList();
        checkScheduledEvents();
    }

    private void configToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        lytSinEventos = findViewById(R.id.lytSinEventos);
        lytSwipeRefresh = findViewById(R.id.lytSwipeRefresh);
        // A pull repeats the server request. The layout's refreshing state marks the request as
        // started by the user, which decides whether the callbacks show messages.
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
     * Load the locally stored scheduled events that have not ended yet
     */
    private void loadList() {
        // Selects only scheduled events whose end is after now, earliest start first. updateList
        // repeats the same query.
        List<Event> eventList = daoSession.getEventDao().queryBuilder()
                .where(EventDao.Properties.Scheduled.eq(true), EventDao.Properties.EndDate.gt(new Date()))
                .orderAsc(EventDao.Properties.StartDate).list();
        adapter = new EventByPlaceAdapter(eventList);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        // The layout animation plays only when there is something to show. An empty list shows the
        // no-events layout instead.
        if (!eventList.isEmpty()) {
            adapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        } else {
            lytSinEventos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the server for scheduled events
     */
    private void checkScheduledEvents() {
        // During a pull the layout already shows its own indicator, so the progress bar appears
        // only for requests not started by a pull.
        if (!lytSwipeRefresh.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Events are requested for the single stored place and the current time.
        Place place = daoSession.getPlaceDao().queryBuilder().unique();
        Long placeId = place.getId();
        ((App) getApplication()).getApiInterface().getScheduledEvents(new PathDate(Calendar.getInstance().getTime()), placeId)
                .enqueue(new Callback<List<Event>>() {
                    @Override
                    public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                        progressBar.setVisibility(View.GONE);
                        // Messages are shown only for a pull, so the automatic first request stays
                        // silent.
                        if (lytSwipeRefresh.isRefreshing()) {
                            lytSwipeRefresh.setRefreshing(false);
                            if (response.isSuccessful()) {
                                Toasty.success(getApplicationContext(), getString(R.string.mje_success_events_update)).show();
                            } else {
                                Toasty.error(getApplicationContext(), getString(R.string.mje_error_events_update)).show();
                            }
                        }
                        List<Event> eventList = response.body();
                        // Retrofit gives no body for a non-success reply, so only a successful
                        // list reaches the database.
                        if (eventList != null) {
                            saveEvents(eventList);
                            updateList();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Event>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        if (lytSwipeRefresh.isRefreshing()) {
                            lytSwipeRefresh.setRefreshing(false);
                            Toasty.error(getApplicationContext(), getString(R.string.mje_error_events_update)).show();
                        }

                    }
                });
    }

    private void saveEvents(List<Event> eventList) {
        for (Event event : eventList) {
            // insertOrReplace overwrites a row with the same key, so repeated refreshes do not
            // duplicate events. Events missing from the reply stay stored.
            daoSession.insertOrReplace(event);
        }
    }

    private void updateList() {
        List<Event> eventList = daoSession.getEventDao().queryBuilder()
                .where(EventDao.Properties.Scheduled.eq(true), EventDao.Properties.EndDate.gt(new Date()))
                .orderAsc(EventDao.Properties.StartDate).list();
        adapter.updateItems(eventList);
        // The no-events layout follows the re-read list and is hidden as soon as any event
        // qualifies.
        lytSinEventos.setVisibility(!eventList.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
