/*
 * Checks ImageUploadWorker against StandIns.patrolApi. A tour is opened for security id 11, then
 * the worker is run directly with an image's worker data, once for that tour and once for another
 * tour id.
 */
package com.elnevio.security_tracking;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.models.SecurityImage;
import com.elnevio.security_tracking.models.TourStatus;
import com.elnevio.security_tracking.worker.ImageUploadWorker;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Executors;

import stubs.StandIns;

public class ImageUploadWorkerTest extends AppTestBase {

    private ListenableWorker.Result upload(int tourId) {
        SecurityImage image = new SecurityImage("iVBORw0KGgo=");
        image.securityId = 11;
        image.tourId = tourId;
        // TestWorkerBuilder builds the worker with the given executor, and doWork runs it on this
        // thread, returning its result directly.
        return TestWorkerBuilder.from(app, ImageUploadWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(image.toWorkerData()).build().doWork();
    }

    @Test
    public void workerUploadsItsImageOrRetries() {
        // Opens a tour first so that the upload can name a tour the server knows.
        LiveData<Result<TourStatus>> tour = FactoryMethods.getPatrolRepository().updateLocationStatus(11, 0, "in");
        await(() -> tour.getValue() != null);
        int tourId = tour.getValue().getData().tourId;
        // Image count taken before the uploads, so new entries can be found by index.
        int images = StandIns.patrolApi.images.size();

        assertEquals(ListenableWorker.Result.success(), upload(tourId));
        JsonObject received = StandIns.patrolApi.images.get(images);
        assertEquals(11, received.get("user_id").getAsInt());
        assertEquals(tourId, received.get("tour_id").getAsInt());
        assertEquals("iVBORw0KGgo=", received.get("tour_image").getAsString());

        // For the other tour id, the worker asks for a retry and the server records no new image.
        assertEquals(ListenableWorker.Result.retry(), upload(999999));
        assertEquals(images + 1, StandIns.patrolApi.images.size());
    }
}
