/*
 * Holds app-wide screen state in two ways: static fields that any instance or class reads and
 * writes directly, and per-instance LiveData for the current location and the navigation target.
 * Producers call setLocation and navigateTo, and observers subscribe through getCachedLocation and
 * getNavigation.
 */
package com.elnevio.security_tracking.dependency.ViewModel;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnevio.security_tracking.dependency.Screen;
import com.elnevio.security_tracking.models.Face;
import com.elnevio.security_tracking.models.LocationPoints;
import com.elnevio.security_tracking.models.QRPoints;
import com.elnevio.security_tracking.models.RegesteredLocation;
import com.elnevio.security_tracking.models.SecurityImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainViewModel extends BaseViewModel {


    /**
     * Static, so these lists outlive any one ViewModel or fragment. LandMarksFragment appends to
     * locationPoints and clears it in place.
     */
    public static List<QRPoints> qrPoints = new ArrayList<>();
    public static List<LocationPoints> locationPoints = new ArrayList<>();
    public static List<RegesteredLocation> regesteredLocations = new ArrayList<>();
    public static List<Face> faces;
    public static int tourId = -1;
    public static boolean fromLogin = false;
    public static int index = -1;
    public static HashMap<String, byte[]> templates = new HashMap<>();
    public static int location = -1;
    public static Face face;
    public static SecurityImage securityImage;

    public int fromPatrol = -1;
    private MutableLiveData<Screen> navigateTo = new MutableLiveData<>();
    private MutableLiveData<Location> locationLiveData = new MutableLiveData<>();

    public void setLocation(Location location) {
        // postValue may be called from any thread. The value reaches observers later on the main
        // thread, and if several are posted before then, only the last is delivered.
        locationLiveData.postValue(location);
    }

    public LiveData<Location> getCachedLocation() {
        return locationLiveData;
    }

    public void navigateTo(Screen screen) {
        // setValue must run on the main thread and reaches active observers at once.
        navigateTo.setValue(screen);
    }

    public LiveData<Screen> getNavigation() {
        return navigateTo;
    }

}
