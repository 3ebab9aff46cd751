/*
 * Shows one row per CallPersons entry, filling the item_call layout with the person's name,
 * designation and mobile number. RecyclerView creates holders through onCreateViewHolder, which
 * looks up the four views once. It reuses them through onBindViewHolder, which rewrites the texts
 * and attaches a fresh click listener to the row's button. A button tap hands the bound person and
 * its list position to the ItemChoiceListener, which decides what the tap does.
 */
package com.elnevio.security_tracking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.R;
import com.elnevio.security_tracking.dependency.ItemChoiceListener;
import com.elnevio.security_tracking.models.CallPersons;

import java.util.List;

public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.CallListViewHolder> {
    ItemChoiceListener choiceListener;
    /**
     * Read directly on every bind and count, so changes to this list appear only after the owner
     * notifies the adapter.
     */
    List<CallPersons> callPersonsList;
    Fragment context;

    public CallListAdapter(ItemChoiceListener choiceListener, List<CallPersons> callPersonsList, Fragment context) {
        this.choiceListener=choiceListener;
        this.callPersonsList=callPersonsList;
        this.context=context;
    }

    @Override
    public CallListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call, parent, false);
        return new CallListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallListViewHolder holder, final int position) {
        final CallPersons callPersons=callPersonsList.get(position);
        holder.callName.setText(callPersons.name);
        holder.callDesignation.setText(callPersons.designation);
        holder.callNumber.setText(callPersons.mobileNumber);
        // A new listener is set on every bind, so a recycled holder never keeps the previous row's
        // person; the person and position it reports are the ones captured at bind time.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceListener.ItemChoosed(callPersons, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return callPersonsList.size();
    }

    public class CallListViewHolder extends RecyclerView.ViewHolder {
        TextView callName;
        TextView callDesignation;
        TextView callNumber;
        ImageButton callButton;
        public CallListViewHolder(@NonNull View itemView) {
            super(itemView);
            viewReferFields(itemView);
        }
        /**
         * Each id must exist in item_call, otherwise the field stays null and the setText or
         * setOnClickListener calls in onBindViewHolder throw NullPointerException.
         */
        private void viewReferFields(View itemView) {
            callName=itemView.findViewById(R.id.item_call_name);
            callNumber=itemView.findViewById(R.id.item_call_number);
            callDesignation=itemView.findViewById(R.id.item_call_designation);
            callButton=itemView.findViewById(R.id.item_call_button);
        }
    }
}
