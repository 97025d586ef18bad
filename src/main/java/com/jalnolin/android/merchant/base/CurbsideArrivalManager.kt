/*
 * Turns courier-arrival events and place config syncs into arrival notifications for the merchant
 * UI. Uuid lists from the notification stream go to CourierArrivedListener, which either marks a
 * rover arrival or stamps handoff times and posts a first-stage event. It refreshes the job first
 * when the job is neither pickup nor checked in. syncCurbsideConfig reads the place's second and
 * third intervals and runs checkArrivalIntervals, which escalates the first job of the curbside
 * group once enough time has passed. Every result reaches observers through one LiveData, and
 * every subscription is held in one CompositeDisposable.
 */
package com.jalnolin.android.merchant.base

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.jobs.ArrivalType
import com.jalnolin.android.merchant.jobs.ArrivalTypeWrapper
import com.jalnolin.android.merchant.jobs.JobRepository
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.notification.NotificationController
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CurbsideArrivalManager(
  private val jobStateController: JobStore,
  private val jobStateManager: JobRepository,
  private val notificationRepository: NotificationController,
  private val placeManager: PlaceRepository
) : BaseViewModel() {

  companion object {
    private val TAG = CurbsideArrivalManager::class.java.name
  }

  /**
   * Holds every subscription made here, including the nested job refresh started by
   * CourierArrivedListener.
   */
  private val disposables = CompositeDisposable()
  private val arrivalLiveData = MutableLiveData<Event<ArrivalTypeWrapper>>()

  /**
   * A Live data that triggers updates when a courier with a pick up or delivery
   * arrives at the store for a curbside job.
   */
  val arrivalLivedata: LiveData<Event<ArrivalTypeWrapper>>
    get() = arrivalLiveData

  /**
   * Subscribes to courier arrival events and returns whether the subscription was added
   */
  fun observeCourierArrivals(): Boolean {
    // CompositeDisposable.add returns false, and disposes the new subscription, once the composite
    // is disposed; subscribeOn moves only the subscription to the io scheduler, so the listener
    // may run off the main thread.
    return disposables.add(notificationRepository.getJobUuidStream()
      .subscribeOn(Schedulers.io())
      .subscribe(
        CourierArrivedListener(this),
        ArrivalErrorLogger
      ))
  }

  /**
   * Checks the config for the second and third notification intervals and runs the arrival check
   * to see if notifications should be displayed
   */
  fun syncCurbsideConfig() {
    // A response without data runs no check; a failed sync still runs the check on the default 4
    // and 6 minute intervals.
    disposables.add(placeManager.getPlace()
      .subscribeOn(Schedulers.io())
      .subscribe({ response ->
        response.data?.let { place ->
          if (place.curbsideHandoffConfiguration != null) {
            // Run checks for second and third alerts
            checkArrivalIntervals(
              place.curbsideHandoffConfiguration.secondNotificationInterval,
              place.curbsideHandoffConfiguration.thirdNotificationInterval
            )
          } else {
            // Run checks for second and third alerts on defaults
            checkArrivalIntervals()
          }
        }
      }, { exception ->
        Log.e(TAG, "Failed to get curbside configurable times from place sync", exception)
        checkArrivalIntervals()
      })
    )
  }

  /**
   * Sets the curbside handoff category on the state of each given job
   */
  fun setHandoffCategory(jobUuids: List<String>, category: JobStore.CurbsideArrivalStage) {
    // Uuids with no stored state are skipped; checkArrivalIntervals reads this category to choose
    // the next stage.
    jobUuids.forEach { jobUUID ->
      jobStateController.getJobState(jobUUID)?.curbsideHandoffCategory = category
    }
  }

  /**
   * Tracks handoff state for arriving rover but does not post dialog notification
   */
  fun markRoverArrived(job: Job) {
    // Writes roverCategory, not the curbsideHandoffCategory that checkArrivalIntervals reads.
    jobStateController.getJobState(job.uuid)?.let { jobState ->
      jobState.roverArrivalTimestamp = System.currentTimeMillis()
      jobState.isRoverOutside = true
      val newCategory = JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION
      jobState.roverCategory = newCategory
    }
  }

  /**
   * Posts the next arrival notification for the first job of the curbside group
   * once the interval of its current stage has elapsed
   */
  private fun checkArrivalIntervals(
    threeCurbsideAlertMinutes: Int = 4,
    fourCurbsideAlertMinutes: Int = 6
  ) {
    // Only the first uuid's job and state decide the stage, but the whole group travels with the
    // posted event.
    val curbsideBox = jobStateController.curbsideHandoffGroup

    if (curbsideBox.isNullOrEmpty()) return
    val job = jobStateController.getJob(curbsideBox[0])
    val jobState = jobStateController.getJobState(curbsideBox[0])
    val category = jobState?.curbsideHandoffCategory

    // Nothing here sets the category, so until setHandoffCategory records it, each call re-stamps
    // the start time and re-posts the first stage.
    if (category == null) {
      jobState?.curbsideHandoffTimestamp = System.currentTimeMillis()
      postHandoffNotification(
        job,
        curbsideBox,
        JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION
      )
    } else {
      // A non-null category implies jobState is non-null; both later stages measure from this one
      // timestamp: with defaults, a FIRST job at 5 minutes (300000 ≥ 240000 ms) gets SECOND, while
      // a SECOND job waits until 6 minutes (360000 ms).
      val elapsed = System.currentTimeMillis() - jobState.curbsideHandoffTimestamp

      if (JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION == category
        && elapsed >= TimeUnit.MINUTES.toMillis(threeCurbsideAlertMinutes.toLong())
      ) {
        postHandoffNotification(
          job,
          curbsideBox,
          JobStore.CurbsideArrivalStage.SECOND_ARRIVAL_NOTIFICATION
        )
      } else if (JobStore.CurbsideArrivalStage.SECOND_ARRIVAL_NOTIFICATION == category
        && elapsed >= TimeUnit.MINUTES.toMillis(fourCurbsideAlertMinutes.toLong())
      ) {
        postHandoffNotification(
          job,
          curbsideBox,
          JobStore.CurbsideArrivalStage.THIRD_ARRIVAL_NOTIFICATION
        )
      }
    }
  }

  /**
   * Pickup jobs become CUSTOMER_HANDOFF and all others POSTMATE_HANDOFF; stage and uuid list pass
   * through unchanged.
   */
  private fun postHandoffNotification(
    job: Job,
    curbsideBox: List<String>,
    category: JobStore.CurbsideArrivalStage
  ) {
    if (job.isPickupJob) {
      setOrPostValue(
        arrivalLiveData,
        Event(
          ArrivalTypeWrapper(
            ArrivalType.CUSTOMER_HANDOFF,
            curbsideBox,
            job,
            category
          )
        )
      )
    } else {
      setOrPostValue(
        arrivalLiveData,
        Event(
          ArrivalTypeWrapper(
            ArrivalType.POSTMATE_HANDOFF,
            curbsideBox,
            job,
            category
          )
        )
      )
    }
  }

  /**
   * Handles each uuid list from the arrival stream; the first uuid names the job, so the list must
   * be non-empty.
   */
  internal class CourierArrivedListener(private val manager: CurbsideArrivalManager) : Consumer<List<String>> {

    /**
     * Stores the refreshed job, then posts the first stage with the job captured before the
     * refresh.
     */
    internal inner class JobSyncSuccessListener(
      private val job: Job,
      private val jobUuid: List<String>
    ) : Consumer<Job?> {

      @Throws(Exception::class)
      override fun accept(newJob: Job?) {
        manager.jobStateController.updateJob(newJob)
        manager.postHandoffNotification(
          job,
          jobUuid,
          JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION
        )
      }
    }

    /**
     * Logs the failed refresh but still posts the first stage, so a sync error does not suppress
     * the notification.
     */
    internal inner class JobSyncErrorListener(
      private val job: Job,
      private val jobUuid: List<String>
    ) : Consumer<Throwable> {

      @Throws(Exception::class)
      override fun accept(t: Throwable) {
        Log.e(TAG, "Failed to sync job by force", t)
        manager.postHandoffNotification(
          job,
          jobUuid,
          JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION
        )
      }
    }

    @Throws(Exception::class)
    override fun accept(jobUUID: List<String>) {
      val job = manager.jobStateController.getJob(jobUUID[0])

      // Nothing to show if the job is no longer known
      ?: return

      // Don't show arrival notification if job was cancelled
      if (job.isCancelled) {
        return
      }

      // Rover arrivals return before any handoff timestamp is written and post ROVER_ARRIVAL
      // directly.
      if (job.isRoverJob) {
        manager.markRoverArrived(job)
        setOrPostValue(
          manager.arrivalLiveData, Event(
            ArrivalTypeWrapper(
              ArrivalType.ROVER_ARRIVAL, jobUUID, job,
              JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION
            )
          )
        )
        return
      }

      // Every job in the group gets the start time that checkArrivalIntervals later measures
      // against.
      for (jobUuid in jobUUID) {
        manager.jobStateController.getJobState(jobUuid)?.let { jobState ->
          jobState.curbsideHandoffTimestamp = System.currentTimeMillis()
        }
      }

      if (job.isPickupJob) {
        manager.postHandoffNotification(
          job,
          jobUUID,
          JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION
        )
      } else if (job.isCurbsideCheckedIn) {
        manager.postHandoffNotification(
          job,
          jobUUID,
          JobStore.CurbsideArrivalStage.FIRST_ARRIVAL_NOTIFICATION
        )
      } else {
        // Refresh the job before posting the notification, posting it either way
        manager.disposables.add(
          manager.jobStateManager.fetchJobFromPlace(job.uuid, true, false).subscribe(
            JobSyncSuccessListener(job, jobUUID),
            JobSyncErrorListener(job, jobUUID)
          )
        )
      }
    }
  }

  /**
   * Only logs; under RxJava rules the stream ends after an error, so arrivals go unobserved until
   * observeCourierArrivals subscribes again.
   */
  internal object ArrivalErrorLogger : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
      Log.e(TAG, "Failed to get courier arrived event", throwable)
    }
  }
}
