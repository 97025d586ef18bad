package com.jalnolin.android.merchant.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalnolin.android.merchant.MerchantApplication;
import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.issues.IssueTypesWrapper;
import com.jalnolin.android.merchant.jobs.JobRepository;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.manifest.JobManifestReport;
import com.jalnolin.android.merchant.login.LoginManager;
import com.jalnolin.android.merchant.appcore.KinesisReporter;
import com.jalnolin.android.merchant.network.api.JobService;
import com.jalnolin.android.merchant.network2.ResponseObserver;
import com.jalnolin.android.merchant.onboard.EnableKioskModeActivity;
import com.jalnolin.android.merchant.service.model.Job;
import com.jalnolin.android.merchant.service.model.JobsResponse;
import com.jalnolin.android.merchant.service.model.error.NetworkError;
import com.jalnolin.android.merchant.service.model.jobs.ResolutionType;
import com.jalnolin.android.merchant.service.model.kinesis.KinesisEvent;
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.util.JobSchedulerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class JobSyncManager {
    private static final String TAG = "d";
    /**
     * New requests are skipped for this long after a recorded sync: 25 s = 25,000 ms.
     */
    private static final long CACHE_VALIDITY_MILLIS = TimeUnit.SECONDS.toMillis(25);
    /**
     * How long a running sync may hold the in-progress flag before a new request takes over:
     * 300,000 ms. It is measured from the last recorded sync time, not from when the running sync
     * began.
     */
    private static final long RUNNING_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /**
     * After the store goes idle, requests within 204,000 ms of the idle mark are skipped.
     */
    private static final long IDLE_THRESHOLD_MILLIS = TimeUnit.SECONDS.toMillis(204);
    private static final Object SYNC_LOCK = new Object();

    /**
     * Static, so one flag is shared by every instance. It is only read and written under
     * SYNC_LOCK.
     */
    private static boolean syncInProgress = false;

    // cached timestamps
    private long lastSyncTimestamp = -1L;
    /**
     * Both start at -1. lastSyncTimestamp is the start of the latest attempt, whether or not it
     * was skipped. For idleSinceMillis, -1 means not idle and any other value is the attempt time
     * when no active jobs were counted.
     */
    private long idleSinceMillis = -1L;

    // injected dependencies
    AppPreferences storePreferences;
    JobService jobsApi;
    StoreMenuRepository storeMenuRepository;
    PlaceRepository storeHoursManager;
    IssueRepository issueTypeRepository;
    JobStore jobRepository;
    LoginManager loginManager;
    JobRepository jobActions;
    KinesisReporter analytics;
    AnalyticsTracker jobUpdates;

    /**
     * Instances come only from create(), and every injected field stays null until start() runs
     * the component injection.
     */
    private JobSyncManager() {

    }

    public static JobSyncManager create() {
        return new JobSyncManager();
    }

    /**
     * Inject dependencies into the JobSyncManager instance and request a sync.
     */
    public void start(Context context, JobSyncCallback callback) {
        ((MerchantApplication) context.getApplicationContext()).getAppComponent().inject(this);
        // Must follow the injection, because requestSync reads storePreferences and fetchJobs uses
        // jobsApi.
        requestSync(context, callback);
    }

    /**
     * Given a desired cache validity window, determine if we have recently
     * completed a job sync. This call is particularly useful in determining
     * if we should skip a sync request.
     *
     * @param cacheMillis The number of milliseconds to consider the cache being valid
     * @return            If the cache is considered valid
     */
    private boolean isCacheValid(long cacheMillis) {
        long lastSyncMillis = storePreferences.getLastJobSyncTs();
        long delta;

        // The stored time is compared with the current attempt time, so requestSync must set
        // lastSyncTimestamp first. Example: stored 10,000, attempt 30,000, delta 20,000, which is
        // valid under 25,000. A stored -1 also lands here, giving a delta larger than either
        // window, so a sync runs.
        if (lastSyncMillis < lastSyncTimestamp) {
            // determine how far the last sync mark is behind the current timestamp
            delta = lastSyncTimestamp - lastSyncMillis;
        } else if (lastSyncMillis < 0) {
            // enforce sync since we have never completed one in the past
            delta = Long.MAX_VALUE;
        } else {
            // Reached when the stored time is at or after the attempt time; a delta of -1 is
            // always under the window, so the request is skipped.
            delta = -1;
        }

        return (delta < cacheMillis);
    }

    /**
     * Reset the idle timestamp and indicate that the store is no longer idle.
     */
    public void resetIdleState() {
        Log.d(TAG, "Resetting idle state");
        // With -1 the idle check in requestSync always passes, because now minus -1 is far above
        // 204,000 ms.
        idleSinceMillis = -1L;
    }

    /**
     * Private helper method to request a sync based on a calculated window
     * of opportunity.
     */
    private void requestSync(Context context, JobSyncCallback callback) {
        // we are going to try and sync, set the timestamp that
        // we are attempting the request now so we continue to
        // check valid times at same scope
        lastSyncTimestamp = System.currentTimeMillis();

        // skip job sync request if the current delta is within the threshold
        if (lastSyncTimestamp - idleSinceMillis < IDLE_THRESHOLD_MILLIS) {
            // Example: idle since 1,000,000, attempt at 1,100,000, delta 100,000 < 204,000, so the
            // request is skipped. This return and the next leave syncInProgress untouched, but
            // lastSyncTimestamp has already moved to this attempt.
            Log.d(TAG, "Store is currently idle, skipping job sync request");
            return;
        }

        // skip job sync request if the cache is currently considered valid
        if (isCacheValid(CACHE_VALIDITY_MILLIS)) {
            Log.d(TAG, "Cache is currently valid and rejecting job sync request");
            return;
        }

        // synchronize all requests and drop this one if a sync
        // is already running and has not timed out yet
        synchronized (SYNC_LOCK) {
            // do we have a job sync currently running?
            if (syncInProgress) {
                // take over if the running sync has timed out
                if (!isCacheValid(RUNNING_TIMEOUT_MILLIS)) {
                    // Reached only when the last recorded sync is 300,000 ms or more behind this
                    // attempt. The flag stays set and now belongs to this run.
                    syncInProgress = true;
                } else {
                    Log.i(TAG, "Dropping request on floor because we're already running a job sync");
                    return;
                }
            } else {
                // Claimed under the lock, so two callers can't both get past here. Both fetchJobs
                // callbacks clear it.
                syncInProgress = true;
            }
        }

        // at this point we have either proceeded cleanly or timed out from
        // hanging sync and we need to execute
        fetchJobs(context, callback);
    }

    /**
     * Automatically update job category from confirmed to ready if
     * the job has a ready time in the past.
     */
    private void autoMarkJobsReady() {
        // Reads jobs already stored by onJobsResponse, so this must run after that call.
        List<Job> confirmedJobs = jobRepository.getJobsByCategory(JobStore.JobCategory.CONFIRMED);
        List<Job> expectedReadyJobs = new ArrayList<>();

        if (!shared.common.android.util.collection.CollectionUtils.isEmpty(confirmedJobs)) {
            for (Job job : confirmedJobs) {
                if (job != null && job.order != null && job.order.isReadyTimeInPast()) {
                    // Test jobs move to READY locally with no server call; only other jobs are
                    // sent to the server.
                    if (job.isTestJob()) {
                        jobRepository.updateJobCategory(job.uuid, JobStore.JobCategory.READY);
                    } else {
                        expectedReadyJobs.add(job);
                    }
                }
            }
        }

        Log.d(TAG, "Found " + expectedReadyJobs.size() + " expected ready pickup jobs");

        if (!shared.common.android.util.collection.CollectionUtils.isEmpty(expectedReadyJobs)) {
            // fire network request for future promise
            final ResolutionType type = ResolutionType.AUTOMATIC;

            for (final Job job : expectedReadyJobs) {
                Log.d(TAG, "Auto Marking Job as Ready: " + job.uuid);
                final JobManifestReport.ManifestBuilder builder = new JobManifestReport.ManifestBuilder(job);
                // The minutes offset is taken before the request. The builder is created per job,
                // so each callback reports its own job.
                builder.setEarlyLateMinutes(job.order.getReadyTimeMinsDiff(), type.getServerValue());
                // The local job changes only in onResponse, using the job the server returns. On
                // failure it stays CONFIRMED with a past ready time and is tried again on the next
                // successful sync.
                jobActions.markOrderReady(job, type)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new ResponseObserver<Job>() {
                            @Override
                            public void onNetworkError(NetworkError e) {
                                Log.w(TAG, "Auto Marking Job Ready Failure: " + e.toString());
                                builder.setFailure(e.getMessage(), e.getCode());
                                jobUpdates.trackOrderMarkedReadyFailed(builder.build());
                            }

                            @Override
                            public void onResponse(Job job) {
                                Log.d(TAG, "Auto Marking Job Ready Success: " + job.uuid);
                                jobRepository.updateJob(job);
                                jobUpdates.trackOrderMarkedReady(builder.build());
                            }
                        });
            }
        }
    }

    /**
     * Automatically mark jobs to Picked Up if the job has a pickup
     * time in the past.
     */
    private void autoMarkPickedUp() {
        List<Job> readyJobs = jobRepository.getJobsByCategory(JobStore.JobCategory.READY);
        List<Job> expectedPickedUpJobs = new ArrayList<>();

        if (!shared.common.android.util.collection.CollectionUtils.isEmpty(readyJobs)) {
            for (Job job : readyJobs) {
                // Only pickup jobs qualify here, and unlike the ready pass, test jobs are not set
                // apart.
                if (job != null && job.order != null && job.isPickupJob() && job.order.isCompleteTimeInPast()) {
                    expectedPickedUpJobs.add(job);
                }
            }
        }

        Log.d(TAG, "Found " + expectedPickedUpJobs.size() + " expected customer Picked Up jobs");

        if (!shared.common.android.util.collection.CollectionUtils.isEmpty(expectedPickedUpJobs)) {
            // fire network request for future promise
            final ResolutionType type = ResolutionType.AUTOMATIC;

            for (final Job job : expectedPickedUpJobs) {
                Log.d(TAG, "Auto Marking Job as Picked Up: " + job.uuid);
                final JobManifestReport.ManifestBuilder builder = new JobManifestReport.ManifestBuilder(job);
                builder.setEarlyLateMinutes(job.order.getCompleteOrderDateMinsDiff(), type.getServerValue());
                jobActions.markOrderPickedUp(job, type)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new ResponseObserver<Job>() {
                            @Override
                            public void onNetworkError(NetworkError e) {
                                Log.w(TAG, "Auto Marking Pick Complete Failure: " + e.toString());
                                builder.setFailure(e.getMessage(), e.getCode());
                                jobUpdates.trackOrderPickUpFailed(builder.build());
                            }

                            @Override
                            public void onResponse(Job job) {
                                Log.d(TAG, "Auto Marking Pick Complete Success: " + job.uuid);
                                // On success the job is removed from the store rather than
                                // recategorised. On failure it stays READY and is retried on a
                                // later successful sync.
                                jobRepository.removeJob(job.uuid);
                                jobUpdates.trackOrderPickUpComplete(builder.build());
                            }
                        });
            }
        }
    }

    /**
     * Helper method to handle job sync failure.
     */
    private void handleSyncFailure(
            Context context,
            JobSyncCallback callback,
            Integer errorCode,
            String message) {
        Log.d(TAG, "sync job failed: " + message);
        // A failed attempt is still written as the last sync time below, so a retry waits out the
        // 25,000 ms cache window.
        analytics.recordConnectionResult(message);

        // adjust date used to determine validity
        updateLastSyncTimestamp();

        // update current idle status based on the response
        if (idleSinceMillis > 0) {
            // Re-evaluated only when already idle. A count above zero clears idle; zero moves the
            // idle mark to this attempt.
            handleActiveJobCount(jobRepository.countActiveJobs());
        }

        if (callback != null) {
            // The callback always gets a default error with an empty message, whatever the status
            // code.
            callback.onFailure(NetworkError.defaultError(""));
        }

        // errorCode is null for errors from onError, so those never log out, open kiosk setup or
        // show a toast. A null context skips this block too.
        if (context != null && errorCode != null) {
            // if we hit any other errors, display the message
            if (NetworkError.ERROR_CODE_TOO_MANY_REQUESTS.equals(errorCode)) {
                // ignore this error
            } else if (NetworkError.ERROR_CODE_UNAUTHORIZED.equals(errorCode)
                    || NetworkError.ERROR_CODE_NOT_FOUND.equals(errorCode)) {
                // Both 401 and 404 end the session.
                loginManager.logout("Server returned Unauthorized");
            } else if (NetworkError.ERROR_CODE_PRECONDITION_REQUIRED.equals(errorCode)) {
                showKioskModeScreen(context);
            } else {
                // TextUtils.isEmpty treats null and "" alike, so both show the generic error
                // string.
                Toast.makeText(
                        context,
                        TextUtils.isEmpty(message) ? context.getString(R.string.error_something_went_wrong) : message,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Helper method to count active jobs and update the current idle status based
     * on the number of active jobs found.
     */
    private void handleActiveJobCount(int activeJobCount) {
        Log.d(TAG, "Active Jobs Count: " + activeJobCount);

        // The idle mark is the attempt start, not the time the response arrived.
        if (activeJobCount > 0) {
            // store is currently active, reset idle state
            resetIdleState();
        } else {
            // no active jobs, store is idle
            idleSinceMillis = lastSyncTimestamp;
        }
    }

    /**
     * Helper method to handle updating repositories on a successful job sync.
     */
    private void handleSyncSuccess(Context context, JobSyncCallback callback, JobsResponse jobsResponse) {
        // Order matters: the timestamp is written first, and the active count and auto-marking
        // read the store only after onJobsResponse has updated it.
        Log.d(TAG, "sync job success");

        // write time stamp
        updateLastSyncTimestamp();

        // update current jobs
        jobRepository.onJobsResponse(jobsResponse);

        // handle active job count for current store
        handleActiveJobCount(jobRepository.countActiveJobs());

        // update the store open status if the response carries store hours
        if (jobsResponse.hasStoreHours()) {
            storeHoursManager.updateOpenStatus(jobsResponse.isOpen(), jobsResponse.getNextOpenDate());
        }

        // Re-read from the repository so the checks below use its copy, not the response passed
        // in.
        jobsResponse = jobRepository.getJobsResponse();
        // fetch issue types for the first job
        if (!shared.common.android.util.collection.CollectionUtils.isEmpty(jobsResponse.getJobs())) {
            // Issue types are fetched for the first job only, and never when that job is a test
            // job.
            Job firstJob = jobsResponse.getJobs().get(0);
            if (firstJob != null && !firstJob.isTestJob()) {
                issueTypeRepository.getIssueTypes(firstJob, context)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new ResponseObserver<IssueTypesWrapper>() {
                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "Failed to fetch job issue types" + e.getMessage());
                            }

                            @Override
                            public void onResponse(IssueTypesWrapper issueTypesWrapper) {
                                Log.d(TAG, "Fetch job issue types successfully");
                            }
                        });
            }
            // attempt to upgrade jobs categories based on current time stamps
            autoMarkJobsReady();
            // Ready marking runs before pickup marking. Both run only when the check above passes.
            autoMarkPickedUp();
        }

        // load store menu
        storeMenuRepository.loadMenuFromCache()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Failed to sync the store menu" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        Log.d(TAG, "Successfully sync the store menu");
                    }
                });

        analytics.recordConnectionResult(KinesisEvent.RESULT_SUCCESS);

        if (callback != null) {
            // onComplete fires once the async requests have been started, not after they finish.
            callback.onComplete();
        }
    }

    private void fetchJobs(final Context context, final JobSyncCallback callback) {
        // execute the call in async fashion
        jobsApi
                .getJobsForStore()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Response<JobsResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        // unlock our cooperative lock so we can perform another
                        // sync operation
                        synchronized (SYNC_LOCK) {
                            // Cleared before any handling, so an exception in the handlers can't
                            // leave the flag set and block syncs until the 5-minute takeover.
                            syncInProgress = false;
                        }

                        // A null code here means the block in handleSyncFailure that can log out,
                        // open kiosk setup or show a toast is skipped.
                        handleSyncFailure(context, callback, null, e.getMessage());
                    }

                    @Override
                    public void onResponse(Response<JobsResponse> response) {
                        // unlock our cooperative lock so we can perform another
                        // sync operation
                        synchronized (SYNC_LOCK) {
                            syncInProgress = false;
                        }

                        JobsResponse store = response.body();

                        // A success status with a null body is treated as a failure.
                        if (!response.isSuccessful() || store == null) {
                            handleSyncFailure(context, callback, response.code(), response.message());
                        } else {
                            if (store.hasStoreHours()) {
                                storeHoursManager.updateOpenStatus(store.isOpen(), store.getNextOpenDate());
                            }
                            handleSyncSuccess(context, callback, store);
                        }
                    }
                });
    }

    private void updateLastSyncTimestamp() {
        Log.d(TAG, "updateLastSyncTimeStamp: " + lastSyncTimestamp);
        // Writes the attempt start, not the completion time, so the cache window counts from when
        // the request began.
        storePreferences.setLastJobSyncTs(lastSyncTimestamp);
    }

    private void showKioskModeScreen(Context context) {
        context.startActivity(EnableKioskModeActivity.Companion.createIntent(context, false));
    }

    public void shutdown(Context context) {
        JobSchedulerHelper.cancelScheduledJobs(context);
        // jobRepository is null if start() never ran, because fields are only injected there.
        if (jobRepository != null) {
            jobRepository.clear();
        }
    }

    /**
     * Interface to host callback responses from job sync execution.
     */
    public interface JobSyncCallback {
        void onFailure(NetworkError e);

        void onComplete();
    }
}
