/*
 * Runs a fingerprint check for a fragment and reports its outcome. The error, help and failure
 * callbacks write a message into the given TextView through update, while success navigates
 * through the host activity's MainViewModel. startAuth must be called to begin listening, and it
 * silently does nothing when the fingerprint permission has not been granted.
 */
package com.elnevio.security_tracking.dependency;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;

public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback {
    private Fragment context;
    private TextView errorText;
    public FingerPrintHandler(Fragment context,TextView errorText) {
        this.context=context;
        this.errorText=errorText;
    }
    public void startAuth(FingerprintManager fingerprintManager,FingerprintManager.CryptoObject cryptoObject){

        // The signal stays local, so nothing in this class can cancel the scan once it has
        // started.
        CancellationSignal cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context.getActivity(), Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This object is passed as the callback, so the overrides below receive every result of
        // this scan.
        fingerprintManager.authenticate(cryptoObject,cancellationSignal,0,this,null);
    }

    @Override
    public void onAuthenticationError(int errMsgId,CharSequence errString) {
        this.update("Fingerprint Authentication error\n" + errString);
    }


    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        this.update("Fingerprint Authentication help\n" + helpString);
    }


    @Override
    public void onAuthenticationFailed() {
        this.update("Fingerprint Authentication failed. Please try again.");
    }


    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {

        Log.d("Authentication","Fingerprint Authentication successful.");

        onAuthSuccess();

    }

    private void onAuthSuccess() {
        // The view model is scoped to the host activity, so navigation goes through the instance
        // shared with that activity.
        MainViewModel viewModel = ViewModelProviders.of(context.getActivity()).get(MainViewModel.class);
        viewModel.navigateTo(Screen.ADD_LANDMARKS);
        // ADD_LANDMARKS is always requested first; when the static location equals 103, a second
        // request for PATROL_ACTIVITY follows it.
        if (MainViewModel.location == 103) {
            viewModel.navigateTo(Screen.PATROL_ACTIVITY);
        }
    }


    public void update(String message){
        errorText.setText(message);
    }
}
