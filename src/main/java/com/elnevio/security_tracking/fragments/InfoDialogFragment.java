/*
 * Shows a message dialog with a single Ok button, using the platform android.app DialogFragment
 * and AlertDialog rather than androidx. newInstance stores the text in the argument bundle, which
 * the framework restores, so onCreateDialog can read it again after recreation.
 */
package com.elnevio.security_tracking.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class InfoDialogFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE = "message";

    public static InfoDialogFragment newInstance(String message) {
        InfoDialogFragment frag = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(EXTRA_MESSAGE);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Ok only cancels the dialog; nothing is reported back to the
                                // caller.
                                dialog.cancel();
                            }
                        })
                .create();
    }
}
