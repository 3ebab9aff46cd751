/*
 * Runs a guard's QR checkpoint patrol on one screen. On creation it loads the user's branch
 * checkpoints and call contacts through repository LiveData, lists the checkpoints, and waits for
 * Start, which registers a tour with the server, stores its id in MainViewModel.tourId and enables
 * scanning. Each code returned by the zxing integrator is matched against MainViewModel.qrPoints,
 * reported as a checkpoint and counted in MainViewModel.index. At the alert index a bottom sheet
 * with a looping tone demands a photo, and after the last point the trip is closed. The points and
 * index are static, so they outlive a single instance of this activity, while selectedValue and
 * alertPoint are per instance.
 */
package com.elnevio.security_tracking;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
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
import android.widget.ProgressBar;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.adapter.QRAdapter;
import com.elnevio.security_tracking.dependency.AppLog;
import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.InternetConnection;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.Screen;
import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.fragments.CallDialogFragment;
import com.elnevio.security_tracking.models.CallPersons;
import com.elnevio.security_tracking.models.CreateCheckPoints;
import com.elnevio.security_tracking.models.Face;
import com.elnevio.security_tracking.models.QRPoints;
import com.elnevio.security_tracking.models.SecurityImage;
import com.elnevio.security_tracking.models.TourStatus;
import com.elnevio.security_tracking.models.User;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class QrScannerActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    Button startButton;
    TextView succesText;
    ImageButton qrScannerButton;
    TextView bottomSheetTitle;
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    MainViewModel mainViewModel;
    QRAdapter qrAdapter;
    private TextView versionText;
    private final static int REQUEST_CAMERA_PERMISSION = 10;
    public HashMap<String, byte[]> templates = new HashMap<>();
    private byte[] mTemplateBuffer = null;
    /**
     * Filled from the grant results of a REQUEST_CAMERA_PERMISSION request; it is cleared and
     * rebuilt on each such answer.
     */
    private Map<String, Integer> mPermissions = new HashMap<>();
    private static final String TAG = "FaceVerificationActivity";
    /**
     * Read by checkbehaviour to decide whether a collapsed sheet re-raises the alert; start resets
     * it to false.
     */
    private boolean initScan = false;
    private ConstraintLayout bottomSheetLayout;
    BottomSheetBehavior bottomSheetBehavior;
    ArrayList<Face> faces = null;
    /**
     * Value of MainViewModel.index at which verification opens the photo request; getQrCode sets
     * it once the point list arrives.
     */
    private int alertPoint = -1;
    /**
     * Hashes of codes already accepted by this instance, in scan order; isNotScannedYet searches
     * it to reject repeats.
     */
    ArrayList<String> selectedValue = new ArrayList<>();
    /**
     * Set by changeState once a photo upload has started; it stops both the midpoint photo request
     * in verification and the alert replay in checkbehaviour.
     */
    private boolean isFaceScanned = false;
    Vibrator vibrator;
    /**
     * One fade shared by the scan button and the sheet title; initAnimation makes it loop, so it
     * runs until cleared or cancelled.
     */
    final Animation anim = new AlphaAnimation(0.0f, 1.0f);
    private Animation animation;
    MediaPlayer song;
    /**
     * Request codes let onActivityResult tell the camera captures apart from zxing scans, which
     * come back under the integrator's own code.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 677;
    public static final int REQUEST_IMAGE_CAPTURE_EMERGENCY = 781;
    public static final int REQUEST_IMAGE_CAPTURE_PATROL = 782;
    private Face currentFace;
    Bitmap photo;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    public final static int REQUEST_CALL_PERMISSION = 101;
    ProgressBar progressBar;
    Button sendButton;
    Button verifyButton;
    private Button createTemplateButton;
    ImageButton takePicButton;
    ImageButton tourchButton;
    /**
     * Mirrors the torch state; the torch button flips it after each switchFlashLight call.
     */
    boolean tourch = false;
    private CameraManager mCameraManager;
    private String mCameraId;
    ImageButton callButton;
    ImageButton cameraButton;
    ImageButton logoutButton;
    List<CallPersons> callPersons;
    Screen currentScreen;
    ImageView imageView;
    /**
     * Path of the latest image file; written by both createImageFile variants and by storeImage,
     * read by the decode and upload steps.
     */
    String securityPhotoPath;
    String emergencyPhotoPath;
    private boolean mAppClosing;
    ImageView patrolImage;
    TextView scanIntimationTextLeft;
    TextView scanIntimationTextRight;
    TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        // The view model must exist first, because initData, setAdmins and several click handlers
        // read the current user through it.
        inject();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        song = MediaPlayer.create(QrScannerActivity.this, R.raw.alerts);
        // View fields are looked up before setSupportActionBar uses toolbar and before initData
        // and setListener touch the buttons and text views.
        viewReferFields();
        setSupportActionBar(toolbar);
        permission();
        initBottomSheet();
        initAnimation();
        cameraPermission();
        onCallPermissionCheck();
        checkInternetConnection();
        // Keeps the display awake for the whole patrol so the guard need not unlock between
        // checkpoints.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These three views are found here rather than in viewReferFields; setListener
        // dereferences all of them, so the lookups must come before it.
        verifyButton = findViewById(R.id.verify_bottom_button);
        takePicButton = findViewById(R.id.add_photo);
        sendButton = findViewById(R.id.send_button);
        initData();
        receiver();
        setListener();
        setAdmins();
    }
    private void setAdmins() {
        // The contact list loads in the background; until a successful result arrives callPersons
        // stays null and the call button shows a toast instead of a dialog.
        FactoryMethods.getPatrolRepository().getCallPersons(mainViewModel.getCurrentUser(this).branchId).observe(this, new Observer<Result<List<CallPersons>>>() {
            @Override
            public void onChanged(Result<List<CallPersons>> result) {
                if (result.isSuccess()) {
                    setCallAdmin(result.getData());
                }
            }
        });
    }

    public void setCallAdmin(List<CallPersons> callAdmin) {
        this.callPersons = callAdmin;
    }

    private void receiver() {
        // Shows the launching intent's title and message in a one-button dialog; when both extras
        // are absent nothing is shown.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String title = extra.getString("title");
            String msg = extra.getString("message");
            String trip = extra.getString("trip");
            if (title == null && msg == null) {
                return;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(QrScannerActivity.this);
            alert.setMessage(msg)
                    .setTitle(title)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = alert.create();
            dialog.show();
        }

    }

    private void onCallPermissionCheck() {
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        }
    }

    private void cameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }
    }

    private void permission() {
        // Without a flash unit the dialog's OK finishes the activity, since the torch button
        // depends on it.
        Boolean isFlashAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!isFlashAvailable) {
            showNoFlashError();
        }
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first camera id is kept for torch control; if listing throws, mCameraId stays
            // null.
            mCameraId = mCameraManager.getCameraIdList()[0];
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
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
    private void checkInternetConnection() {
        if(!InternetConnection.checkConnection(QrScannerActivity.this)){
            internetIntimationAlert();
        }
    }

    private void initData() {
        // The toolbar shows the user's title and branch when a user is stored; the patrol state
        // below is reset whether or not one is.
        User user = mainViewModel.getCurrentUser(QrScannerActivity.this);
        if (user != null){
            toolbar.setTitle(user.title);
            toolbar.setSubtitle(user.branchName);
        }
        // fromLogin is a static one-shot flag and is cleared here; the lines after it set the same
        // Start tag and text in either case.
        if (MainViewModel.fromLogin) {
            startButton.setTag("Start");
            startButton.setText("Start");
            MainViewModel.fromLogin = false;
        }
        // Scanning stays disabled until start() gets a tour id from the server, so a scan can
        // never be reported without one.
        qrScannerButton.setEnabled(false);
        cameraButton.setVisibility(View.GONE);
        getQrCode();
        startButton.setTag("Start");
        startButton.setText("Start");
        succesText.setText("Patrol is Ready to start");
        succesText.setTextColor(Color.parseColor("#BA6614"));
    }
    private void fragmentNavigator(Screen currentScreen) {
        // Only CHANGE_PASSWORD leads anywhere; any other screen is recorded in currentScreen and
        // otherwise ignored.
        this.currentScreen = currentScreen;
        switch (currentScreen) {
            case CHANGE_PASSWORD:
                navigateToChangePassword();
                break;
        }
    }
    private void navigateToChangePassword() {
        Intent intent = new Intent(QrScannerActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
        finish();
    }
    private void getQrCode() {
        User user = mainViewModel.getCurrentUser(QrScannerActivity.this);
        if (user == null) {
            return;
        }
        int branchId = user.branchId;
        // The observer is bound to this activity's lifecycle, so a result arriving after it is
        // destroyed is not delivered.
        FactoryMethods.getPatrolRepository().getQRInfo(branchId).observe(this, new Observer<Result<List<QRPoints>>>() {
            @Override
            public void onChanged(Result<List<QRPoints>> listResult) {
                // Worked case: 7 points give alertPoint 7 / 2 = 3 by integer division, so the
                // photo request opens right after the third accepted scan; a single point gives 0,
                // which index never equals since it is first compared after going up to 1.
                if (listResult.isSuccess()) {
                    MainViewModel.qrPoints = listResult.getData();
                    // alertPoint stays -1 until this list arrives. Because index starts at 0 and
                    // only goes up, -1 is never matched.
                    // The photo check is requested halfway through the patrol
                    alertPoint = MainViewModel.qrPoints.size() / 2;
                    updateRecyclerView(MainViewModel.qrPoints);
                }
            }
        });
    }

    public void updateRecyclerView(List<QRPoints> list) {
        // A fresh adapter is built over the list object it is given; verification later changes
        // items of that same list and notifies qrAdapter, so the rows reflect scans without a
        // reload.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        qrAdapter = new QRAdapter(QrScannerActivity.this, list);
        recyclerView.setAdapter(qrAdapter);
    }

    private void inject() {
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
    }
    private void setListener() {
        // The Start button serves both for starting a patrol and, after completion, as Refresh;
        // startPatrol picks the action from its tag.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPatrol();
            }
        });
        qrScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanning();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    // changeState runs once the upload has started, without waiting for it to
                    // finish. It closes the sheet, re-enables scanning and sets isFaceScanned. A
                    // later upload failure reopens the sheet through imageRequest.
                    if (sendEmergencyImage()) {
                        changeState();
                    }

                } else {
                    Toast.makeText(QrScannerActivity.this, "No Internet,Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takePic passes no output file, so the camera returns only a small bitmap in the
                // result's data extra, which updateImageUI keeps in photo.
                takePic(REQUEST_IMAGE_CAPTURE_PATROL);
            }
        });

        tourchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click inverts the torch; the flag flips even if switchFlashLight hits a
                // CameraAccessException and leaves the torch unchanged.
                if (!tourch) {
                    switchFlashLight(true);
                    tourch = true;
                }else{
                    switchFlashLight(false);
                    tourch = false;
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callPersons is null until setAdmins receives a successful contact list.
                if(callPersons!=null){
                    CallDialogFragment callDialogFragment = CallDialogFragment.newInstance(callPersons);
                    callDialogFragment.show(getSupportFragmentManager(),"dialog");
                }else{
                    Toast.makeText(getApplicationContext(),"No Contacts available",Toast.LENGTH_LONG).show();
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This capture writes a full-size image to a file prepared in advance, unlike the
                // thumbnail flow of takePicButton.
                dispatchTakePictureIntent(REQUEST_IMAGE_CAPTURE_EMERGENCY);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog();
            }
        });
    }

    public void switchFlashLight(boolean status) {
        try {
            // setTorchMode needs the id picked in permission(); the tint only changes when the
            // call does not throw.
            mCameraManager.setTorchMode(mCameraId, status);

            if (status){
                // Orange marks the torch as on, the pale tint as off.
                tourchButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff9708")));
            }else{
                tourchButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#b5e7dc")));
            }
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void startPatrol() {
        // The tag is compared by reference, which matches because every setTag call in this class
        // passes a string literal and equal literals are the same interned object; the Running tag
        // matches neither branch, so a click while it is set does nothing.
        if (startButton.getTag() == "Start") {
            initPatrol();
        }
        if (startButton.getTag() == "Restart"){
            reCreate();
        }
    }
    private void reCreate() {
        // Every point is set back to -1, the value verification replaces with 0 on a scan, before
        // this activity hands over to SplashActivity and finishes.
        for (int i = 0; i<=MainViewModel.qrPoints.size()-1; i++){
            MainViewModel.qrPoints.get(i).isVerified=-1;
            recyclerView.getAdapter().notifyItemChanged(i);
        }
        startButton.setTag("Start");
        startButton.setText("Start");
        succesText.setText("Patrol is ready to start");
        succesText.setTextColor(Color.parseColor("#BA6614"));
        navigateToSplash();
    }
    private void navigateToSplash() {
        Intent intent = new Intent(QrScannerActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    public void scanning() {
        // Launches the zxing scanner restricted to QR codes with rotation allowed; the decoded
        // text comes back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt("Scan a barcode");
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }
    private void viewReferFields() {
        recyclerView = findViewById(R.id.activity_patrol_recyclerview);
        startButton = findViewById(R.id.activity_patrol_start_button);
        succesText = findViewById(R.id.activity_patrol_success_message);
        qrScannerButton = findViewById(R.id.scanner_button);
        bottomSheetTitle = findViewById(R.id.activity_image_capture_title);
        coordinatorLayout = findViewById(R.id.root_layout);
        toolbar = findViewById(R.id.patrol_toolbar);
        versionText = findViewById(R.id.app_version);
        tourchButton = findViewById(R.id.activity_patrol_tourch_light_button);
        callButton = findViewById(R.id.activity_patrol_emergency_call);
        cameraButton = findViewById(R.id.activity_patrol_emergency_camera);
        logoutButton = findViewById(R.id.logout_button);
        progressBar = findViewById(R.id.progress_bar);
        patrolImage = findViewById(R.id.patrol_image);
        // The progress bar stays hidden until sendEmergencyImage starts an upload.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes other than the integrator's own, so
        // camera results fall through to super and to the checks below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            // A null content means the scan was cancelled or failed; a decoded code is shown in a
            // toast after verification has handled it.
            if (contents != null) {
                verification(contents);
                Toast.makeText(getApplicationContext(), contents, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "QR code capture canceled or failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Patrol photos arrive as a thumbnail in the result extras.
        if (requestCode == REQUEST_IMAGE_CAPTURE_PATROL && resultCode == RESULT_OK) {
            addPatrolToChecklist();
            Bundle extras = data.getExtras();
            updateImageUI(extras);
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE_EMERGENCY && resultCode == RESULT_OK){
            addEmergencyImageToCheckList();
            setPic(REQUEST_IMAGE_CAPTURE_EMERGENCY);
        }
    }

    private void addEmergencyImageToCheckList() {
    }

    private void addImageToCheckList() {
    }

    private void addPatrolToChecklist() {
    }

    private void updateImageUI(Bundle extras) {
        // A capture without extras has no thumbnail to show, so the guard is asked to retake it
        // and photo keeps its previous value.
        if (extras == null){
            Toast.makeText(this, "Please Retake Photo", Toast.LENGTH_SHORT).show();
            return;
        }
        // The thumbnail kept in photo is what savePhoto later compresses to a file for upload.
        photo = (Bitmap) extras.get("data");
        patrolImage.setImageBitmap(photo);
    }

    private void verification(String contents) {
      // Codes outside the branch list get a toast, repeated codes are ignored without a message,
      // and only a first scan of a branch code changes any state.
      if(!isBranchCode(contents)){
          Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_LONG).show();
      }
      else if(isNotScannedYet(contents)) {
          User user = mainViewModel.getCurrentUser(QrScannerActivity.this);
          int userId = user.userId;
          int branchId = user.branchId;
          int tourId = MainViewModel.tourId;
          // The loop stops at the first point whose hash equals the scanned text, so at most one
          // point is marked per scan.
          for (QRPoints point : MainViewModel.qrPoints) {
              if (point.qrHashCode.compareTo(contents) == 0) {
                  point.isVerified = 0;
                  int qrcodeId = point.qrCodeId;
                  String hashValue = point.qrHashCode;
                  qrAdapter.notifyDataSetChanged();
                  // Recording the hash here is what makes isNotScannedYet reject a second scan of
                  // the same point.
                  selectedValue.add(hashValue);
                  // The checkpoint report is sent without waiting for it; a failure only shows the
                  // server's message, and the point stays marked and counted.
                  FactoryMethods.getPatrolRepository().createCheckPoints(userId, branchId, tourId, qrcodeId).observe(this, new Observer<Result<CreateCheckPoints>>() {
                      @Override
                      public void onChanged(Result<CreateCheckPoints> createCheckPointsResult) {
                          if (!createCheckPointsResult.isSuccess()) {
                              Toast.makeText(getApplicationContext(), createCheckPointsResult.getErrorMessage(), Toast.LENGTH_LONG).show();
                          }
                      }
                  });
                  // Worked case with 4 points: alertPoint is 2, so the second accepted scan brings
                  // index to 2 and opens the photo request unless a photo was already sent; the
                  // fourth brings index to 4, above 4 - 1 = 3, which closes the trip.
                  MainViewModel.index++;
                  if ((MainViewModel.index == alertPoint) && !isFaceScanned) {
                      imageRequest();
                  }
                  // Reached once every point has been accepted, because repeats are rejected and
                  // index grows by one per accepted scan.
                  if (MainViewModel.index > MainViewModel.qrPoints.size() - 1) {
                      // stop() closes the trip on the server; the button then shows Refresh under
                      // the Restart tag, and the logout dialog opens at once.
                      stop();
                      startButton.setEnabled(true);
                      succesText.setTextColor(Color.parseColor("#009624"));
                      succesText.setText("Patrol Completed");
                      startButton.setTag("Restart");
                      startButton.setText("Refresh");
                      showAlertDialog();
                  }
                  break;
              }
          }
      }
    }

    // Returns true when the code has not been scanned yet
    private boolean isNotScannedYet(String contents) {
        // A compareTo result of 0 means the two strings hold the same characters, so matching is
        // exact and case-sensitive.
        for (int i = 0; i<selectedValue.size(); i++){
            if (selectedValue.get(i).compareTo(contents) == 0){
                return false;
            }
        }
        return true;
    }

    // Returns true when the code belongs to one of the branch's QR points
    private boolean isBranchCode(String raw) {
        // With an empty point list this returns false, so any scan is reported as invalid.
        for(int i=0; i<=MainViewModel.qrPoints.size()-1; i++){
            if (MainViewModel.qrPoints.get(i).qrHashCode.compareTo(raw) == 0){
                return true;
            }
        }
        return false;
    }

    private void initBottomSheet() {
        bottomSheetLayout = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The sheet stays hidden until imageRequest makes it visible.
        bottomSheetLayout.setVisibility(View.GONE);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Expanding the sheet stops the title blinking, the vibration and the tone, so the
                // alerts cease while the guard is looking at it.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetTitle.clearAnimation();
                    vibrator.cancel();
                    song.pause();
                }
                // Collapsing hands control to checkbehaviour, which re-raises the alerts unless a
                // photo upload has started.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    checkbehaviour();
                }
                Log.d(TAG, "onStateChanged: " + newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void initAnimation() {
        // Fades in over 100 ms and back out with reversing repeats that never end, so the target
        // blinks roughly five times a second.
        anim.setDuration(100);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
    }

    private void vibrateAlert() {
        // The pattern is 0 ms wait, 400 ms on, 3000 ms off, 400 ms on. Repeat index 0 loops the
        // whole 3.8 s cycle until vibrator.cancel().
        long[] pattern = {0, 400, 3000, 400};
        vibrator.vibrate(pattern, 0);
    }

    private void startToneAlert() {
        // The tone loops until song.pause.
        song.setLooping(true);
        song.start();
    }

    public void imageRequest() {
        // Disabling the scanner holds the patrol at this checkpoint until changeState re-enables
        // it after a photo upload starts.
        bottomSheetLayout.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        qrScannerButton.setEnabled(false);
        startToneAlert();
    }

    private void start() {
        User user = mainViewModel.getCurrentUser(QrScannerActivity.this);
        int securityId = user.userId;
        // Address id 0 and the comment in are sent as fixed values with the user id to open a
        // tour.
        int addressId = 0;
        String comment = "in";
        FactoryMethods.getPatrolRepository().updateLocationStatus(securityId, addressId, comment).observe(this, new Observer<Result<TourStatus>>() {
            @Override
            public void onChanged(Result<TourStatus> tourStatusResult) {
                // Only a successful response stores the tour id and unlocks scanning; initPatrol
                // has already disabled the Start button before this request.
                if (tourStatusResult.isSuccess()) {
                    TourStatus status = tourStatusResult.getData();
                    MainViewModel.tourId = status.tourId;
                    Toast.makeText(getApplicationContext(), "Tour Started", Toast.LENGTH_LONG).show();
                    qrScannerButton.setEnabled(true);
                    startButton.setEnabled(false);
                    startButton.setTag("Running");
                    succesText.setText("Patrol on progress");
                    initScan = false;
                    takePicButton.setVisibility(View.VISIBLE);
                    succesText.setTextColor(Color.parseColor("#0d47a1"));
                    animateScanButton();
                }
            }
        });
    }
    public void animateScanButton() {
        // The scan button blinks for the timer's 3000 ms and then the shared animation is
        // cancelled; onTick, called every 1000 ms, does nothing.
        qrScannerButton.startAnimation(anim);
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                anim.cancel();
            }

        }.start();
    }
    public void stop() {
        User user = mainViewModel.getCurrentUser(QrScannerActivity.this);
        int userId = user.userId;
        // The exit flag 1 and the stored tour id are sent with the user id to close the trip.
        int exit = 1;
        FactoryMethods.getPatrolRepository().closeTrip(userId, exit, MainViewModel.tourId).observe(QrScannerActivity.this, new Observer<Result<ResponseBody>>() {
            @Override
            public void onChanged(Result<ResponseBody> responseBodyResult) {
                if (responseBodyResult.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "Tour Completed", Toast.LENGTH_LONG).show();
                    // After a confirmed close no further scans are possible until a new patrol is
                    // started.
                    qrScannerButton.setEnabled(false);
                    cameraButton.setVisibility(View.GONE);
                }
            }
        });
    }
    private void sendSecurityImage() {
        User user = mainViewModel.getCurrentUser(QrScannerActivity.this);
        int securityId = user.userId;
        SecurityImage image = new SecurityImage();
        int tourId = MainViewModel.tourId;
        image.securityId = securityId;
        image.securityImage = securityPhotoPath;
        File file = new File(image.securityImage);
        MultipartBody.Part securityImage = MultipartBody.Part.createFormData("tour_image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        FactoryMethods.getPatrolRepository().uploadSecurityImage(securityImage, securityId, tourId).observe(this, new Observer<Result<ResponseBody>>() {
            @Override
            public void onChanged(Result<ResponseBody> responseBodyResult) {
                if (responseBodyResult.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "Image Uplodaed sucessfully", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    public void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture nothing happens; a file that cannot be created
        // also stops the launch.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile(requestCode);
            if (photoFile != null) {
                // FileProvider turns the private file into a content Uri the camera app may write
                // to; getUriForFile throws if the authority string does not match a provider
                // declared for the app.
                Uri photoUri = FileProvider.getUriForFile(this,
                        "com.elnevio.security_tracking.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }
    public void takePic(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output Uri is given, so the result carries only the thumbnail bitmap.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, requestCode);
        }
    }
    private File createImageFile(int request) {
        // Create an image file name
        File image = null;
        try {
            // The name is JPEG_, a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile
            // inserts random digits before the .png suffix, so two captures in the same second
            // still get distinct files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".png",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            // On an IO error the exception is logged to the server and null is returned, which
            // makes dispatchTakePictureIntent skip the capture.
            AppLog.updateLogToServer(e, TAG, UtilityMethods.getLoggedInUser(QrScannerActivity.this));
        }
        if (image == null) {
            return null;
        }

        if (request == REQUEST_IMAGE_CAPTURE_EMERGENCY) {
            securityPhotoPath = image.getAbsolutePath();
        }
        if (request == REQUEST_IMAGE_CAPTURE_PATROL) {
            securityPhotoPath = image.getAbsolutePath();
        }
        // securityPhotoPath ends up holding this file's path whatever the request code, so the
        // latest created file wins.
        securityPhotoPath = image.getAbsolutePath();

        return image;
    }

    private void setPic(int requestImageCapture) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // Determine how much to scale down the image
        int scaleFactor = 3;

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        // A sample size of 3 is rounded down by the decoder to the power of two 2, so a 4000x3000
        // photo decodes at 2000x1500.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = null;
        if (requestImageCapture == REQUEST_IMAGE_CAPTURE_PATROL) {
            bitmap = BitmapFactory.decodeFile(securityPhotoPath, bmOptions);
        }
        if (requestImageCapture == REQUEST_IMAGE_CAPTURE_EMERGENCY) {
            bitmap = BitmapFactory.decodeFile(securityPhotoPath, bmOptions);
            // For emergency captures the reduced bitmap is written back over the same file before
            // the confirmation dialog shows it.
            prepareImage(bitmap, requestImageCapture);
        }
        if (requestImageCapture == REQUEST_IMAGE_CAPTURE_EMERGENCY) {
            createImageBuilder(bitmap);
        } else if (requestImageCapture == REQUEST_IMAGE_CAPTURE_PATROL) {
            patrolImage.setImageBitmap(bitmap);
        }
    }

    private void createImageBuilder(Bitmap bitmap) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.image_view_dialog);
        dialog.setTitle("Confirmation");
        // The dialog's image view replaces the imageView field on each call; its send button
        // starts an upload through sendEmergencyImage.
        imageView = dialog.findViewById(R.id.emp_image);
        ProgressBar progressBar = dialog.findViewById(R.id.emp_progress);
        Button button = dialog.findViewById(R.id.send_button);
        dialog.show();
        imageView.setImageBitmap(bitmap);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmergencyImage();
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when either Wi-Fi or mobile data reports a connection. Devices without one of them
        // return null for it.
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    private File savePhoto() {
        // Without a thumbnail from a patrol capture there is nothing to write, and null makes
        // sendEmergencyImage stop before uploading.
        if (photo == null) {
            return null;
        }
        File file = null;
        try {
            file = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private File createImageFile() throws IOException {
        // The prefix is Photo_ plus the current minute, 0 to 59; createTempFile adds random
        // digits, so files made in the same minute do not collide.
        int i = Calendar.getInstance().get(Calendar.MINUTE);
        String fileName = "Photo_" + i;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(fileName, ".png", storageDir);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            // Pointing securityPhotoPath at this file makes it the latest image for the other
            // upload and decode steps.
            securityPhotoPath = file.getAbsolutePath();
            return file;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean sendEmergencyImage() {
        // The progress bar and disabled send button block a second tap until the upload fails here
        // or changeState resets them.
        progressBar.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        User user = mainViewModel.getCurrentUser(QrScannerActivity.this);
        int securityId = user.userId;
        SecurityImage image = new SecurityImage();
        int tourId = MainViewModel.tourId;
        image.securityId = securityId;
        image.securityImage = securityPhotoPath;
        // The uploaded file is built from the photo field, which holds the thumbnail from the
        // patrol capture. When no patrol photo exists, savePhoto returns null, nothing is sent and
        // false is returned.
        File file = savePhoto();
        if (file == null) {
            Toast.makeText(this, "Can't save Photo, please retry", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            sendButton.setEnabled(true);
            return false;
        }
        MultipartBody.Part securityImage = MultipartBody.Part.createFormData("tour_image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        // The returned true only means the upload was started; the outcome is handled in this
        // observer.
        FactoryMethods.getPatrolRepository().uploadSecurityImage(securityImage, securityId, tourId).observe(this, new Observer<Result<ResponseBody>>() {
            @Override
            public void onChanged(Result<ResponseBody> responseBodyResult) {
                if (responseBodyResult.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "Image Updated Successfully", Toast.LENGTH_LONG).show();
                } else {
                    // On failure the photo sheet is reopened and the snackbar action labelled
                    // CLOSE starts another upload attempt, while the send button becomes usable
                    // again.
                    imageRequest();
                    Snackbar snackbar = Snackbar.make(coordinatorLayout,  "Image Upload Failed...Retry", Snackbar.LENGTH_LONG);
                    snackbar.setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendEmergencyImage();
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                    Toast.makeText(getApplicationContext(), responseBodyResult.getErrorMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    sendButton.setEnabled(true);
                }
            }
        });
        return true;
    }
    private void prepareImage(Bitmap bitmap, int requestImageCapture) {
        // Both branches overwrite the file at securityPhotoPath with the given bitmap; other
        // request codes do nothing.
        if (requestImageCapture == REQUEST_IMAGE_CAPTURE_EMERGENCY) {
            File file = new File(securityPhotoPath);
            storeImage(file, bitmap);
        } else if (requestImageCapture == REQUEST_IMAGE_CAPTURE_PATROL) {
            File pictureFile = new File(securityPhotoPath);
            storeImage(pictureFile, bitmap);
        }
    }

    private void storeImage(File pictureFile, Bitmap bitmap) {
        // A null file is only logged, and the bitmap is not stored.
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The quality value 90 has no effect on the lossless PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            securityPhotoPath = pictureFile.getAbsolutePath();
            fos.close();
        } catch (FileNotFoundException e) {
            // Write failures are logged locally and to the server; securityPhotoPath is then left
            // as it was.
            AppLog.updateLogToServer(e, TAG, UtilityMethods.getLoggedInUser(QrScannerActivity.this));
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            AppLog.updateLogToServer(e, TAG, UtilityMethods.getLoggedInUser(QrScannerActivity.this));
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }

    }
    public void checkbehaviour() {
        // Runs when the sheet collapses: until a photo upload starts it clears the photo path and
        // restarts the blinking title, the looping vibration and the tone, so collapsing the sheet
        // does not dismiss the request.
        if (!isFaceScanned && !initScan) {
            securityPhotoPath = null;
            bottomSheetTitle.startAnimation(anim);
            vibrateAlert();
            song.start();
        }
    }

    public void showAlertDialog() {
        // Also shown automatically when a patrol completes; NO only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Dialog);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to Logout?");
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // YES empties the static point list and the stored session before opening the
                // login chooser, so the next patrol starts from freshly loaded data.
                MainViewModel.qrPoints.clear();
                mainViewModel.clearSession(getApplicationContext());
                navigateToMain();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    public void navigateToMain() {
        Intent intent = new Intent(QrScannerActivity.this, MultiLoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void internetIntimationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(QrScannerActivity.this);
        builder.setTitle("Internet Required");
        builder.setMessage("Press Ok to exit app and turn on your mobile data or Make Connection with wifi then Open app again");
        // Shown once at creation when there is no connection; OK only dismisses the dialog and the
        // activity keeps running.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; only the snackbar's YES action within its
        // display time leaves, by way of RootActivity.
        showExitAlertDialog();
    }

    private void showExitAlertDialog() {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "Are you sure you want leave?",
                        Snackbar.LENGTH_LONG);
        snackbar.setAction("YES", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toRoot();
            }
        });
        snackbar.setActionTextColor(Color.parseColor("#BA6614"));
        snackbar.show();
    }

    public void toRoot() {
        startActivity(new Intent(QrScannerActivity.this, RootActivity.class));
        finish();
    }

    public static String getMessage(Throwable e){
        // A null argument throws with the message exception; a throwable without a message falls
        // back to toString, which includes its class name.
        Objects.requireNonNull(e, "exception");
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private String[] getNotGrantedPermissions() {
        ArrayList<String> permissions = new ArrayList();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // The result holds CAMERA when it is not granted and is empty otherwise.
        return permissions.toArray(new String[permissions.size()]);
    }

    private void requestPermissions(String[] permissions) {
        // Answers to this request arrive in onRequestPermissionsResult under
        // REQUEST_CAMERA_PERMISSION.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        mAppClosing = true;

        // Leaving the screen stops the looping vibration; it restarts only when checkbehaviour
        // runs again.
        vibrator.cancel();
        // After stop(), a MediaPlayer must be prepared again before start() can play, so a playing
        // tone is paused instead.
        if (song.isPlaying()) {
            song.pause();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The player's resources are freed here, and song can no longer be started after this
        // point.
        song.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                mPermissions.clear();
                // An empty result array, as when the request is interrupted, skips the check and
                // leaves mPermissions empty.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        mPermissions.put(permissions[i], grantResults[i]);
                    }
                    if (mPermissions.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "Permission not granted");

                    } else {
                        Log.i(TAG, "Permission granted");
                    }

                }
                break;
            }
            case MY_CAMERA_REQUEST_CODE: {
                // An empty result array counts as a denial in this branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

    }

    private void initState() {
        // Hides the photo sheet and stops the vibration before a new patrol is requested.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetLayout.setVisibility(View.GONE);
        vibrator.cancel();
        initPatrol();
    }

    private void initPatrol() {
        if (MainViewModel.qrPoints.size() != 0) {
            // The static index restarts at 0 and Start is disabled so a second tap cannot open
            // another tour while start() is waiting for the server.
            MainViewModel.index = 0;
            startButton.setEnabled(false);
            start();
        } else {
            // An empty point list, including one cleared at logout or not yet loaded, means there
            // is nothing to patrol.
            Toast.makeText(getApplicationContext(), "No registered location here", Toast.LENGTH_LONG).show();
        }
    }

    public void changeState() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetLayout.setVisibility(View.GONE);
        qrScannerButton.setEnabled(true);
        song.pause();
        vibrator.cancel();
        // From here on neither verification nor checkbehaviour raises the photo request again in
        // this instance.
        isFaceScanned = true;
        progressBar.setVisibility(View.GONE);
        sendButton.setEnabled(true);
    }

    private void noData() {
        Intent intent = new Intent(QrScannerActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void invalidFaceAlert() {
        Toast.makeText(getApplicationContext(), "invalid face", Toast.LENGTH_SHORT).show();
    }

    private void patrol() {
        // Opening a fresh instance and finishing this one keeps the static points and index but
        // starts with an empty selectedValue and an alertPoint of -1 until getQrCode loads the
        // points again.
        Intent intent = new Intent(QrScannerActivity.this, QrScannerActivity.class);
        startActivity(intent);
        finish();
    }

}
