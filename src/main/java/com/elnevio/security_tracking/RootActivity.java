/*
 * Acts as the home screen after sign-in: it shows the current user's branch and title, and opens
 * the location-patrol or QR-patrol screen from two cards, finishing itself each time. The branch's
 * registered locations are cached in a static list on MainViewModel and fetched only while that
 * list is empty; the location card stays disabled until the list holds entries. The options menu
 * offers logout, which clears the session and the static QR points, and password change. On each
 * resume with Wi-Fi or mobile data connected, a background task reads a version string from the
 * store page, and a newer one triggers an update dialog.
 */
package com.elnevio.security_tracking;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.models.RegesteredLocation;
import com.elnevio.security_tracking.models.User;
import com.elnevio.security_tracking.models.UserToken;
import com.elnevio.security_tracking.repository.UserRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;

public class RootActivity extends AppCompatActivity {

    TextView branchName, employeeName;
    CardView locationCardview, qrCardView;
    ImageButton notificationButton, logoutButton;
    private Toolbar toolbar;
    MainViewModel mainViewModel;
    /**
     * True for three seconds after a first back press; a second press inside that window sends the
     * task to the background.
     */
    private Boolean exit = false;
    CardView cardView;
    Animation animation;


    private static final String TAG = "RootActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        // viewReferFields must run first because setSupportActionBar, initData and setListener all
        // use the view fields it fills, and loadSession must come before initData, which reads
        // mainViewModel.
        viewReferFields();
        loadSession();
        setSupportActionBar(toolbar);
        // Tints the overflow menu icon white; SRC_ATOP keeps the icon's shape and only replaces
        // its colour.
        toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        initData();
        setListener();
    }


    private void loadSession() {
        // The provider returns the same MainViewModel instance for this activity across
        // configuration changes.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
    }

    /**
     * Sends the token for the user held in UserRepository.currentUser. Only a successful result is
     * acted on, with a welcome toast, and failures are dropped silently; observing with this
     * activity as owner stops callbacks once it is destroyed.
     */
    private void userTokenUpdate(UserToken userToken) {
        Log.i("tag", new Gson().toJson(userToken));
        FactoryMethods.getUserRepository().updateToken(UserRepository.currentUser.userId, userToken.token).observe(this, new Observer<Result<ResponseBody>>() {
            @Override
            public void onChanged(Result<ResponseBody> responseBodyResult) {
                if (responseBodyResult.isSuccess()) {
                    Log.i(TAG, "received" + responseBodyResult);
                    Toast.makeText(getApplicationContext(), "Welcome", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void initData() {
        // The animation is set but not started, so it runs when the card is next drawn and both
        // cards animate on first display.
        animation = AnimationUtils.loadAnimation(this, R.anim.bounce_anim);
        qrCardView.setAnimation(animation);

        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.left_slide_anim);
        locationCardview.setAnimation(animation2);


        User currentUser = mainViewModel.getCurrentUser(this);
        branchName.setText(currentUser.branchName);
        employeeName.setText(currentUser.title);

        // The location list is static, so it outlives this activity instance and is requested only
        // while empty; once filled, later visits skip the network call.
        if (MainViewModel.regesteredLocations.size() == 0) {
            int branch_id = mainViewModel.getCurrentUser(this).branchId;
            // The observer is bound to this activity, so a reply arriving after it is destroyed is
            // not delivered. On failure the list stays empty and the card disabled until the
            // activity is created again.
            FactoryMethods.getPatrolRepository().getLocation(branch_id).observe(RootActivity.this, new Observer<Result<List<RegesteredLocation>>>() {
                @Override
                public void onChanged(Result<List<RegesteredLocation>> observerResult) {
                    if (observerResult.isSuccess()) {
                        MainViewModel.regesteredLocations = observerResult.getData();
                        // Enables the card on any successful reply, even one carrying an empty
                        // list.
                        locationCardview.setEnabled(true);
                    }
                }
            });
        }
        // Disabled views do not deliver clicks, so the listener added in setListener does not fire
        // until the branch's registered locations are loaded.
        locationCardview.setEnabled(MainViewModel.regesteredLocations.size() != 0);
    }

    /**
     * Clicks on the location card arrive only while it is enabled; the QR card is always
     * clickable.
     */
    private void setListener() {
        locationCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationPatrol();
            }
        });

        qrCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrPatrol();
            }
        });
    }

    /**
     * finish() drops this screen from the back stack, so leaving the QR scanner does not return
     * here; the other navigation methods behave the same way.
     */
    private void qrPatrol() {
        Intent intent = new Intent(RootActivity.this, QrScannerActivity.class);
        startActivity(intent);
        finish();
    }

    private void locationPatrol() {
        Intent intent = new Intent(RootActivity.this, PatrolActivity.class);
        startActivity(intent);
        finish();
    }

    private void viewReferFields() {
        branchName = findViewById(R.id.activity_root_branch_name);
        employeeName = findViewById(R.id.activity_root_security_name);
        locationCardview = findViewById(R.id.activity_root_location_cardview);
        qrCardView = findViewById(R.id.activity_root_qr_cardview);
        notificationButton = findViewById(R.id.activity_root_notificaton_button);
        toolbar = findViewById(R.id.home_toolbar);

    }

    private void navigate() {

        Intent intent = new Intent(this, PatrolActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        if (exit) {
            // Moves the whole task to the background instead of finishing, so the activity stays
            // alive and later resumes as it was.
            moveTaskToBack(true);
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler posts to the main thread's looper; after 3000 ms the flag resets, so a
            // later back press shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids are checked independently, and the superclass decides the return value.
        int id = item.getItemId();

        if (id == R.id.log_out) {
            showAlertDialog();
        }
        if (id == R.id.change_password) {
            changePassword();
        }
        return super.onOptionsItemSelected(item);
    }

    private void changePassword() {
        Intent intent = new Intent(RootActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
        finish();

    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Dialog);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to Logout?");
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The session and the static QR points are cleared before navigating, so the login
                // screen starts with no user data; navigateToMain then finishes this screen.
                mainViewModel.clearSession(getApplicationContext());
                MainViewModel.qrPoints.clear();
                navigateToMain();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void navigateToMain() {
        Intent intent = new Intent(RootActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Inner, non-static task, so doInBackground can call the activity's getPackageName. It yields
     * the text of the eighth element matched by the selector, or null after an IOException; other
     * failures, such as fewer than eight matches, escape and come out of get() as
     * ExecutionException.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {

        private String newVersion;

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Jsoup waits up to 30000 ms. Index 7 of the selector matches is returned as the
                // version text, so the result depends on the page markup.
                // The system property store.url points the listing elsewhere (the stand-in in stubs/).
                newVersion = Jsoup.connect(System.getProperty("store.url", "https://play.google.com/store/apps/details?id=") + getPackageName()).timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText();

                return newVersion;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return newVersion;
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the store
        // check repeats each time the screen is shown.
        if (isOnline()) {
            checkUpdate();
        }
    }

    /**
     * Only Wi-Fi and mobile are checked, Wi-Fi first; any other connection type, or a null or
     * disconnected NetworkInfo for both, counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without wifi or mobile hardware return null here
        if (wifi != null && wifi.isConnected()) {
            return true;
        } else if (mobile != null && mobile.isConnected()) {
            return true;
        } else return false;
    }


    private void checkUpdate() {

        // A new task is created for each check because an AsyncTask instance can be executed only
        // once.
        VersionChecker versionChecker = new VersionChecker();

        try {
            String currentVersion = "7.5";
            // get() waits on this thread until doInBackground finishes, which can take up to the
            // 30000 ms Jsoup timeout.
            String latestVersion = versionChecker.execute().get();

            // the store version could not be read
            if (latestVersion == null) {
                return;
            }

            // Versions compare part by part as whole numbers: a store value of "7.10", "7.5.1" or
            // "8.0" is larger than "7.5" and shows the prompt. A missing part counts as 0.
            String[] currentVersionParts = currentVersion.split("\\.");
            String[] latestVersionParts = latestVersion.split("\\.");
            int compare = 0;
            // Example: current "7.5" against store "7.05". The parts 7 and 7 tie, then 5 and
            // parseInt("05") = 5 tie, so compare stays 0 and no dialog appears. The loop stops at
            // the first unequal part.
            for (int i = 0; compare == 0 && i < Math.max(currentVersionParts.length, latestVersionParts.length); i++) {
                compare = Integer.compare(i < currentVersionParts.length ? Integer.parseInt(currentVersionParts[i]) : 0,
                        i < latestVersionParts.length ? Integer.parseInt(latestVersionParts[i]) : 0);
            }

            // A negative result means the hard-coded current version is lower than the store's.
            if (compare < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Please update your app");
                builder.setMessage("This app version is no longer supported. Please update your app from the Play Store.");
                builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // The market scheme opens the installed store app; when no activity
                            // handles it, the fallback opens the same listing as a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
                builder.show();
            }

        } catch (InterruptedException e) {
            // An interrupt, a task failure or a non-numeric part ends the check with only a stack
            // trace, and no dialog is shown.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // the store version is not made of numbers
            e.printStackTrace();
        }
    }
}
