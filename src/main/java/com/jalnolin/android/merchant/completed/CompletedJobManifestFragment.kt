/*
 * Shows the read-only manifest of one completed job, picked by a job UUID in the fragment
 * arguments. onAttach takes the view model from the host activity, and onCreate reads the UUID;
 * without a UUID the fragment closes itself at once. onViewCreated then builds the list, wires the
 * close button, registers the observers and asks the view model for the job details. When the
 * details arrive, the adapter, the customer name and the image are filled in. A failure or an
 * empty result shows an error dialog, and its positive button, like the close button, posts the
 * UUID to the view model and pops this fragment.
 */
package com.jalnolin.android.merchant.completed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ManifestAnimatedFragment
import com.jalnolin.android.merchant.base.NavigationProvider
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.dialog.HelpSupportDialogFragment
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.jobs.list.StickyHeadersLinearLayoutManager
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestAdapter
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.LifecycleListenerAdapter
import com.jalnolin.android.merchant.util.extensions.popBackStackSafely
import com.jalnolin.android.merchant.util.extensions.setCustomerImage
import de.hdodenhof.circleimageview.CircleImageView

class CompletedJobManifestFragment : ManifestAnimatedFragment() {
    companion object {
        private val TAG = CompletedJobManifestFragment::class.java.name
        private const val KEY_COMPLETED_JOB_MANIFEST_FRAGMENT_JOB_UUID =
            "completed_job_manifest_fragment_job_uuid"

        /**
         * The UUID is stored under the key that onCreate reads back, and onCreate sets manifestId
         * and the COMPLETED type from it.
         */
        fun newInstance(jobUuid: String): CompletedJobManifestFragment {
            val fragment = CompletedJobManifestFragment()
            val bundle = Bundle()
            bundle.putString(KEY_COMPLETED_JOB_MANIFEST_FRAGMENT_JOB_UUID, jobUuid)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onAttach from the host's navigation object, so this fragment and the activity share
     * the same view model.
     */
    private lateinit var viewModel: CompletedJobsViewModel
    private lateinit var activityInterface: NavigationProvider

    /**
     * Used by the close button, the error dialog and onCreate. When manifestId is null, nothing is
     * posted, but the fragment is still popped.
     */
    private fun requestJobLoad() {
        manifestId?.let { viewModel.postJobUuid(it) }
        popBackStackSafely()
    }

    private fun setupRecyclerView() {
        context?.let { context ->
            stickyHeaderLayoutManager = StickyHeadersLinearLayoutManager(context)
            // Most callbacks get constants or no-ops: false, 0L, BuyerChangeState.NONE and empty
            // lambdas. Only the job-state lambda varies, because it reads jobManifest, and so does
            // the last one, which opens the help dialog for order issue adjustments.
            manifestJobItemsAdapter = ManifestAdapter(
                { false },
                { 0L },
                { jobManifest?.jobState },
                {},
                { JobManifestFragment.BuyerChangeState.NONE },
                {},
                {},
                {
                    val fragment = HelpSupportDialogFragment.newInstance(HelpCenterSource.ORDER_ISSUE_ADJUSTMENT)
                    fragment.showDialog(parentFragmentManager, HelpSupportDialogFragment.getTag())
                }
            )
            // jobManifestType was set in onCreate, which runs before onViewCreated, so the adapter
            // gets COMPLETED here. UNKNOWN never reaches this point, because that fragment is
            // popped in onCreate.
            manifestJobItemsAdapter.setManifestType(jobManifestType)
            stickyHeaderLayoutManager.attachAdapter(manifestJobItemsAdapter)
            requireView().findViewById<RecyclerView>(ViewIds.completedJobManifestRecyclerView)
                .apply {
                    setHasFixedSize(true)
                    layoutManager = stickyHeaderLayoutManager
                    adapter = manifestJobItemsAdapter
                }
        }
    }

    private fun setupCloseButton() {
        requireView().findViewById<FloatingActionButton>(ViewIds.completedJobCloseManifestFab)
            ?.apply { setOnClickListener { requestJobLoad() } }
    }

    private fun observeJobManifest() {
        observeCustomerInfo()
        // The details observer is registered by observeCustomerInfo before the fetch is requested.
        // No fetch is made when manifestId is null.
        manifestId?.let(viewModel::fetchJobDetails)
        viewModel.getAnimationData().observe(viewLifecycleOwner, Observer {
            // getContentIfNotHandled returns null once the event has been consumed, so each
            // animation runs at most once.
            it.getContentIfNotHandled()?.let { animationData ->
                startManifestAnimation(view, animationData)
            }
        })
    }

    private fun observeCustomerInfo() {
        viewModel.getJobDetails().observe(viewLifecycleOwner, EventObserver { details ->
            if (details.isSuccess) {
                details.data?.let { manifest ->
                    val job = manifest.job
                    // This is stored so that the adapter's job-state lambda returns the loaded
                    // state. Until now that lambda returns null.
                    jobManifest = manifest
                    manifestJobItemsAdapter.setJob(job)

                    requireView().findViewById<TextView>(ViewIds.completedJobManifestCustomerName)
                        .apply { text = job.customerName }

                    loadCustomerImage(
                        requireView().findViewById<CircleImageView>(ViewIds.completedJobManifestCustomerImage),
                        job
                    )
                } ?: run {
                    // A successful result with null data is handled the same way as a failure.
                    showNetworkError()
                }
            } else {
                showNetworkError()
            }
        })
    }

    /**
     * Returns null and shows nothing when no activity is attached. Otherwise it shows a generic
     * network error dialog, tagged with the error type's name, and returns that dialog.
     */
    private fun showNetworkError(): AlertDialogFragment? {
        // Only build and attempt to show network error if activity is currently available to use it to dispatch UI updates, lifecycle, etc.
        return activity?.let { activity ->
            val manifestErrorType = ErrorType.GENERIC_NETWORK_ERROR
            val errorDialogFragment = AlertDialogFragment.Builder(activity, manifestErrorType)
                .build()

            errorDialogFragment.setButtonListener(object : LifecycleListenerAdapter() {
                override fun onPositiveClick() {
                    // The positive button closes this screen through requestJobLoad rather than
                    // fetching the details again here.
                    requestJobLoad()
                }
            })

            errorDialogFragment.show(activity.supportFragmentManager, manifestErrorType.name)
            errorDialogFragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_completed_job_manifest
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupCloseButton()
        observeJobManifest()
    }

    fun loadCustomerImage(circleImageView: CircleImageView, job: Job) {
        // The smallest customer image URL is passed to onQueryUpdated before the image is set.
        // Nothing happens when the fragment has no context.
        context?.let { context ->
            onQueryUpdated(job.smallestCustomerImageUrl)

            circleImageView.setCustomerImage(
                context = context,
                firstName = job.customerName,
                customerAvatar = job.smallestCustomerImageUrl,
                color = resolveCustomerImageColor()
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement NavigationProvider. If it does not, the ClassCastException is
        // rethrown with a message that names the context and this fragment.
        activityInterface = try {
            context as NavigationProvider
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement " + NavigationProvider::class.java.simpleName + " on " + this)
        }

        // This cast throws if the host's navigation object is not a CompletedJobsViewModel.
        viewModel = activityInterface.getNavigation() as CompletedJobsViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as MerchantApplication).appComponent.inject(this)

        arguments?.let {
            val jobUuid = it.getString(KEY_COMPLETED_JOB_MANIFEST_FRAGMENT_JOB_UUID)
            if (jobUuid != null) {
                manifestId = jobUuid
                jobManifestType = JobManifestType.COMPLETED
            }
        }

        // Without a UUID, the type becomes UNKNOWN and requestJobLoad pops the fragment straight
        // away, with no UUID posted.
        if (manifestId == null) {
            jobManifestType = JobManifestType.UNKNOWN
            requestJobLoad()
        }
    }
}
