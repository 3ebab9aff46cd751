/*
 * Lists RegesteredLocation entries in item_landmarks rows, each showing a status box image, the
 * entry's own serial number and its coordinates split over two text views. The holder sets a
 * default unverified image and a white background once when it is created. onBindViewHolder then
 * replaces the image according to isVerified for every row it binds.
 */
package com.elnevio.security_tracking.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.R;
import com.elnevio.security_tracking.models.RegesteredLocation;

import java.util.List;

public class PatrolAdapter extends RecyclerView.Adapter<PatrolAdapter.PatrolViewHolder> {
    Activity context;
    List<RegesteredLocation> regesteredLocationList;

    public PatrolAdapter(Activity context, List<RegesteredLocation> regesteredLocationList) {
        this.context=context;
        this.regesteredLocationList=regesteredLocationList;
    }

    @Override
    public PatrolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landmarks, parent, false);
        return new PatrolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PatrolViewHolder holder, int position) {
        RegesteredLocation points=regesteredLocationList.get(position);
        // A recycled holder may still show another row's image, so both states are set here.
        if (points.isVerified) {
            holder.checkBox.setImageResource(R.drawable.verifiedbox);
        } else {
            holder.checkBox.setImageResource(R.drawable.unverifiedbox);
        }
        // The coordinate pair is split over two views as "(lat, " and "lng)", so a slatitude of
        // 12.5 and a slongitude of 80.1 read "(12.5, " and "80.1)" side by side.
        holder.latitudeText.setText("("+String.valueOf(points.slatitude)+", ");
        holder.langitudeText.setText(String.valueOf(points.slongitude)+")");
        // The label comes from the entry's serialNo, not the adapter position, so the numbers
        // follow the data even when the list order differs.
        holder.position.setText(String.valueOf(points.serialNo));
    }

    @Override
    public int getItemCount() {
        return regesteredLocationList.size();
    }

    public class PatrolViewHolder extends RecyclerView.ViewHolder {
        TextView langitudeText;
        TextView latitudeText;
        TextView position;
        ImageView checkBox;
        public PatrolViewHolder(@NonNull View itemView) {
            super(itemView);
            viewReferFields();
            // Default image for a fresh holder; each bind overwrites it.
            checkBox.setImageResource(R.drawable.unverifiedbox);
            checkBox.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        private void viewReferFields() {
            langitudeText=itemView.findViewById(R.id.item_land_marks_langitude);
            latitudeText=itemView.findViewById(R.id.item_land_marks_latitude);
            checkBox=itemView.findViewById(R.id.item_and_marks_checkbox);
            position=itemView.findViewById(R.id.item_land_marks_position);
        }
    }
}
