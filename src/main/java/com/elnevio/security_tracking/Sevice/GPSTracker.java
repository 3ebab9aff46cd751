/*
 * A started-only service with no work in it; onBind returns null, so binding gets no interface.
 */
package com.elnevio.security_tracking.Sevice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GPSTracker extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
