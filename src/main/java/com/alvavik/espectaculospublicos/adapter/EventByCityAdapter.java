/*
 * Shows a card per event with place, event name, address and an entries-over-capacity count; its
 * camera button opens a QR scanning screen for that event. A tap stores the row in
 * positionItemSelected and checks camera permission; only if permission is already granted does it
 * call toQRCamera, which reads that field and chooses the screen from the role saved in
 * SharedPreferences.
 */
package com.alvavik.espectaculospublicos.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.QRGuardActivity;
import com.alvavik.espectaculospublicos.QRInspectorActivity;
import com.alvavik.espectaculospublicos.R;
import com.alvavik.espectaculospublicos.model.Event;

import java.util.List;

public class EventByCityAdapter extends RecyclerView.Adapter<EventByCityAdapter.ViewHolder> {

    private Activity activity;
    private List<Event> items;
    /**
     * Set by the last camera tap and read by toQRCamera, which takes no argument; before any tap
     * it is 0, so toQRCamera would send the first event.
     */
    private int positionItemSelected;

    public EventByCityAdapter(Activity activity, List<Event> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public EventByCityAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_card_event_city, parent, false);
        return new EventByCityAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventByCityAdapter.ViewHolder holder, final int position) {
        final Event event = items.get(position);
        holder.tvNamePlace.setText(event.getPlace().getName());
        holder.tvNameEvent.setText(event.getName());
        holder.tvAddress.setText(event.getPlace().getAddress());
        // With 120 entries and a capacitance of 500 the card reads "120 / 500".
        String entries = event.getEntries()+" / "+ event.getCapacitance();
        holder.tvTotalCapacitance.setText(entries);
        holder.fbtnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound.
                positionItemSelected = position;
                // When permission is missing, a system request is shown instead and this tap opens
                // nothing.
                if(checkPermissionCamera()){
                    toQRCamera();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(List<Event> items) {
        // The list is kept by reference, not copied, and notifyDataSetChanged redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public void toQRCamera () {

        SharedPreferences preferences = activity.getSharedPreferences(
                "PREFERENCES", Context.MODE_PRIVATE);

        // Reader inspectors go to the guard scanner; everyone else to the inspector scanner
        String role = preferences.getString("USER_ROL", "");
        // A missing USER_ROL key yields the empty default, which falls to the inspector scanner.
        if (role.equals("ROLE_INSPECTOR_LECTOR")){
            Intent intent = new Intent(activity, QRGuardActivity.class);
            // The receiving screen must read the Event under the same "event" key.
            intent.putExtra("event", items.get(positionItemSelected));
            activity.startActivity(intent);
            // Only the guard path finishes this screen, removing the list from the back stack.
            activity.finish();
        }
        else {
            Intent intent = new Intent(activity, QRInspectorActivity.class);
            intent.putExtra("event", items.get(positionItemSelected));
            activity.startActivity(intent);
        }

    }

    private boolean checkPermissionCamera () {
        // Below API 23 camera permission is granted at install, so the method returns true without
        // asking.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(activity.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                // The user's answer comes back to the activity's onRequestPermissionsResult with
                // request code 1.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        }
        return true;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNamePlace;
        private TextView tvAddress;
        private TextView tvNameEvent;
        private TextView tvTotalCapacitance;
        private FloatingActionButton fbtnCamera;

        private ViewHolder(View view) {
            super(view);
            tvNamePlace = view.findViewById(R.id.tvNamePlace);
            tvNameEvent = view.findViewById(R.id.tvNameEvent);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvTotalCapacitance = view.findViewById(R.id.tvTotalCapacitance);
            fbtnCamera = view.findViewById(R.id.fbtnCamera);
        }

    }


}
