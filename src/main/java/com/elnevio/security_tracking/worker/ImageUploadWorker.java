/*
 * Uploads one security image, rebuilt from the work's input data, through the patrol repository,
 * and asks WorkManager to retry when the update fails.
 */
package com.elnevio.security_tracking.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.models.SecurityImage;
import com.elnevio.security_tracking.repository.PatrolRepository;

public class ImageUploadWorker extends Worker {
    private PatrolRepository patrolRepository;


    private void inject(){
         patrolRepository = FactoryMethods.getPatrolRepository();
    }

    public ImageUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        inject();
    }

    @Override
    public Result doWork() {
        // Fetches the repository again on each run, so the upload uses whatever the factory
        // returns at that moment.
        inject();
        SecurityImage securityImage = SecurityImage.fromWorkerData(getInputData());
        // WorkManager runs this on a background thread, so the upload waits for its answer here.
        if (patrolRepository.updateSecurityImage(securityImage).isSuccess()) {
            return Result.success();
        }
        // Retry makes WorkManager reschedule this same input under the request's backoff policy.
        return Result.retry();
    }
}
