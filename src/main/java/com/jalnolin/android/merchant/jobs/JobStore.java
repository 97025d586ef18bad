/*
 * Keeps the in-memory view of merchant jobs, keyed by uuid, and tells listeners when it changes.
 * Each server JobsResponse is stored in the JobsCache and then applied. Applying it rebuilds the
 * job map, carries over or creates a JobState per job, and regroups jobs waiting for curbside
 * handoff. Single-job mutators update the same maps and write through to the cache. All of them
 * reset the lazily computed counts and post listener callbacks to the Android main thread.
 */
package com.jalnolin.android.merchant.jobs;

import android.util.Log;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.appcore.JobsCache;
import com.jalnolin.android.merchant.jobs.manifest.JobManifestReport;
import com.jalnolin.android.merchant.network2.ResponseObserver;
import com.jalnolin.android.merchant.service.model.Job;
import com.jalnolin.android.merchant.service.model.JobsResponse;
import com.jalnolin.android.merchant.service.model.Order;

import androidx.collection.SimpleArrayMap;
import androidx.lifecycle.ViewModel;
import io.reactivex.Observable;
import shared.common.android.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class JobStore {

    public enum JobCategory {NEW, POS_SYNC_FAILED, CONFIRMED, READY, ON_HOLD, CANCELLED, COMPLETED, HIDDEN}

    public enum JobIssueCategory {NO_ISSUES, PRICE_UPDATE, PRICE_UPDATE_SMALL, ROVER, HALTING_ISSUE}

    public enum CurbsideArrivalStage {
        FIRST_ARRIVAL_NOTIFICATION,
        SECOND_ARRIVAL_NOTIFICATION,
        THIRD_ARRIVAL_NOTIFICATION
    }

    /**
     * Callbacks are delivered through the notify helpers below, which run them on the main thread
     * after the mutating call has returned, except the immediate call made by addListener.
     */
    public interface JobListener {
        void onJobsChanged();
        void onNewJobs(List<Job> job);
        void onJobChanged(String uuid);
    }


    private static final String LOG_TAG = "com.jalnolin.android.merchant.jobs.p";

    /**
     * Created lazily by getInstance; only the first call's cache and tracker are used, and
     * arguments passed in later calls are ignored.
     */
    private static JobStore instance; //synchronized on class

    private AnalyticsTracker notifier;

    private final JobsCache jobStorage;
    private Set<JobListener> listeners = new HashSet<>();

    /**
     * jobsByUuid and jobStates share the same uuid keys; jobs skipped by applyJobsResponse for
     * lacking an order state appear in neither.
     */
    private Map<String, Job> jobsByUuid = new HashMap<>();
    private Map<String, JobState> jobStates = new HashMap<>();

    /**
     * Only ever cleared in this class, by clearTimestamps.
     */
    private SimpleArrayMap<String, Long> handoffTimestamps = new SimpleArrayMap<>();
    private SimpleArrayMap<String, Long> updateSuppressUntil = new SimpleArrayMap<>();

    /**
     * Key is the job uuid for pickup jobs, or the courier uuid for other jobs, so one courier's
     * jobs share one group.
     */
    private Map<String, List<String>> curbsideGroups = new HashMap<>();

    /**
     * 180,000 ms; added to the current time for a test job's pickup ETA when it is moved to READY.
     */
    private static final long PICKUP_ETA_OFFSET_MS = TimeUnit.MINUTES.toMillis(3);
    /**
     * 60,000 ms, used by updateJobWithGrace.
     */
    private static final long GRACE_WINDOW_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * 120,000 ms; added to the current time for a test job's completed date when it has none.
     */
    private static final long COMPLETED_DELAY_MS = TimeUnit.MINUTES.toMillis(2);

    /**
     * -1 means not yet computed; resetCounters sets both back to -1 after every structural change.
     */
    private int cachedJobCount = -1;
    private int cachedActiveJobCount = -1;

    private boolean storeOpen;

    public static JobStore getInstance(JobsCache jobsCache, AnalyticsTracker notifier) {
        if (instance == null) {
            synchronized (JobStore.class) {
                if (instance == null) {
                    instance = new JobStore(jobsCache, notifier);
                }
            }
        }
        return instance;
    }

    private JobStore(JobsCache jobsCache, AnalyticsTracker notifier) {
        jobStorage = jobsCache;
        this.notifier = notifier;
    }

    /**
     * The immediate call runs synchronously on the caller's thread, before the listener joins the
     * set.
     */
    public void addListener(JobListener listener) {
        // A new listener gets onJobsChanged right away when a real (non-fake) response is cached.
        // Instances of ViewModel don't get this immediate call.
        if (listener != null && !(listener instanceof ViewModel) && jobStorage.getJobsResponse() != null && !jobStorage.getJobsResponse().isFake()) {
            listener.onJobsChanged();
        }
        listeners.add(listener);
    }

    public void removeListener(JobListener listener) {
        listeners.remove(listener);
    }

    /**
     * The response is cached first, so a listener that reads getJobsResponse during the
     * notifications sees the new data.
     */
    public synchronized void onJobsResponse(JobsResponse jobsResponse) {
        jobStorage.setJobsResponse(jobsResponse);
        applyJobsResponse(jobsResponse);
    }

    /**
     * Unlike addJob, an existing JobState is kept and updated in place, so flags already set on it
     * survive the update.
     */
    public void updateJob(Job job) {
        resetCounters();

        jobsByUuid.put(job.uuid, job);

        JobState jobState = jobStates.get(job.uuid);
        if (jobState == null) {
            jobState = new JobState(job);
        } else {
            jobState.updateJobState(job);
        }
        jobStates.put(job.uuid, jobState);

        jobStorage.replaceJob(job);

        notifyJobChanged(job.uuid);
        notifyAllJobsChanged();
    }

    /**
     * Returns true when there are no active jobs.
     */
    public boolean hasJobs() {
        // This is a separate cache from countActiveJobs and follows different rules.
        if (cachedActiveJobCount >= 0) {
            return cachedActiveJobCount == 0;
        }
        cachedActiveJobCount = 0;

        for (Job job : jobsByUuid.values()) {
            JobState jobState = getJobState(job.uuid);

            // && binds tighter than ||, so a test job is counted whether or not it has a state, is
            // cancelled or is on hold. A non-test job counts only when it has a state, is not
            // cancelled and is not ON_HOLD.
            if (jobState != null && !job.isCancelled() && jobState.getJobCategory() != JobCategory.ON_HOLD || job.isTestJob()) {
                ++cachedActiveJobCount;
            }
        }
        return cachedActiveJobCount == 0;
    }

    public void updateJobCategory(String uuid, JobCategory category) {
        resetCounters();

        Job job = jobsByUuid.get(uuid);
        JobState jobState = jobStates.get(uuid);

        // An unknown uuid is treated as a request to drop it; removeJob still clears any leftover
        // state and notifies.
        if (job == null) {
            removeJob(uuid);
            return;
        }

        if (jobState == null) {
            return;
        }

        // Only NEW, CONFIRMED and READY change the order's state, and CANCELLED marks the job
        // cancelled; every other category only changes the JobState below.
        switch (category) {
            case NEW:
                job.order.state = Order.State.NEW;
                break;
            case CONFIRMED:
                job.order.state = Order.State.CONFIRMED;
                break;
            case READY:
                job.order.state = Order.State.READY;

                // For a test job the completed date is set only once, but the ETA is reset on
                // every move to READY. At now = 1,000,000 ms, completedDate becomes 1,120,000 and
                // pickupEta 1,180,000.
                if (job.isTestJob()) {
                    if (job.order.completedDate == null) {
                        job.order.completedDate = new Date(System.currentTimeMillis() + COMPLETED_DELAY_MS);
                    }
                    job.courierName = "Postmate M.";
                    job.pickupEta = new Date(System.currentTimeMillis() + PICKUP_ETA_OFFSET_MS);
                }

                break;
            case CANCELLED:
                job.setIsCancelled("stub_cancelled_by");
                break;
            default:
        }

        jobState.setJobCategory(category);

        notifyAllJobsChanged();
        notifyJobChanged(uuid);
    }

    /**
     * Has no effect for a job the store has no state for.
     */
    public void resolvePosSyncError(Job job) {
        JobState jobState = getJobState(job.uuid);
        if (jobState != null) {
            jobState.setHasResolvedPosSyncError(true);
            updateJob(job);
        }
    }

    public void updateJobWithGrace(Job job) {
        // Stores now plus 60,000 ms under the job's uuid before the ordinary update.
        updateSuppressUntil.put(job.uuid, System.currentTimeMillis() + GRACE_WINDOW_MS);
        updateJob(job);
    }

    /**
     * The issue category is not read by either count, so the cached counts are left as they are.
     */
    public void setPriceUpdateIssue(String jobParent) {
        JobState jobState = getJobState(jobParent);
        if (jobState != null) {
            jobState.setIssueCategory(JobIssueCategory.PRICE_UPDATE_SMALL);
            notifyAllJobsChanged();
            notifyJobChanged(jobParent);
        }
    }

    public void removeJob(String uuid) {
        resetCounters();

        Job job = jobsByUuid.remove(uuid);
        jobStates.remove(uuid);
        if (job != null) {
            // Test jobs are not removed from the cache by job; cancelPendingJob is called instead.
            if (job.isTestJob()) {
                jobStorage.cancelPendingJob();
            } else {
                jobStorage.removeJob(job);
            }
        }
        // Listeners are notified even when the uuid was unknown.
        notifyAllJobsChanged();
    }

    public void addJob(Job job) {
        resetCounters();

        jobsByUuid.put(job.uuid, job);
        // Any earlier state for this uuid is replaced by a fresh one, and no per-job callback is
        // sent.
        JobState jobState = new JobState(job);
        jobStates.put(job.uuid, jobState);

        jobStorage.replaceJob(job);

        notifyAllJobsChanged();
    }

    /**
     * Cached counts are reset here, but listeners are not notified.
     */
    public void clear() {
        resetCounters();
        clearTimestamps();

        // The persistent cache is cleared too, so an immediate addListener call will not fire
        // until a new response is stored.
        jobsByUuid.clear();
        jobStates.clear();

        jobStorage.clear();

        curbsideGroups.clear();
    }

    /**
     * This uses a cache to count active jobs; the cache is reset when jobs are added, updated or removed.
     */
    public int countActiveJobs() {
        // Separate cache from hasJobs. This count ignores JobState entirely and excludes
        // test jobs.
        if (cachedJobCount >= 0) {
            return cachedJobCount;
        }
        cachedJobCount = 0;

        for (Job job : jobsByUuid.values()) {
            if (!job.isCancelled()) {
                if (!job.isTestJob()) {
                    ++cachedJobCount;
                }
            }
        }
        return cachedJobCount;
    }

    public int getJobCount() {
        return countActiveJobs();
    }

    /**
     * HIDDEN changes only the JobState category; the order state is left as it was.
     */
    public void hideJob(String uuid) {
        updateJobCategory(uuid, JobCategory.HIDDEN);
    }

    public void setStoreOpen(boolean storeOpen) {
        this.storeOpen = storeOpen;
    }

    public Job getJob(String jobUuid) {
        return jobsByUuid.get(jobUuid);
    }

    public JobState getJobState(String uuid) {
        return jobStates.get(uuid);
    }

    public List<Job> getAllJobs() {
        // Returns a new list, so callers may modify it without affecting the store.
        return new ArrayList<>(jobsByUuid.values());
    }

    public List<Job> getJobsByCategory(JobCategory category) {
        return getSortedJobsByCategory(category, SortOrder.NONE);
    }

    /**
     * @param category any JobStore.JobCategory enum value
     * @param sortOrder @see com.jalnolin.android.merchant.jobs.SortOrder
     * @return sorted list of Jobs by JobCategory
     */
    public List<Job> getSortedJobsByCategory(JobCategory category, SortOrder sortOrder) {
        List<Job> sortedJobs = new ArrayList<>();

        // Selection is by JobState, so a job without a state is never returned. Without a
        // comparator the list keeps HashMap iteration order.
        for (String uuid : jobStates.keySet()) {
            JobState jobState = jobStates.get(uuid);

            if (jobState != null && jobState.getJobCategory() == category) {
                sortedJobs.add(jobsByUuid.get(uuid));
            }
        }

        Comparator comparator = JobSorter.getComparator(sortOrder);
        if (comparator != null) {
            Collections.sort(sortedJobs, comparator);
        }

        return sortedJobs;
    }

    public JobsResponse getJobsResponse() {
        return jobStorage.getJobsResponse();
    }

    public List<String> getCurbsideHandoffGroup() {
        // Returns null when no group is waiting.
        if (curbsideGroups.isEmpty()) {
            return null;
        }
        List<String> oldestGroup = null;
        long oldestTime = 0;

        for (Map.Entry<String, List<String>> entry : curbsideGroups.entrySet()) {
            List<String> group = entry.getValue();
            // Each group is judged by the state of its first job only; a group whose first job has
            // no state is skipped.
            JobState state = jobStates.get(group.get(0));

            if (state != null) {
                long handoffTime = state.getCurbsideHandoffTimestamp();
                // A group whose first job has no handoff timestamp (-1) is returned at once. When
                // several exist, which one wins depends on HashMap iteration order.
                if (handoffTime == -1) {
                    return group;
                } else {
                    // Otherwise the group with the smallest timestamp wins; for timestamps 500 and
                    // 300 the 300 group is returned.
                    if (oldestGroup == null || handoffTime < oldestTime) {
                        oldestGroup = group;
                        oldestTime = handoffTime;
                    }
                }
            }
        }

        return oldestGroup;
    }

    public void onLoadingChanged(boolean isLoading) {
        if (!isLoading) {
            // Listeners are notified only when the cache reports that it dropped a pending job.
            boolean shouldNotify = jobStorage.cancelPendingJob();
            if (shouldNotify) {
                notifyAllJobsChanged();
            }
        }
    }

    private synchronized void applyJobsResponse(JobsResponse jobsResponse) {
        resetCounters();

        // The job map is rebuilt from the response, so jobs not in it disappear. The new state map
        // below likewise drops their states.
        jobsByUuid.clear();

        Map<String, JobState> states = new HashMap<>();
        Map<String, List<String>> curbsideHandoffGroups = new HashMap<>();

        List<Job> newJobs = new ArrayList<>();
        List<Job> changedJobs = new ArrayList<>();

        for (Job job : jobsResponse.getJobs()) {
            if (job.order == null || job.order.state == null) {
                continue;
            }

            jobsByUuid.put(job.uuid, job);

            JobState jobState = jobStates.get(job.uuid);
            if (jobState != null) {
                // A copy is taken before updating, so equals detects whether this response changed
                // the job's state.
                JobState prevState = new JobState(jobState);
                jobState.updateJobState(job);

                if (!prevState.equals(jobState)) {
                    changedJobs.add(job);

                    // A changed job is reported as new again only when it is back in NEW and needs
                    // substitution reconfirmation.
                    if (jobState.getJobCategory() == JobCategory.NEW && job.needsSubstitutionReconfirm) {
                        newJobs.add(job);
                    }
                }
            } else {
                jobState = new JobState(job);
                // Unseen test jobs and unseen jobs outside NEW do not trigger onNewJobs.
                if (!job.isTestJob() && jobState.getJobCategory() == JobCategory.NEW) {
                    newJobs.add(job);
                }
            }

            // The tracker event and log run only when the state allows the rover timestamp to be
            // set; setting it here records the current time on the state.
            if (job.isRoverJob() && jobState.shouldSetRoverAssignedTimestamp()) {
                notifier.trackRoverAssignedToOrder(new JobManifestReport.ManifestBuilder(job).build());
                Log.d(LOG_TAG, "rover is assigned to job : " + job.uuid);
                jobState.setRoverAssignedTimestamp(System.currentTimeMillis());
            }
            states.put(job.uuid, jobState);

            // Jobs that are cancelled or already at the third arrival notification are left out of
            // every curbside group.
            if (jobState.shouldShowCurbsideHandoff(job) && !job.isCancelled() && jobState.getCurbsideHandoffCategory() != JobStore.CurbsideArrivalStage.THIRD_ARRIVAL_NOTIFICATION) {
                if (job.isPickupJob()) {
                    // singletonList is immutable, so nothing may be appended to a pickup job's
                    // group.
                    curbsideHandoffGroups.put(job.uuid, Collections.singletonList(job.uuid));
                } else {
                    if (curbsideHandoffGroups.containsKey(job.courierUuid)) {
                        List<String> group = curbsideHandoffGroups.get(job.courierUuid);
                        group.add(job.uuid);
                    } else {
                        List<String> group = new ArrayList<>();
                        group.add(job.uuid);
                        curbsideHandoffGroups.put(job.courierUuid, group);
                    }
                }
            }
        }

        // Both maps are replaced only after the loop, so the previous states stay readable during
        // it.
        jobStates = states;
        curbsideGroups = curbsideHandoffGroups;

        // Callbacks go out in this order: new jobs, then each changed job, then the general
        // change.
        if (!CollectionUtils.isNullOrEmpty(newJobs)) {
            notifyNewJobs(newJobs);
        }

        for (Job job : changedJobs) {
            notifyJobChanged(job.uuid);
        }
        notifyAllJobsChanged();

        // When the response leaves no states, the stored timestamps are dropped as well.
        if (CollectionUtils.isNullOrEmpty(jobStates)) {
            clearTimestamps();
        }
    }

    private void notifyNewJobs(final List<Job> jobs) {
        // Analytics are recorded on the calling thread before the listener callback is scheduled.
        for (Job job : jobs) {
            notifier.trackOrderReceived(job);
        }

        // The callable runs when the main-thread scheduler picks it up, not inline. An exception
        // from any listener ends the loop, so later listeners miss that event, and it is logged in
        // onError.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                for (JobListener listener : listeners) {
                    listener.onNewJobs(jobs);
                }
                return 0;
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Integer>() {

            @Override
            public void onError(Throwable e) {
                Log.d(LOG_TAG, "Error notifying new jobs received: " + e.getMessage());
            }
        });
    }

    private void notifyAllJobsChanged() {
        // Same pattern as notifyNewJobs: listeners run later on the main thread, and a failure is
        // only logged.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                for (JobListener listener : listeners) {
                    listener.onJobsChanged();
                }
                return 0;
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Integer>() {

            @Override
            public void onError(Throwable e) {
                Log.d(LOG_TAG, "Error notifying all jobs changed: " + e.getMessage());
            }
        });
    }

    private void notifyJobChanged(final String uuid) {
        // The uuid is captured for the callback that runs later on the main thread.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                for (JobListener listener : listeners) {
                    listener.onJobChanged(uuid);
                }
                return 0;
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Integer>() {

            @Override
            public void onError(Throwable e) {
                Log.d(LOG_TAG, "Error notifying job changed: " + e.getMessage());
            }
        });
    }

    /**
     * Called from clear and when a response leaves no states.
     */
    private void clearTimestamps() {
        updateSuppressUntil.clear();
        handoffTimestamps.clear();
    }

    /**
     * -1 tells hasJobs and countActiveJobs to recount on their next call.
     */
    private void resetCounters() {
        cachedJobCount = -1;
        cachedActiveJobCount = -1;
    }
}
