/*
 * Lists QRPoints in item_checkpoint rows, each showing a status image and the point's qrLabel in
 * parentheses. The holder looks up its views and paints the image background white once; every
 * bind then picks the image from isVerified and writes the label.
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
import com.elnevio.security_tracking.models.QRPoints;

import java.util.List;

public class QRAdapter extends RecyclerView.Adapter<QRAdapter.QRViewHolder> {
    Activity context;
    List<QRPoints> qrPointsList;

    public QRAdapter(Activity context, List<QRPoints> qrPointsList) {
        this.context=context;
        this.qrPointsList =qrPointsList;
    }

    @Override
    public QRViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkpoint, parent, false);
        return new QRViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QRViewHolder holder, int position) {
        QRPoints points= qrPointsList.get(position);
        // Only a value of exactly 0 selects verifiedbox; every other value selects transverify,
        // and both branches set the image so a recycled row never keeps a stale one.
        if (points.isVerified == 0) {
            holder.checkBox.setImageResource(R.drawable.verifiedbox);
        } else {
            holder.checkBox.setImageResource(R.drawable.transverify);
        }
        // Plain concatenation, so a label "Gate" shows "(Gate)" and a null label shows "(null)".
        holder.nameText.setText("("+points.qrLabel+")");
    }

    @Override
    public int getItemCount() {
        return qrPointsList.size();
    }

    public class QRViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView titleText;
        ImageView checkBox;
        public QRViewHolder(@NonNull View itemView) {
            super(itemView);
            viewReferFields();
            // The background is fixed per holder and never changed on bind.
            checkBox.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        private void viewReferFields() {
            nameText=itemView.findViewById(R.id.item_checkpoint_name);
            titleText=itemView.findViewById(R.id.item_checkpoint_title);
            checkBox=itemView.findViewById(R.id.item_checkpoint_checkbox);
        }
    }
}
