/*
 * Runs a guard's patrol over the checkpoints held in the static MainViewModel.regesteredLocations
 * list, ticking each one off as location broadcasts arrive. The start button asks the patrol
 * repository to open a tour, and only on success does it ask the bound ForegroundService for
 * location updates. MyReceiver then reads each fix, marks checkpoints verified, and at the
 * checkpoint index stored in alertPoint it pauses tracking and raises a bottom sheet with a tone
 * and vibration until a camera photo is taken and uploaded. When MainViewModel.index equals the
 * list size, the tour is closed on the server. State is shared through static MainViewModel fields
 * and UserRepository.currentUser, the service is bound in onStart, and the receiver is registered
 * only between onResume and onPause.
 */
package com.elnevio.security_tracking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.adapter.PatrolAdapter;
import com.elnevio.security_tracking.dependency.AppLog;
import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.ForegroundService;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.Screen;
import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.dependency.Utils;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.models.Face;
import com.elnevio.security_tracking.models.LocationPoints;
import com.elnevio.security_tracking.models.RegesteredLocation;
import com.elnevio.security_tracking.models.SecurityImage;
import com.elnevio.security_tracking.models.TourStatus;
import com.elnevio.security_tracking.models.User;
import com.elnevio.security_tracking.repository.UserRepository;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class PatrolActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code sent with the CALL_PHONE prompt; onRequestPermissionsResult has no branch for
     * it, so that result only reaches the superclass.
     */
    public static final int REQUEST_CALL_PERMISSION = 101;
    /**
     * Request code for the fine-location prompt issued by doOnLocationPermission.
     */
    public static final int PERMISSIONS_REQUEST_PATROL = 123;

    /**
     * onSharedPreferenceChanged reacts only to changes under this exact key string, spelling
     * included.
     */
    static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    /**
     * Matched in onActivityResult to recognise the camera app returning from
     * dispatchTakePictureIntent.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 677;
    private static final String TAG = "ImageCaptureActivity";

    TextView succesText;
    Screen currentScreen;
    TextView timer;
    Button startButton;
    ImageButton tourchButton;

    Vibrator vibrator;
    MediaPlayer song;

    ImageButton callButton;
    ImageButton cameraButton;
    ImageView securityImage;
    /**
     * Absolute path of the file the camera writes into; createImageFile sets it, checkbehaviour
     * clears it to null when the sheet collapses, and the send button refuses to upload while it
     * is null.
     */
    String securityPhotoPath;

    CoordinatorLayout rootView;

    public final static String PREF_DEFAULT_AUTHENTICATION_IP = "https://faceverification.neurotechnology.com/rs/";
    public final static String PREF_DEFAULT_AUTHENTICATION_KEY = "YOUR_AUTHENTICATION_KEY";
    public final static String PREF_DEFAULT_CAMERA = "Front";
    public final static int PREF_QUALITY_TH_DEFAULT_VALUE = 50;
    public final static int PREF_LIVENESS_TH_DEFAULT_VALUE = 50;

    public HashMap<String, byte[]> templates = new HashMap<>();
    private byte[] mTemplateBuffer = null;
    private static final int REQUEST_CAMERA_PERMISSION = 10;
    /**
     * Rebuilt from scratch on every REQUEST_CAMERA_PERMISSION result, mapping each permission name
     * to its grant code.
     */
    private Map<String, Integer> mPermissions = new HashMap<String, Integer>();
    BottomSheetBehavior bottomSheetBehavior;
    Toolbar toolbar;
    MainViewModel mainViewModel;
    TextView remainingMeters;
    Button addButton;
    Button continueButton;
    Button sendButton;
    Button pauseButton;
    Button verifyButton;
    /**
     * Torch state as last toggled by the torch button; it starts false, so the first tap asks for
     * the light to be turned on.
     */
    boolean tourch = false;

    private ConstraintLayout bottomSheetLayout;
    private CameraManager mCameraManager;
    /**
     * First id from the camera list, used only for setTorchMode; it stays null if listing the
     * cameras throws.
     */
    private String mCameraId;
    private TextView versionText;
    private double distances;

    /**
     * Set from bindService's return value and again on connection; onStop unbinds only while it is
     * true.
     */
    private boolean mBound = false;
    /**
     * Null until onServiceConnected runs; the receiver, start, imageRequest and startgetLocation
     * call it without a null check, so they depend on the connection having arrived.
     */
    private ForegroundService mService; //Location service

    /**
     * A fade from invisible to opaque, configured in initAnimation and used to blink the bottom
     * sheet title.
     */
    final Animation anim = new AlphaAnimation(0.0f, 1.0f);

    TextView bottomSheetTitle;
    private double meters;
    private double minimumDistance = 15;

    public double finaldistance;
    private boolean mAppClosing;
    private MyReceiver myReceiver;
    /**
     * Cleared by imageRequest while the photo is pending and set again after a successful upload;
     * the receiver re-requests location updates only while it is true.
     */
    private boolean getlocationUpdates = true;

    // Checkpoint index at which the guard is asked for a photo
    private int alertPoint = -1;

    RecyclerView recyclerView;

    private Button createTemplateButton;
    private boolean isImageCaptured = false;
    /**
     * Read by the receiver and checkbehaviour; while it is false, reaching alertPoint raises the
     * photo request and collapsing the sheet restarts the alert.
     */
    private boolean isFaceScanned = false;

    private int position = -1;
    private Face currentFace;
    List<LocationPoints> locationPoints;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    ImageButton captureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol);

        // Created here but registered only in onResume, so broadcasts are handled only while the
        // activity is resumed.
        myReceiver = new MyReceiver();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        song = MediaPlayer.create(this, R.raw.alerts);

        // View lookups must come before initData and setListener, which use the toolbar, recycler
        // view and buttons found here and on the lines below.
        inject();
        viewReferFields();
        initBottomSheet();
        initAnimation();

        toolbar = findViewById(R.id.patrol_toolbar);
        succesText.setVisibility(View.GONE);

        // Keeps the display on for as long as this window is showing, so the patrol screen does
        // not sleep.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar(toolbar);

        verifyButton = findViewById(R.id.verify_bottom_button);

        // Three separate checks run in turn: the location prompt, the flash and camera lookup, and
        // the call-phone prompt.
        doOnLocationPermission();
        permissions();
        onCallPermissionCheck();

        // initData needs the toolbar and recycler view already set, and setListener needs
        // verifyButton from the line above.
        initData();
        setVerificationFace();
        setListener();
    }

    /**
     * Finds the stored face template of the logged-in user by scanning every saved face and
     * keeping the last one whose userId matches. If no face matches, MainViewModel.face and
     * currentFace keep whatever they held, and a null list leaves every field untouched.
     * UserRepository.currentUser must be set, because its userId is read without a check.
     */
    private void setVerificationFace() {

        List<Face> faces = UtilityMethods.loadArray(getApplicationContext());
        if (faces != null) {

            MainViewModel.faces = faces;
            int currentUserId = UserRepository.currentUser.userId;
            for (int i = 0; i <= faces.size() - 1; i++) {
                if (faces.get(i).userId == currentUserId) {
                    MainViewModel.face = faces.get(i);
                    currentFace = MainViewModel.face;
                }
            }
        }
    }

    /**
     * Every request made through this one-argument helper comes back under
     * REQUEST_CAMERA_PERMISSION.
     */
    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Returns an array holding CAMERA if it is not yet granted, otherwise an empty array.
     */
    private String[] getNotGrantedPermissions() {
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Requests no permission: it checks for a camera flash, showing the closing dialog when there
     * is none, and then picks the first camera id for the torch.
     */
    private void permissions() {
        boolean isFlashAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!isFlashAvailable) {
            showNoFlashError();
        }

        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            mCameraId = mCameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pressing OK finishes the activity, so a device without a flash cannot stay on this screen.
     */
    public void showNoFlashError() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .create();
        alert.setTitle("Oops!");
        alert.setMessage("Flash not available in this device...");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alert.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The branches below are independent if statements, so each result is checked against
        // every request code in turn.
        if (requestCode == 122 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startPatrol();

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            mPermissions.clear();
            if (grantResults.length > 0) {
                // The platform returns one grant result per requested permission, in the same
                // order, so both arrays are read with the same index.
                for (int i = 0; i < permissions.length; i++) {
                    mPermissions.put(permissions[i], grantResults[i]);
                }
                if (mPermissions.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission not granted");
                } else {
                    Log.i(TAG, "Permission granted");

                }
            }
        }

        // Only reports the outcome in a toast; nothing else reacts to this code.
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks only when fine location is not granted and the platform does not want a rationale
     * shown; after an earlier denial that calls for a rationale, no prompt and no message appear.
     */
    private void doOnLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, android
                .Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_PATROL);

        }
    }

    /**
     * Dispatches on the button's tag, and every setTag call in this class uses one of the literals
     * "Start", "Running" or "Restart". Identical literals are the same interned object, so the
     * reference comparison matches them. "Start" with a non-empty list resets the index to 0 and
     * opens the tour, while "Restart" resets the list and returns to the splash screen. "Running"
     * matches neither branch, so further taps do nothing.
     */
    private void startPatrol() {

        if (startButton.getTag() == "Start") {

            if (MainViewModel.regesteredLocations.size() != 0) {
                MainViewModel.index = 0;
                startButton.setEnabled(false);
                succesText.setVisibility(View.GONE);
                findMeters();
            } else
                Toast.makeText(getApplicationContext(), "No registered location here", Toast.LENGTH_LONG).show();
        }

        if (startButton.getTag() == "Restart")
            reCreate();

    }

    /**
     * Each fade lasts 100 ms after a 20 ms offset, and reverse repeat makes it fade back out, so
     * the title blinks about every 200 ms until clearAnimation is called.
     */
    private void initAnimation() {

        anim.setDuration(100);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
    }

    /**
     * The sheet stays hidden until imageRequest shows it. Reaching the collapsed state runs
     * checkbehaviour, which can restart the alert, while reaching expanded stops the blinking, the
     * vibration and the tone. pause keeps the player's position, so a later start resumes the
     * tone.
     */
    private void initBottomSheet() {

        bottomSheetLayout = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetLayout.setVisibility(View.GONE);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:

                        checkbehaviour();
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottomSheetTitle.clearAnimation();
                        vibrator.cancel();
                        song.pause();
                        break;
                }

                Log.d(TAG, "onStateChanged: " + newState);
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
    }

    /**
     * Counts down ten minutes in one-second ticks and shows minutes and seconds without zero
     * padding; for example, 125000 ms left gives 125 s, 125 / 60 = 2 and 125000 % 60000 / 1000 =
     * 5, so "2:5" is shown.
     */
    private void startTimer() {
        new CountDownTimer(600000, 1000) {

            public void onTick(long millisUntilFinished) {
                long remainedSecs = millisUntilFinished / 1000;
                timer.setText((remainedSecs / 60) + ":" + (millisUntilFinished % 60000 / 1000));
            }

            public void onFinish() {
                timer.setText("done!");
            }
        }.start();
    }

    private void initData() {

        // The toolbar keeps its layout title when no user is logged in.
        if (UserRepository.currentUser != null) {
            toolbar.setTitle(UserRepository.currentUser.title);
            toolbar.setSubtitle(UserRepository.currentUser.branchName);
            toolbar.setSubtitleTextColor(Color.parseColor("#b5e7dc"));
        }

        // Integer division picks the middle checkpoint for the photo request: 5 checkpoints give
        // index 2, the third; 1 or 0 checkpoints give index 0.
        alertPoint = MainViewModel.regesteredLocations.size() / 2;
        updateRecyclerView(MainViewModel.regesteredLocations);
        // Restores the button and list state from the saved location-updates flag, which can still
        // be true from an earlier session.
        setLocationState(Utils.requestingLocationUpdates(this));
    }

    /**
     * The adapter wraps the shared static list itself, so changing an item's isVerified and
     * calling notifyItemChanged redraws that row.
     */
    private void updateRecyclerView(List<RegesteredLocation> locationPoints) {

        PatrolAdapter adapter = new PatrolAdapter(this, locationPoints);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void setListener() {

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPatrol();
            }
        });

        tourchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!tourch) {
                    switchFlashLight(true);
                    tourch = true;
                } else {
                    switchFlashLight(false);
                    tourch = false;
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTakePictureIntent();
            }
        });
        // The path is read inside sendSecurityImage before changeState collapses the sheet, so
        // clearing it in checkbehaviour afterwards does not affect the upload already built.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet stays open until a photo has been taken.
                if (securityPhotoPath == null) {
                    Toast.makeText(getApplicationContext(), "Can't save Photo, please retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSecurityImage();
                vibrator.cancel();
                song.pause();
                changeState();
            }
        });
    }

    /**
     * Turns the torch on or off for the camera chosen in permissions() and tints the button orange
     * when on and mint when off. If the camera call throws, the tint is left as it was.
     */
    public void switchFlashLight(boolean status) {

        try {
            mCameraManager.setTorchMode(mCameraId, status);

            if (status)
                tourchButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff9708")));
            else
                tourchButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#b5e7dc")));

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mService to be connected.
     */
    private void startgetLocation() {
        mService.requestLocationUpdates();
    }

    private void vibrateAlert() {

        // The pattern alternates off and on durations: start at once, buzz 400 ms, pause 3000 ms,
        // buzz 400 ms. A repeat index of 0 loops the whole pattern until vibrator.cancel() is called
        // when the sheet expands.
        long[] mVibratePattern = new long[]{0, 400, 3000, 400};
        vibrator.vibrate(mVibratePattern, 0);
    }

    /**
     * Looping stays set on the player, so later restarts through song.start in checkbehaviour also
     * loop. The player is created in onCreate and released in onDestroy.
     */
    private void startToneAlert() {
        song.setLooping(true);
        song.start();
    }

    /**
     * Shows the sheet fully expanded, starts the tone and vibration, and then stops location
     * tracking. Clearing getlocationUpdates keeps the receiver from re-requesting updates until
     * sendSecurityImage succeeds.
     */
    private void imageRequest() {

        bottomSheetLayout.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        startToneAlert();
        vibrateAlert();

        mService.removeLocationUpdates();
        getlocationUpdates = false;
    }

    /**
     * finish removes this screen, so back from the main screen does not return here.
     */
    private void navigateToMain() {

        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * The tag becomes "Running" at once, before the server replies, so startPatrol ignores further
     * taps while the tour is opening.
     */
    private void findMeters() {

        start();
        startButton.setTag("Running");
    }

    /**
     * Sends status "in" with tour id 0, and the reply's tourId is stored in MainViewModel.tourId,
     * which stop and sendSecurityImage read later. Location updates start only on a successful
     * reply; if it fails, nothing happens and the button stays disabled and tagged "Running". The
     * observer is tied to this activity's lifecycle, so it stops being called once the activity is
     * destroyed.
     */
    private void start() {

        int currentUserId = UserRepository.currentUser.userId;
        int tourId = 0;
        FactoryMethods.getPatrolRepository().updateLocationStatus(currentUserId, tourId, "in").observe(this, new Observer<Result<TourStatus>>() {
            @Override
            public void onChanged(Result<TourStatus> tripStatusResult) {
                if (tripStatusResult.isSuccess()) {
                    MainViewModel.tourId = tripStatusResult.getData().tourId;
                    Toast.makeText(getApplicationContext(), "Tour Started", Toast.LENGTH_LONG).show();
                    mService.requestLocationUpdates();
                }
            }
        });
    }

    private void viewReferFields() {

        recyclerView = findViewById(R.id.activity_patrol_recyclerview);
        remainingMeters = findViewById(R.id.activity_patrol_remaining_meters);
        startButton = findViewById(R.id.activity_patrol_start_button);
        rootView = findViewById(R.id.activity_patrol_root);
        succesText = findViewById(R.id.activity_patrol_success_message);
        bottomSheetTitle = findViewById(R.id.activity_image_capture_title);

        tourchButton = findViewById(R.id.activity_location_patrol_tourch_light_button);
        callButton = findViewById(R.id.activity_location_patrol_emergency_call);
        cameraButton = findViewById(R.id.activity_location_patrol_emergency_camera);
        securityImage = findViewById(R.id.patrol_image);
        captureButton = findViewById(R.id.add_photo);
        sendButton = findViewById(R.id.send_button);
    }

    /**
     * The instance is scoped to this activity, but the code here reads and writes MainViewModel
     * mostly through its static fields.
     */
    private void inject() {

        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
    }

    /**
     * Registers the preference listener that onStop removes, and binds the service with
     * BIND_AUTO_CREATE so it is created if it is not running. mService arrives later through
     * mServiceConnection, not during this call.
     */
    @Override
    public void onStart() {
        super.onStart();

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        setButtonsState(Utils.requestingLocationUpdates(this));
        mBound = bindService(new Intent(this, ForegroundService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rebuilds the button and list state from the static index and the saved tracking flag. A
     * fresh login consumes fromLogin once and always shows Start. With tracking still on, the
     * first index checkpoints are marked verified; for example, index 3 marks items 2, 1 and 0. An
     * index of -1 is skipped.
     */
    private void setLocationState(boolean status) {

        if (MainViewModel.fromLogin) {
            startButton.setTag("Start");
            startButton.setText("Start");
            MainViewModel.fromLogin = false;
            return;
        }

        if (status) {

            if (MainViewModel.regesteredLocations.size() != 0 && MainViewModel.index != -1) {
                startButton.setEnabled(false);

                for (int i = MainViewModel.index; i > 0; i--) {
                    MainViewModel.regesteredLocations.get(i - 1).isVerified = true;
                    recyclerView.getAdapter().notifyItemChanged(i - 1);
                }

                // All checkpoints are done, so location tracking is stopped while the screen still
                // shows the finished list. The service is bound only after onStart, so it is
                // stopped through its intent and its saved flag.
                if (MainViewModel.regesteredLocations.size() == MainViewModel.index) {
                    Utils.setRequestingLocationUpdates(this, false);
                    stopService(new Intent(this, ForegroundService.class));
                    remainingMeters.setText("Patrol Completed");
                }
            }
        } else {

            // Because this branch returns when the index equals the size, the next test is reached
            // only when the index is larger; for example, size 4 and index 5 marks all four
            // verified, closes the trip and offers Refresh.
            if (MainViewModel.regesteredLocations.size() == MainViewModel.index) {
                startButton.setTag("Start");
                startButton.setText("Start");
                return;
            }

            if (MainViewModel.regesteredLocations.size() - 1 < MainViewModel.index) {

                for (int i = MainViewModel.regesteredLocations.size(); i > 0; i--) {
                    MainViewModel.regesteredLocations.get(i - 1).isVerified = true;
                    recyclerView.getAdapter().notifyItemChanged(i - 1);
                }

                remainingMeters.setText("Patrol Completed");
                stop();
                succesText.setVisibility(View.VISIBLE);
                startButton.setTag("Restart");
                startButton.setText("Refresh");

            } else {
                startButton.setTag("Start");
                startButton.setText("Start");
            }
        }
    }

    /**
     * Closes the trip on the server with exit value 1 and the stored tour id; only a successful
     * reply shows the toast and hides the emergency camera button. It is called when the receiver
     * sees the last checkpoint and when setLocationState finds the index past the end.
     */
    public void stop() {

        int currentUserId = UserRepository.currentUser.userId;
        int exit = 1;
        int tourId = MainViewModel.tourId;

        FactoryMethods.getPatrolRepository().closeTrip(currentUserId, exit, tourId).observe(this, new Observer<Result<ResponseBody>>() {
            @Override
            public void onChanged(Result<ResponseBody> responseBodyResult) {
                if (responseBodyResult.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "Tour Completed", Toast.LENGTH_LONG).show();
                    cameraButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Handles one location broadcast at a time; the distance shown and tested comes from Utils,
     * not from the Location in the intent, which is only checked for null. Under 2 meters, the
     * checkpoint at Utils.getCurrentposition is marked verified, and if the index equals
     * alertPoint with no face scan, the photo sheet is raised first. The completion test then
     * compares the index with the list size: when they are equal, tracking stops, Refresh is
     * offered and the trip is closed. Otherwise, each fix requests updates again while
     * getlocationUpdates allows it.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Location location = intent.getParcelableExtra("com.elnevio.forgroundservice.location");
            if (location != null) {

                remainingMeters.setText(String.format("%.2f Meters remaining to reach next checkpoint", Utils.getLocationDistance()));

                if (Utils.getLocationDistance() < 2) {

                    if (MainViewModel.index == alertPoint) {
                        if (!isFaceScanned)
                            imageRequest();

                    }
                    int currentPosition = Utils.getCurrentposition();
                    MainViewModel.regesteredLocations.get(currentPosition).isVerified = true;
                    recyclerView.getAdapter().notifyItemChanged(currentPosition);
                }

                if (MainViewModel.regesteredLocations.size() == MainViewModel.index) {

                    mService.removeLocationUpdates();

                    startButton.setEnabled(true);
                    succesText.setVisibility(View.VISIBLE);
                    startButton.setTag("Restart");
                    startButton.setText("Refresh");
                    stop();
                } else {

                    if (getlocationUpdates)
                        mService.requestLocationUpdates();
                }
            }
        }
    }

    /**
     * Paired with onPause, so fixes that arrive while the activity is paused or stopped are not
     * processed by this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("com.elnevio.forgroundservice.broadcast"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // song must not be used after this call; the receiver and sheet callbacks that use it are
        // inactive by now.
        song.release();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, so the mBound
        // flag, set when bindService succeeds, guards the call.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }

        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    /**
     * The binder is cast to ForegroundService.LocalBinder, so this works only with the in-process
     * service bound in onStart.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ForegroundService.LocalBinder binder = (ForegroundService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    /**
     * Clears every checkpoint's verified flag in the shared static list, so the splash screen and
     * the next patrol start from an unverified list, then resets the UI and leaves for the splash
     * screen.
     */
    private void reCreate() {

        for (int i = 0; i <= MainViewModel.regesteredLocations.size() - 1; i++) {
            MainViewModel.regesteredLocations.get(i).isVerified = false;
            recyclerView.getAdapter().notifyItemChanged(i);
        }

        succesText.setVisibility(View.GONE);
        remainingMeters.setText("");
        startButton.setTag("Start");
        startButton.setText("Start");
        navigateToSplash();
    }

    private void navigateToSplash() {
        Intent mainIntent = new Intent(this, LocationSplashActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the tracking flag matters here; other preference changes are ignored.
        if (key.equals(KEY_REQUESTING_LOCATION_UPDATES)) {
            setButtonsState(sharedPreferences.getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false));
        }
    }

    /**
     * Enables the start button whichever value the flag has.
     */
    private void setButtonsState(boolean requestingLocationUpdates) {
        if (requestingLocationUpdates) {
            startButton.setEnabled(true);
        } else {
            startButton.setEnabled(true);
        }
    }

    /**
     * Back does not leave directly; only the snackbar's YES action within its display time goes to
     * RootActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {

        showExitAlertDialog();
    }

    private void showExitAlertDialog() {

        Snackbar mySnackbar = Snackbar.make(rootView, "Are you sure you want Back?", Snackbar.LENGTH_LONG);
        mySnackbar.setAction("YES", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toRoot();
            }
        }).setActionTextColor(Color.parseColor("#BA6614"));
        mySnackbar.show();
    }

    private void toRoot() {

        startActivity(new Intent(this, RootActivity.class));
        finish();
    }

    /**
     * A non-cancelable logout prompt; YES clears the saved session and the shared checkpoint list
     * before opening the main screen.
     */
    private void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to Logout?");
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                UtilityMethods.clearSession(getApplicationContext());
                MainViewModel.regesteredLocations.clear();
                navigateToMain();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void loadSession() {
        FactoryMethods.getUserRepository().loadSession(getApplicationContext());
    }

    /**
     * Requires securityPhotoPath to be non-null, which the send button checks. The file is sent as
     * a multipart part named "tour_image" with its own file name and an image media type, together
     * with the user and tour ids. On success, the location updates paused by imageRequest start
     * again.
     */
    private void sendSecurityImage() {

        int currentUserId = UserRepository.currentUser.userId;
        SecurityImage securityImage = new SecurityImage();
        int tourId = MainViewModel.tourId;

        securityImage.securityId = currentUserId;
        securityImage.securityImage = securityPhotoPath;

        File uploadFile = new File(securityPhotoPath);
        MultipartBody.Part profilePicBody = MultipartBody.Part.createFormData("tour_image", uploadFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), uploadFile));

        FactoryMethods.getPatrolRepository().uploadSecurityImage(profilePicBody, currentUserId, tourId).observe(this, new Observer<Result<ResponseBody>>() {
            @Override
            public void onChanged(Result<ResponseBody> tourResult) {
                if (tourResult.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "Image Uplodaed sucessfully", Toast.LENGTH_LONG).show();
                    isImageCaptured = true;
                    getlocationUpdates = true;
                    startgetLocation();
                }
            }
        });
    }

    /**
     * Asks for CALL_PHONE only when it has not been granted yet.
     */
    private void onCallPermissionCheck() {
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // This is the platform permission call with an explicit code, not the private
            // one-argument helper. The result therefore arrives with REQUEST_CALL_PERMISSION, not
            // REQUEST_CAMERA_PERMISSION.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        }
    }

    private void navigateToPatrol() {

        Intent mainIntent = new Intent(this, PatrolActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Does nothing unless some app can handle the capture intent. createImageFile sets
     * securityPhotoPath as a side effect, and the camera writes the full image to that file
     * through the content URI. getUriForFile throws IllegalArgumentException if no provider with
     * this authority covers the file's directory.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {

                Uri photoUri = FileProvider.getUriForFile(this,
                        "com.elnevio.security_tracking.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * The name is "JPEG_", the local date and time as yyyyMMdd_HHmmss and an underscore, and
     * createTempFile appends a unique suffix and ".jpg". The file goes into this app's own
     * external pictures directory. On IOException the error is logged and null is returned, and
     * securityPhotoPath keeps its earlier value because it is set only when a file exists.
     */
    private File createImageFile() {

        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {

            AppLog.updateLogToServer(e, TAG, UtilityMethods.getLoggedInUser(this));
        }

        if (image != null) {
            securityPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves the preview and the stored file untouched.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            addImageToCheckList();
            setPic();

        }
    }

    /**
     * The photo is decoded at reduced size and written back over the same file, so the later
     * upload sends the smaller copy. The decoder rounds inSampleSize down to a power of two, so 3
     * acts as 2: a 4000 by 3000 photo decodes to 2000 by 1500.
     */
    private void setPic() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 3;
        options.inPurgeable = true;

        Bitmap map = BitmapFactory.decodeFile(securityPhotoPath, options);
        storeImage(map);
        securityImage.setImageBitmap(map);
        isImageCaptured = true;
    }

    private void addImageToCheckList() {
    }

    /**
     * PNG is lossless, so the quality value of 90 has no effect on the bytes written.
     */
    private void storeImage(Bitmap image) {
        File pictureFile = new File(securityPhotoPath);
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {

            AppLog.updateLogToServer(e, TAG, UtilityMethods.getLoggedInUser(this));
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {

            AppLog.updateLogToServer(e, TAG, UtilityMethods.getLoggedInUser(this));
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Runs whenever the sheet reaches the collapsed state, including through changeState after an
     * upload. While tracking is on and no face has been scanned, it clears the photo path so the
     * next request needs a new photo, and it restarts the blinking title, the vibration and the
     * tone.
     */
    private void checkbehaviour() {

        if (Utils.requestingLocationUpdates(this)) {
            if (!isFaceScanned) {
                securityPhotoPath = null;
                bottomSheetTitle.startAnimation(anim);

                vibrateAlert();
                song.start();
            }
        }
    }

    /**
     * The collapse is requested before the layout is hidden, so the sheet callback still sees the
     * collapsed state.
     */
    private void changeState() {

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetLayout.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Verified SuccesFull", Toast.LENGTH_LONG).show();
    }
}
