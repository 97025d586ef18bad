package com.jalnolin.android.merchant.jobs.list

import android.util.Log
import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.jobs.JobState
import com.jalnolin.android.merchant.jobs.manifest.JobManifest
import com.jalnolin.android.merchant.jobs.manifest.ReadyManifestData
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.JobUpdateRequest
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.Event
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

internal class JobListViewModel {

    private class JobToManifestEntryMapper : Function<Job, JobManifest> {
        companion object {
            /**
             * Stateless, so one shared instance serves every mapping.
             */
            val INSTANCE = JobToManifestEntryMapper()
        }

        override fun apply(job: Job): JobManifest {
            return JobManifest(job, JobState(job))
        }
    }

    private class JobToManifestWrapperMapper : Function<Job, ReadyManifestData> {
        companion object {
            val INSTANCE = JobToManifestWrapperMapper()
        }

        /**
         * Same manifest as JobToManifestEntryMapper, wrapped in ReadyManifestData.
         */
        override fun apply(job: Job): ReadyManifestData {
            return ReadyManifestData(JobManifest(job, JobState(job)))
        }
    }

    private class JobStateErrorLogger : Consumer<Throwable> {
        companion object {
            val INSTANCE = JobStateErrorLogger()
        }

        /**
         * Only logs; the error is not rethrown or passed on.
         */
        override fun accept(throwable: Throwable) {
            Log.e(TAG, "Unable to fetch the job state", throwable)
        }
    }

    private class NoOpResourceObserver : Observer<Event<Result<out Job>>> {
        companion object {
            val INSTANCE = NoOpResourceObserver()
        }

        /**
         * Ignores every emission, including a null one.
         */
        override fun onChanged(t: Event<Result<out Job>>?) {
            // no-op;
        }
    }

    private class JobUpdateConsumer internal constructor(
        private val request: JobUpdateRequest,
        private val viewModel: JobListViewModel,
        private val orderUuid: String
    ) : Consumer<Job> {
        override fun accept(updatedJob: Job) {
            val cancelOrder = request.cancelOrder
            // The order change is applied before the item counts are updated.
            viewModel.handleOrderChange(cancelOrder, updatedJob)

            // A null subRequestMaps counts as zero.
            val subRequestMapCount = request.subRequestMaps?.size ?: 0
            val cancelItemCount = request.cancelOrder
            viewModel.updateOrderItemCount(orderUuid, subRequestMapCount, cancelItemCount)
        }
    }

    // Submits the issues once it is known whether the prep time was updated.
    private class JobStatusCallback(
        private val originalJob: Job,
        private val viewModel: JobListViewModel,
        private val issues: List<Issue>,
        private val handoffJob: Job
    ) : (Boolean) -> Unit {
        override fun invoke(prepTimeUpdated: Boolean) {
            viewModel.submitIssues(
                issues,
                prepTimeUpdated,
                originalJob,
                handoffJob
            )
        }
    }
}
