/*
 * Fingerprint step of the supervisor screen. onCreateView looks up the layout's message view.
 * onViewCreated then hands that view and this fragment to FingerPrintHandler and starts
 * authentication with the system FingerprintManager.
 */
package com.elnevio.security_tracking.fragments;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnevio.security_tracking.R;
import com.elnevio.security_tracking.dependency.FingerPrintHandler;

/**
 * Asks for the supervisor's fingerprint; FingerPrintHandler writes its messages into the text view
 * and navigates on success.
 */
public class FingerPrintFragment extends Fragment {

    TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_finger_print, container, false);
        messageText = view.findViewById(R.id.frag_finger_print_message);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FingerprintManager fingerprintManager = (FingerprintManager) requireActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        // Started here rather than in onCreateView so that messageText is already set.
        new FingerPrintHandler(this, messageText).startAuth(fingerprintManager, null);
    }
}
