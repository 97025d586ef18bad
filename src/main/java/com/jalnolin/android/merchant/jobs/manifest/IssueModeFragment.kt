/*
 * Lets the merchant mark issues on a job's rows and submit them, while the shared JobListViewModel
 * does the work and posts the outcomes back as LiveData events. The fragment reads its
 * IssueModeFragmentData in onCreate and looks up the job in onViewCreated; if either is missing,
 * it pops itself. It then builds the adapter and observes the view model. Submitting depends on
 * issueModeType: REGULAR raises the issues, and MERCHANT_BUYER_CALL updates the order. Price and
 * change-order dialogs open as child fragments. Their outcomes return through onPriceUpdated or
 * the change-order template event and are applied to the adapter.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.NavigationProvider
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.jobs.list.JobListViewModel
import com.jalnolin.android.merchant.jobs.manifest.changeorder.ChangeOrderDialogFragment
import com.jalnolin.android.merchant.jobs.manifest.changeorder.FinalizedProductChangeData
import com.jalnolin.android.merchant.jobs.manifest.changeorder.RequestChangeOrderDialogData
import com.jalnolin.android.merchant.jobs.manifest.issue.item.IssueChoiceAdapter
import com.jalnolin.android.merchant.jobs.manifest.issues.OrderItemMetadata
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.extensions.popBackStackSafely
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import java.math.BigDecimal

/**
 * Issue mode (ManifestFragmentType.FRAGMENT_TYPE_ISSUE_MODE), opened from the manifest through
 * JobListViewModel.openIssueMode. It lists the job's items, options and special instructions in an
 * IssueChoiceAdapter; the merchant picks an issue per row, and submit either reports the issues
 * (REGULAR) or sends the order update agreed on a buyer call (MERCHANT_BUYER_CALL).
 */
class IssueModeFragment : BaseFragment(), PriceChangeView.PriceChangeListener {

    private lateinit var viewModel: JobListViewModel
    private lateinit var fragmentData: IssueModeFragmentData
    private lateinit var issueChoiceAdapter: IssueChoiceAdapter

    /**
     * The change-order request waiting for the template the dialog posts.
     */
    private var pendingChangeRequest: RequestChangeOrderDialogData? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be a NavigationProvider whose navigation is a JobListViewModel,
        // or these casts throw.
        viewModel = (context as NavigationProvider).getNavigation() as JobListViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = arguments?.getParcelable<IssueModeFragmentData>(ARG_ISSUE_MODE_DATA)
        // Popping does not stop the lifecycle, so fragmentData stays uninitialized and
        // onViewCreated has to check it.
        if (data == null) {
            popBackStackSafely()
            return
        }
        fragmentData = data
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_issue_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::fragmentData.isInitialized) return
        // A job the view model no longer knows by this uuid closes the screen instead of showing
        // an empty list.
        val job = viewModel.getJob(fragmentData.jobUuid)
        if (job == null) {
            popBackStackSafely()
            return
        }

        // Adapter events come back here: price and menu changes open dialogs, choice changes are
        // tracked with the current mode, and changes to pending issues re-evaluate the submit
        // button.
        issueChoiceAdapter = IssueChoiceAdapter(
            onItemSelected = { isReadyForUpdates() },
            onPopupDismissed = {},
            onItemPriceChangeRequested = { metadata, issueType -> showPriceDialog(job, metadata, issueType) },
            onPendingIssuesChanged = { updateSubmitButton() },
            onIssueChoiceSelected = { currentJob, issueChoice, _ ->
                viewModel.trackIssueChoiceSelected(fragmentData.issueModeType, currentJob, issueChoice)
            },
            onIssueChoiceRemoved = { issueChoice ->
                viewModel.trackIssueChoiceUnselected(fragmentData.issueModeType, issueChoiceAdapter.job, issueChoice)
            },
            onIssueModeRequested = { fragmentData.issueModeType },
            onMenuItemChangeRequested = { request -> showChangeOrderDialog(request) }
        )

        view.findViewById<RecyclerView>(ViewIds.issueModeRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = issueChoiceAdapter
        }

        view.findViewById<FloatingActionButton>(ViewIds.closeIssueModeFab).setOnClickListener {
            viewModel.trackIssueModeExited(fragmentData.issueModeType, issueChoiceAdapter.job)
            // The dismiss request returns through getDismissIssueModeLiveData, whose observer pops
            // this fragment.
            viewModel.dismissIssueMode(DismissIssueModeData())
        }

        view.findViewById<ProgressIndicatorButton>(ViewIds.issueModeSubmitButton).setOnClickListener {
            submitIssues()
        }

        // The adapter gets the job before any issue types exist; the issue-state observer calls
        // reloadJob once they arrive.
        issueChoiceAdapter.setJobWithHeader(job, viewModel.getBuyerPhoneMask(), viewModel.getBuyerExtension())
        observeViewModel()

        // The issue types arrive through getIssueStateLiveData; the catalog counts only matter in
        // the buyer-call flow, where items can be modified.
        viewModel.canDeliverJob(job)
        if (fragmentData.issueModeType == IssueModeType.MERCHANT_BUYER_CALL) {
            viewModel.changeOrderViewModel.loadCategories()
        }
        viewModel.trackIssueModeEntered(fragmentData.jobUuid, fragmentData.reportIssueFromCustomerCallFlow)
        // Sets the starting state: in REGULAR mode with no choices yet, the button starts
        // disabled.
        updateSubmitButton()
    }

    private fun observeViewModel() {
        // Only a successful result that carries data is used; a failure keeps the adapter's
        // current issue types. REGULAR takes the regular list, and any other mode takes the
        // merchant-buyer list.
        viewModel.getIssueStateLiveData().observe(viewLifecycleOwner, Observer { result ->
            if (result.isSuccess) {
                result.data?.let { wrapper ->
                    issueChoiceAdapter.setIssueTypes(
                        if (fragmentData.issueModeType == IssueModeType.REGULAR) wrapper.regularIssueTypes
                        else wrapper.merchantBuyerIssueTypes
                    )
                    issueChoiceAdapter.reloadJob()
                }
            }
        })

        // Answers raiseIssues. Loading stops first. Success dismisses issue mode, and any other
        // status shows a generic network error.
        viewModel.getIssuesLiveData().observe(viewLifecycleOwner, EventObserver { result ->
            setSubmitLoading(false)
            if (result.status == Result.Status.SUCCESS) {
                viewModel.dismissIssueMode(DismissIssueModeData())
            } else {
                showError(ErrorType.GENERIC_NETWORK_ERROR)
            }
        })

        // Completion stops loading and dismisses, the same as a successful issue result.
        viewModel.getIssueCompleteLiveData().observe(viewLifecycleOwner, EventObserver {
            setSubmitLoading(false)
            viewModel.dismissIssueMode(DismissIssueModeData())
        })

        viewModel.getIssueErrorLiveData().observe(viewLifecycleOwner, EventObserver { errorType ->
            setSubmitLoading(false)
            showError(errorType)
        })

        // Lets the view model drive the spinner for paths that do not set it here, such as the
        // buyer-call update.
        viewModel.getLoadingLiveData().observe(viewLifecycleOwner, EventObserver { loading ->
            setSubmitLoading(loading)
        })

        // The merchant then chooses how to go on through OrderChangeOptionDialog.
        viewModel.getNoChangesLiveData().observe(viewLifecycleOwner, EventObserver {
            showOrderChangeOptions()
        })

        viewModel.getIssueModeExitLiveData().observe(viewLifecycleOwner, EventObserver {
            closeIssueMode()
        })

        viewModel.getDismissIssueModeLiveData().observe(viewLifecycleOwner, EventObserver { data ->
            closeIssueMode()
            // Leaving issue mode alone brings the job's manifest back.
            if (!data.isClosingWithManifest) {
                viewModel.openManifest(fragmentData.jobUuid)
            }
        })

        // The template is paired with the request stored by showChangeOrderDialog, which supplies
        // the row position, issue type and special instructions. A template with no pending
        // request is dropped.
        viewModel.changeOrderViewModel.orderItemTemplate.observe(viewLifecycleOwner, EventObserver { template ->
            pendingChangeRequest?.let { request ->
                issueChoiceAdapter.applyProductChange(
                    FinalizedProductChangeData(
                        template,
                        request.issueModeAdapterPosition,
                        request.issueTypeResponse,
                        request.specialInstructions,
                        request.specialInstructionsPrice
                    )
                )
            }
            // Cleared before the dialog is dismissed, so a second template cannot be applied to
            // the same row.
            pendingChangeRequest = null
            (childFragmentManager.findFragmentByTag(ChangeOrderDialogFragment.tag) as? ChangeOrderDialogFragment)?.dismiss()
        })

        // Catalog counts are only loaded in buyer-call mode, so this only fires there; a result
        // without data is ignored.
        viewModel.changeOrderViewModel.itemCounts.observe(viewLifecycleOwner, EventObserver { result ->
            result.data?.let { issueChoiceAdapter.setCatalogCounts(it) }
        })
    }

    private fun submitIssues() {
        // Nothing is submitted until the adapter holds a job.
        val job = issueChoiceAdapter.job ?: return
        val issueChoices = issueChoiceAdapter.issueChoices
        when (fragmentData.issueModeType) {
            IssueModeType.REGULAR -> {
                // Only this path turns the spinner on itself; getIssuesLiveData or
                // getIssueErrorLiveData turns it off again.
                setSubmitLoading(true)
                viewModel.raiseIssues(job, issueChoices)
            }
            // The order as changed on the call, then the order as it was.
            IssueModeType.MERCHANT_BUYER_CALL -> viewModel.updateOrder(issueChoices, issueChoiceAdapter.currentJob, job)
        }
    }

    private fun updateSubmitButton() {
        // A buyer call can end with no changes, which the view model answers through
        // getNoChangesLiveData; a regular report needs at least one issue.
        view?.findViewById<ProgressIndicatorButton>(ViewIds.issueModeSubmitButton)?.isEnabled =
            fragmentData.issueModeType == IssueModeType.MERCHANT_BUYER_CALL || issueChoiceAdapter.issueChoices.isNotEmpty()
    }

    private fun setSubmitLoading(loading: Boolean) {
        // Events can arrive after the view is gone; view is then null and nothing happens.
        view?.findViewById<ProgressIndicatorButton>(ViewIds.issueModeSubmitButton)?.setLoading(loading)
    }

    private fun showPriceDialog(job: Job, metadata: OrderItemMetadata, issueTypeResponse: IssueTypeResponse) {
        // onPriceUpdated finds this dialog again by IssueCurrencyDialog.TAG to dismiss it.
        IssueCurrencyDialog.newInstance(metadata, issueTypeResponse, job.currencyType, true)
            .show(childFragmentManager, IssueCurrencyDialog.TAG)
    }

    private fun showChangeOrderDialog(request: RequestChangeOrderDialogData) {
        // Stored before showing, so the later template event knows which row and issue it belongs
        // to. A second request made before a template arrives replaces the first.
        pendingChangeRequest = request
        ChangeOrderDialogFragment.newInstance(
            request.initialChangeOrderDialogViewState,
            request.productUuid,
            request.selectedModifierUuids
        ).show(childFragmentManager, ChangeOrderDialogFragment.tag)
    }

    /**
     * Asked when a buyer call produced no change: no changes, no answer (report the issues
     * without the buyer) or a cancellation.
     */
    private fun showOrderChangeOptions() {
        // No changes clears the flag and dismisses. No answer closes issue mode with the manifest
        // and reopens issue mode as REGULAR for the same job, marked as coming from the customer
        // call flow. Cancel hands the cancellation to the view model, and close does nothing.
        OrderChangeOptionDialog.newInstance(
            noChangesClickListener = {
                viewModel.clearNoChanges()
                viewModel.dismissIssueMode(DismissIssueModeData())
            },
            customerNoAnswerClickListener = {
                viewModel.dismissIssueMode(DismissIssueModeData(isClosingWithManifest = true))
                viewModel.openIssueMode(fragmentData.jobUuid, IssueModeType.REGULAR, reportIssueFromCustomerCallFlow = true)
            },
            customerAskCancelClickListener = { viewModel.cancelOrder(fragmentData.jobUuid) },
            closeClickListener = {}
        ).show(childFragmentManager, OrderChangeOptionDialog.TAG)
    }

    private fun showError(errorType: ErrorType) {
        activity?.let {
            // The error type's name is the tag, so each kind of error gets its own dialog entry in
            // the activity's fragment manager.
            AlertDialogFragment.Builder(it, errorType).build().show(it.supportFragmentManager, errorType.name)
        }
    }

    private fun closeIssueMode() {
        // Several dismiss and exit events can each reach this; isAdded skips popping once the
        // fragment has already left.
        if (isAdded) {
            popBackStackSafely()
        }
    }

    override fun onPriceUpdated(orderItemMetadata: OrderItemMetadata, response: IssueTypeResponse, newPrice: BigDecimal?, previousPrice: BigDecimal) {
        // The new price, which may be null, goes to the choice for the shared order item, and then
        // the currency dialog is dismissed.
        issueChoiceAdapter.selectIssueChoice(orderItemMetadata.sharedOrderItemMetadata, response, newPrice)
        (childFragmentManager.findFragmentByTag(IssueCurrencyDialog.TAG) as? IssueCurrencyDialog)?.dismiss()
    }

    /**
     * Cancelling the price dialog needs no action here; null satisfies the Void? return type.
     */
    override fun onCancel(): Void? = null

    companion object {
        private const val ARG_ISSUE_MODE_DATA = "issue_mode_fragment_data"
        private val TAG = IssueModeFragment::class.java.name

        /**
         * Exposes the otherwise private tag, for example for back-stack lookups by callers.
         */
        fun getTag(): String = TAG

        fun newInstance(issueModeFragmentData: IssueModeFragmentData): IssueModeFragment {
            // The data travels as a Parcelable argument, so onCreate can read it again when the
            // fragment is recreated.
            return IssueModeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_ISSUE_MODE_DATA, issueModeFragmentData)
                }
            }
        }
    }
}
