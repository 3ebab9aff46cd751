/*
 * Lists LocationPoints as numbered rows in the item_landmarks layout, the same layout
 * PatrolAdapter inflates. Each bind hides the row's checkbox image, shows the position label and
 * writes the latitude and langitude texts, so only the index and the two coordinates are visible.
 */
package com.elnevio.security_tracking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.R;
import com.elnevio.security_tracking.models.LocationPoints;

import java.util.List;

public class LandmarksAdapter extends RecyclerView.Adapter<LandmarksAdapter.LandmarksViewHolder> {
    Fragment context;
    /**
     * Backs both getItemCount and onBindViewHolder; an empty list yields no rows.
     */
    List<LocationPoints> locationPointsList;

    public LandmarksAdapter(Fragment context,List<LocationPoints> locationPointsList) {
        this.context=context;
        this.locationPointsList=locationPointsList;
    }

    @Override
    public LandmarksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landmarks, parent, false);
        return new LandmarksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LandmarksViewHolder holder, int position) {
        LocationPoints points=locationPointsList.get(position);
        // Both visibilities are set on every bind rather than once, so a row's look never depends
        // on what the holder showed before.
        holder.checkBox.setVisibility(View.GONE);
        holder.position.setVisibility(View.VISIBLE);
        holder.latitudeText.setText("Latitude    : "+String.valueOf(points.latitude));
        holder.langitudeText.setText("Langitude : "+String.valueOf(points.langitude));
        // Numbering is 1-based: the row at adapter position 0 shows "1", and position 4 shows "5".
        holder.position.setText(String.valueOf(position+1));
    }

    @Override
    public int getItemCount() {
        return locationPointsList.size();
    }

    public class LandmarksViewHolder extends RecyclerView.ViewHolder {
        TextView langitudeText;
        TextView latitudeText;
        TextView position;
        ImageView checkBox;
        public LandmarksViewHolder(@NonNull View itemView) {
            super(itemView);
            viewReferFields();
            // The unverify image is set once per holder, but every bind hides the view, so it
            // stays invisible while this adapter binds the row.
            checkBox.setImageResource(R.drawable.ic_action_unverify);
        }

        private void viewReferFields() {
            langitudeText=itemView.findViewById(R.id.item_land_marks_langitude);
            latitudeText=itemView.findViewById(R.id.item_land_marks_latitude);
            checkBox=itemView.findViewById(R.id.item_and_marks_checkbox);
            position=itemView.findViewById(R.id.item_land_marks_position);
        }
    }
}
