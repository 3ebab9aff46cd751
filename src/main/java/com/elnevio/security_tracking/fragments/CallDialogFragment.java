/*
 * Shows a dialog of emergency contacts and places a phone call to the one tapped. newInstance
 * keeps the list in a static field, onCreateDialog builds a RecyclerView over it, and ItemChoosed
 * takes the chosen person. It checks the number and the CALL_PHONE permission before starting the
 * call.
 */
package com.elnevio.security_tracking.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.adapter.CallListAdapter;
import com.elnevio.security_tracking.dependency.ItemChoiceListener;
import com.elnevio.security_tracking.models.CallPersons;

import java.util.List;

public class CallDialogFragment extends DialogFragment implements ItemChoiceListener {


    /**
     * Static, so every instance shares whatever list the most recent newInstance call passed.
     */
    static List<CallPersons> callPersons;
    private RecyclerView mRecyclerView;

    public static CallDialogFragment newInstance(List<CallPersons> persons) {
        callPersons = persons;
        return new CallDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null list no RecyclerView is created, so the dialog has only its title.
        setData(callPersons);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Emergency Call Numbers")
                .setView(mRecyclerView)
                .create();
    }

    private void setData(List<CallPersons> persons) {
        if (persons != null) {
            mRecyclerView = new RecyclerView(getContext());
            // The fragment implements ItemChoiceListener and is handed to the adapter, which is
            // how a tapped row can reach ItemChoosed.
            CallListAdapter adapter = new CallListAdapter(this, persons, this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void ItemChoosed(Object object, int pos) {
        CallPersons persons = (CallPersons) object;
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // CALL_PHONE permission is checked below.
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        if (persons.mobileNumber == null || persons.mobileNumber.isEmpty()) {
            Toast.makeText(getContext(), "No Mobile Number", Toast.LENGTH_LONG).show();
            return;
        }
        phoneIntent.setData(Uri.parse("tel:" + persons.mobileNumber));
        // The permission is only checked, never requested here. When it is missing, the user just
        // sees a toast.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(phoneIntent);

    }
}
