/*
 * Runs the PIN sign-in screen. On creation it asks for the camera permission, reads the login name
 * from the launching intent, and wires the login button. A click checks that the PIN is not empty
 * and sends the login name and PIN to the user repository. Success sets the shared
 * MainViewModel.fromLogin flag, stores the user through BaseViewModel, opens RootActivity and
 * writes local and server log entries; failure shows two toasts. inject must run before any login
 * result arrives, because saveSession uses baseViewModel.
 */
package com.elnevio.security_tracking;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnevio.security_tracking.dependency.AppLog;
import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.Screen;
import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.dependency.ViewModel.BaseViewModel;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.models.User;

import java.security.KeyStore;

import javax.crypto.Cipher;

public class LoginActivity extends AppCompatActivity {

    /**
     * The same code must be used in requestPermissions and matched in onRequestPermissionsResult,
     * or the answer is not recognised.
     */
    private final int MY_PERMISSIONS_REQUEST_USE_CAMERA = 175;
    private final String TAG = "Login";
    ConstraintLayout topLayout;
    EditText pinText;
    EditText passwordText;
    Button loginButton;
    TextView errorText;
    SwipeRefreshLayout swipeRefreshLayout;

    MainViewModel mainViewModel;
    BaseViewModel baseViewModel;

    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private static final String KEY_NAME = "AndroHub";
    private Cipher cipher;

    /**
     * Stays empty when the activity starts without extras, and validateUser then receives an empty
     * login name.
     */
    String loginName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inject();
        viewReferFields();
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

        // Asking for the permission does not block, so setData and setListener run while the
        // dialog may still be showing.
        checkCameraPermission();
        setData();
        setListener();
    }

    private void setData(){
        if(getIntent().getExtras() != null){
            int securityId = (Integer) getIntent().getExtras().get("securityId");
            int branchId = (Integer) getIntent().getExtras().get("branchId");
            // The login name is the only extra kept in a field; it pairs with the PIN on every
            // login attempt.
            loginName = (String) getIntent().getExtras().get("loginName");
        }
    }

    private void checkCameraPermission(){

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission not available requesting permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_USE_CAMERA);
        }
        else{
            Log.d(TAG, "Permission has already granted");
        }
    }

    private void setListener(){
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isValid())
                    return;
                String pin = pinText.getText().toString();

                // The PIN is passed as the password argument, so the server sees loginName and the
                // PIN as its credentials.
                validateUser(loginName, pin);

            }
        });
    }


    /**
     * Unlike validateUser, this checks the PIN alone with no login name, and success skips
     * saveSession.
     */
    private void validatePin(String userPin){
        FactoryMethods.getUserRepository().pinValidate( userPin, getApplicationContext()).observe(LoginActivity.this, new Observer<Result<User>>() {
            @Override
            public void onChanged(Result<User> userResult) {
                if(userResult.isSuccess()){
                    MainViewModel.fromLogin = true;
                    navigateToRoot();
                    // These lines still run after navigateToRoot, because finish only schedules
                    // the activity's end and the current callback completes.
                    AppLog.fromString("LoggedIn", "LoginActivity", "LoginActivity", userResult.getData());
                    AppLog.updateLogToServer("Logged", "LoggedIn", "LoginActivity", userResult.getData());
                }
                else{
                    UtilityMethods.showToast(getApplicationContext(), userResult.getErrorMessage());

                    // A second, fixed toast follows the repository's own message.
                    Toast.makeText(getApplicationContext(), "Invalid userId and password",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void validateUser(String loginName,String password){
        // The LiveData is observed with this activity as owner, so the result is delivered only
        // while the screen is started.
        FactoryMethods.getUserRepository().validateUser(loginName, password, getApplicationContext()).observe(LoginActivity.this, new Observer<Result<User>>() {
            @Override
            public void onChanged(Result<User> userResult) {
                if(userResult.isSuccess()){
                    MainViewModel.fromLogin = true;
                    // The user is stored before RootActivity is started, so the session is in
                    // place when the next screen opens.
                    saveSession(userResult.getData());
                    navigateToRoot();
                    AppLog.fromString("LoggedIn", "LoginActivity", "LoginActivity", userResult.getData());
                    AppLog.updateLogToServer("Logged", "LoggedIn", "LoginActivity", userResult.getData());
                }
                else{
                    UtilityMethods.showToast(getApplicationContext(), userResult.getErrorMessage());

                    Toast.makeText(getApplicationContext(), "Invalid password",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void navigate(User user){
        // Level 2 goes to RootActivity, level 1 asks MainViewModel for the add-landmarks screen,
        // and any other level leads nowhere.
        if(user.level == 2) {
            navigateToRoot();
        }else if(user.level == 1 ){
            mainViewModel.navigateTo(Screen.ADD_LANDMARKS);
        }
    }

    private void navigateToRoot(){
        Intent intent = new Intent(this, RootActivity.class);
        startActivity(intent);
        finish();
    }


    private boolean isValid(){
        // Only emptiness is checked; any non-empty text, even spaces, passes to the server.
        if(pinText.getText().toString().isEmpty()) {
            pinText.setError("Please Enter Your PIN");
            return false;
        }
        return true;
    }

    private void viewReferFields(){
        topLayout = findViewById(R.id.top_layout);
        pinText = findViewById(R.id.login_text_username);
        passwordText = findViewById(R.id.login_text_password);
        loginButton = findViewById(R.id.frag_login_button);
    }

    private void inject(){
        // Both view models are scoped to this activity, so they live through configuration changes
        // and are shared with anything else using this activity as scope.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        baseViewModel = ViewModelProviders.of(this).get(BaseViewModel.class);
    }

    private void saveSession(User user){
        baseViewModel.setCurrentUser(getApplicationContext(), user);
    }

    private class MyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String value) {
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes fall through the switch and are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_USE_CAMERA:
                // The length check covers an interrupted request, which gives empty result arrays.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "permission was granted! Do your stuff");
                } else {
                    Log.d(TAG, "permission denied! Disable the function related with permission.");
                }
                return;
        }
    }
}
