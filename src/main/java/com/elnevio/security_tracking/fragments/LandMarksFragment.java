/*
 * Lets a user record a route of landmark coordinates and submit it. Set fills the latitude and
 * longitude fields from the latest location in the activity-scoped MainViewModel. Add appends them
 * to the static MainViewModel.locationPoints list if they are far enough from the previous point.
 * Submit posts the list with the current user's branch and user ids through the patrol repository
 * and opens PatrolActivity on success. Because the list is static, points survive view recreation,
 * and setData redraws them.
 */
package com.elnevio.security_tracking.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.PatrolActivity;
import com.elnevio.security_tracking.R;
import com.elnevio.security_tracking.adapter.LandmarksAdapter;
import com.elnevio.security_tracking.dependency.AppConstance;
import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.models.LocationPoints;
import com.elnevio.security_tracking.models.PostLocationData;
import com.elnevio.security_tracking.repository.UserRepository;

import java.util.List;

import okhttp3.ResponseBody;

public class LandMarksFragment extends Fragment {

    EditText latitudeText;
    EditText langitudeText;
    Button setButton;
    Button addButton;
    Button submitButton;
    Button clearButton;
    RecyclerView recyclerView;

    /**
     * Scoped to the activity, so it is the same instance the activity posts locations into.
     */
    MainViewModel mainViewModel;


    public LandMarksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_land_marks, container, false);
        // inject and viewReferFields must run before setData and setListener, which use
        // mainViewModel and the views they assign.
        inject();
        viewReferFields(view);
        setData();
        // Add starts disabled until Set fills the fields from a location fix, and is disabled
        // again after each point is added.
        addButton.setEnabled(false);
        setListener();
        return view;
    }

    private void setData() {
        // Restores points kept from an earlier visit. With an empty list nothing is drawn and
        // location keeps its previous value.
        if (!MainViewModel.locationPoints.isEmpty()) {
            MainViewModel.location = AppConstance.LANDMARK;
            updateRecyclerView(MainViewModel.locationPoints);
        }
    }

    private void setListener() {

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared list is emptied in place, so every holder of that reference sees it
                // empty. The refresh only happens if updateRecyclerView has already attached an
                // adapter.
                MainViewModel.locationPoints.clear();
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocation();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainViewModel.location = AppConstance.LANDMARK;
                addLocation();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Drops any pending Set observation, so a late location fix no longer fills the
                // fields once Submit is tapped.
                removeLocationObserve();
                PostLocationData postLocationData = new PostLocationData();
                postLocationData.branchId = UserRepository.currentUser.branchId;
                postLocationData.userId = UserRepository.currentUser.userId;
                // The static list itself is assigned, not a copy.
                postLocationData.locationPoints = MainViewModel.locationPoints;

                // The fragment is the lifecycle owner, so the observer ends with this fragment. Each
                // tap adds another one. Only success navigates, and a failure gives no feedback.
                FactoryMethods.getPatrolRepository().postLocation(postLocationData).observe(LandMarksFragment.this, new Observer<Result<ResponseBody>>() {
                    @Override
                    public void onChanged(Result<ResponseBody> responseBodyResult) {
                        if (responseBodyResult.isSuccess()) {
                            navigateToPatrol(view);
                        }
                    }
                });
            }
        });


    }

    private void navigateToMain() {
    }

    /**
     * Uses the view's context to start PatrolActivity. Nothing finishes the current activity.
     */
    private void navigateToPatrol(View view) {
        Intent intent = new Intent(view.getContext(), PatrolActivity.class);
        view.getContext().startActivity(intent);

    }

    // Add Location
    private void addLocation() {
        // The first point needs no distance check and gets serial number 1.
        if (MainViewModel.locationPoints.size() == 0) {
            LocationPoints locationPoints = new LocationPoints();
            locationPoints.latitude = Double.parseDouble(latitudeText.getText().toString());
            locationPoints.langitude = Double.parseDouble(langitudeText.getText().toString());
            locationPoints.serialNo = 1;
            MainViewModel.locationPoints.add(locationPoints);
            updateRecyclerView(MainViewModel.locationPoints);
            latitudeText.setText("");
            langitudeText.setText("");
            addButton.setEnabled(false);
        } else if (MainViewModel.locationPoints.size() >= 1) {
            int lastIndex = MainViewModel.locationPoints.size() - 1;
            // The provider string is only a label; distanceTo uses just the coordinates set here.
            Location locationA = new Location("second");
            locationA.setLatitude(Double.parseDouble(latitudeText.getText().toString()));
            locationA.setLongitude(Double.parseDouble(langitudeText.getText().toString()));

            Location locationB = new Location("second");
            locationB.setLatitude(MainViewModel.locationPoints.get(lastIndex).latitude);
            locationB.setLongitude(MainViewModel.locationPoints.get(lastIndex).langitude);
            double distance = locationA.distanceTo(locationB);
            if (distance > 15) {
                LocationPoints locationPoints = new LocationPoints();
                locationPoints.latitude = Double.parseDouble(latitudeText.getText().toString());
                locationPoints.langitude = Double.parseDouble(langitudeText.getText().toString());
                // Serial numbers follow list size: with two points stored, the new one gets 3.
                locationPoints.serialNo = MainViewModel.locationPoints.size() + 1;
                MainViewModel.locationPoints.add(locationPoints);
                updateRecyclerView(MainViewModel.locationPoints);
                latitudeText.setText("");
                langitudeText.setText("");
                // Clearing the fields and disabling Add means a new Set is needed before the next
                // point, so one fix cannot be added twice.
                addButton.setEnabled(false);

            } else {
                Toast.makeText(getContext(), "Distance is Too short, ", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void updateRecyclerView(List<LocationPoints> locationPoints) {
        // Each call builds a fresh adapter and layout manager instead of updating the old adapter.
        LandmarksAdapter adapter = new LandmarksAdapter(this, locationPoints);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void setLocation() {

        // LiveData gives a newly active observer the latest value. If a location was already
        // posted, the fields fill at once; otherwise they fill on the next post.
        mainViewModel.getCachedLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                // Removes every location observer owned by this fragment, including ones left by
                // repeated Set taps, so each Set uses only one fix.
                removeLocationObserve();
                latitudeText.setText(String.valueOf(location.getLatitude()));
                langitudeText.setText(String.valueOf(location.getLongitude()));
                addButton.setEnabled(true);
                mainViewModel.getCachedLocation().removeObserver(this);
            }
        });
    }

    private void viewReferFields(View view) {
        latitudeText = view.findViewById(R.id.frag_land_marks_latitude);
        langitudeText = view.findViewById(R.id.frag_land_marks_langitude);
        setButton = view.findViewById(R.id.frag_land_marks_set_button);
        addButton = view.findViewById(R.id.frag_land_marks_add_button);
        submitButton = view.findViewById(R.id.frag_land_marks_submit_button);
        recyclerView = view.findViewById(R.id.frag_land_marks_recyclerview);
        clearButton = view.findViewById(R.id.frag_land_marks_clear_button);

    }

    private void inject() {
        // getActivity is non-null during onCreateView, which is where this runs.
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    }

    private void removeLocationObserve() {
        // Only observers registered with this fragment as owner are removed; those of other owners
        // stay.
        mainViewModel.getCachedLocation().removeObservers(this);
    }
}
