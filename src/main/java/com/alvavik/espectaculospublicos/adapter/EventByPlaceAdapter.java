/*
 * Lists events as cards showing a formatted start date and the name, and opens the detail screen
 * for an event when its card is tapped. onCreateViewHolder stores the parent's context, which
 * toDetail later uses to start that screen.
 */
package com.alvavik.espectaculospublicos.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.DetailEventActivity;
import com.alvavik.espectaculospublicos.R;
import com.alvavik.espectaculospublicos.model.Event;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventByPlaceAdapter extends RecyclerView.Adapter<EventByPlaceAdapter.ViewHolder> {

    /**
     * One formatter is shared by all rows; the Spanish locale gives full weekday and month names,
     * lowercase, in the order weekday, day, month, year.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("es", "ES"));
    private Context context;
    private List<Event> items;

    public EventByPlaceAdapter(List<Event> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public EventByPlaceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for toDetail, which runs on click and so always after at least one holder was
        // created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_event_place, parent, false);
        return new EventByPlaceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventByPlaceAdapter.ViewHolder holder, int i) {
        // The listener captures this Event itself, so a tap opens the item bound to the card
        // rather than looking it up by position later.
        final Event event = items.get(i);

        String date = sdf.format(event.getStartDate());
        // Capitalizes only the first character, so a weekday such as "lunes" shows as "Lunes".
        date = date.substring(0, 1).toUpperCase() + date.substring(1);

        holder.tvDate.setText(date);
        holder.tvName.setText(event.getName());
        holder.lytMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(event);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void toDetail(Event event) {
        Intent intent = new Intent(context, DetailEventActivity.class);
        intent.putExtra("event", event);
        context.startActivity(intent);
    }

    public void updateItems(List<Event> items) {
        // Keeps the new list by reference and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout lytMain;
        private TextView tvDate;
        private TextView tvName;

        private ViewHolder(View view) {
            super(view);
            lytMain = view.findViewById(R.id.lytMain);
            tvDate = view.findViewById(R.id.tvDate);
            tvName = view.findViewById(R.id.tvName);
        }
    }

}
