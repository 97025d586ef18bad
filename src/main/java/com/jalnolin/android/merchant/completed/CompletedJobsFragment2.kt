/*
 * Shows a merchant's completed jobs under a revenue header, switching among loading, error, empty
 * and list layouts as the view model's completed-jobs result changes. onAttach takes the host as
 * the event listener and navigation provider and gets the view model from it, so it must run
 * before onViewCreated wires the adapter, background, observers and retry button. Each observed
 * result goes to setLoadingVisible, showErrorLayout or showCompletedJobs, which toggle view groups
 * and hand the list to the adapter. The last delivered list is kept in jobs so findJobPosition can
 * locate a job's on-screen row.
 */
package com.jalnolin.android.merchant.completed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.NavigationProvider
import com.jalnolin.android.merchant.service.model.CompletedJob
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.getCenterCoordinates
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * Activities that contain this fragment must implement the
 * [CompletedJobsEventListener] interface
 * to handle communication to the parent activity.
 */
class CompletedJobsFragment2 : BaseFragment() {

  /**
   * Set in onAttach and used only there, to fetch the view model.
   */
  private lateinit var activityInterface: NavigationProvider
  /**
   * Obtained in onAttach by casting the host's getNavigation() result; any other type throws
   * ClassCastException there.
   */
  private lateinit var viewModel : CompletedJobsViewModel
  private lateinit var adapter: CompletedJobsAdapter
  private lateinit var eventListener: CompletedJobsEventListener

  /**
   * Last list from a SUCCESS result; it stays null until then, which makes findJobPosition return
   * null.
   */
  private var jobs: List<CompletedJob>? = null

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    val view = inflater.inflate(R.layout.fragment_completed_jobs_list, container, false)
    return view
  }

  override fun onViewCreated (view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Row clicks pass only the job's uuid to the host listener, which is already set because
    // onAttach runs before onViewCreated.
    adapter = CompletedJobsAdapter { completedJob ->
      eventListener.onJobSelected(completedJob.uuid)
    }

    val completedJobsRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.completedJobsRecyclerView)

    val layoutManager = LinearLayoutManager(completedJobsRecyclerView.context)

    completedJobsRecyclerView.apply {
      // Tells RecyclerView that content changes do not resize it, so adapter updates can skip a
      // full relayout.
      setHasFixedSize(true)
      setLayoutManager(layoutManager)
      setAdapter(this@CompletedJobsFragment2.adapter)
    }

    applyContainerBackground()

    // Observers are registered after the adapter exists, since any SUCCESS result calls
    // adapter.setCompletedJobs.
    observeViewModel()

    requireView().findViewById<ProgressIndicatorButton>(ViewIds.completedJobsFailedRetryButton)
      .setOnClickListener { eventListener.onRetryClicked() }
  }

  /**
   * Returns the row's getCenterCoordinates result for the job with this uuid. An unknown uuid
   * gives index -1, and a row that is not currently bound, for example one scrolled off screen,
   * has no view holder; both cases yield null, as does a null jobs list.
   */
  fun findJobPosition(jobUuid: String): Pair<Int, Int>? {
    jobs?.indexOfFirst { it.uuid == jobUuid }?.let{ index ->
      val completedJobsRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.completedJobsRecyclerView)
      val viewHolder = completedJobsRecyclerView.findViewHolderForAdapterPosition(index)

      viewHolder?.let { holder ->
        return holder.itemView.getCenterCoordinates()
      }
    }
    return null
  }

  fun showNoJobsMessage () {
    view?.findViewById<TextView>(ViewIds.noCompletedJobsDescription)?.text = getString(R.string.co_completed_deliveries_msg)
    view?.findViewById<Group>(ViewIds.noCompletedJobsLayoutGroup)?.hide()
  }

  private fun observeViewModel() {
    // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and
    // requireView in the handlers always has a view.
    this.viewModel.getRevenueSummary().observe(viewLifecycleOwner, Observer {
      showMetrics(it)
    })

    this.viewModel.getCompletedJobs().observe(viewLifecycleOwner, Observer {
      // Statuses other than the three listed change nothing on screen.
      when(it.status) {
        Result.Status.LOADING -> setLoadingVisible(true)
        Result.Status.SUCCESS -> showCompletedJobs(it.data)
        Result.Status.ERROR  -> showErrorLayout()
        else -> {}
      }
    })
  }

  private fun applyContainerBackground() {
    context?.let {
      // The radius is converted to Float for the builder; the first two corner radii take it and
      // the last two are zero.
      val radius = it.resources.getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()
      val drawableBuilder: DrawableBuilder = DrawableBuilder.create(it)
      drawableBuilder.setDefaultColor(ContextCompat.getColor(it, R.color.background_light))
      drawableBuilder.setCornerRadii(radius, radius, 0f, 0f)
      drawableBuilder.setStrokeWidth(ContextCompat.getColor(it, R.color.divider_default))
      val drawable = drawableBuilder.build()
      requireView().findViewById<ConstraintLayout>(ViewIds.completedJobsMetricsContainer)?.let{
        it.background  = drawable
      }
    }
  }

  /**
   * Hides the loading, empty and list views so that only the error group is visible.
   */
  private fun showErrorLayout() {
    requireView().findViewById<ShimmerFrameLayout>(ViewIds.loadingContainer)?.hide()
    requireView().findViewById<Group>(ViewIds.noCompletedJobsLayoutGroup)?.hide()
    requireView().findViewById<Group>(ViewIds.completedJobsListLayoutGroup)?.hide()
    requireView().findViewById<Group>(ViewIds.errorLayoutGroup)?.show()
  }

  /**
   * true shows only the shimmer; false hides it and shows all three groups, leaving callers such
   * as showCompletedJobs to hide the ones that do not apply.
   */
  private fun setLoadingVisible(visible: Boolean) {
    requireView().findViewById<ShimmerFrameLayout>(ViewIds.loadingContainer)?.showOrHide(visible)
    requireView().findViewById<Group>(ViewIds.completedJobsListLayoutGroup)?.showOrHide(!visible)
    requireView().findViewById<Group>(ViewIds.noCompletedJobsLayoutGroup)?.showOrHide(!visible)
    requireView().findViewById<Group>(ViewIds.errorLayoutGroup)?.showOrHide(!visible)
  }

  private fun showCompletedJobs(completedJobs: List<CompletedJob>?) {
    jobs = completedJobs
    setLoadingVisible(false)
    requireView().findViewById<Group>(ViewIds.errorLayoutGroup)?.hide()
    // True for null or empty input: null gives isEmpty true, while a three-item list gives false.
    val isEmpty = !(completedJobs?.isNotEmpty() == true)
    requireView().findViewById<Group>(ViewIds.noCompletedJobsLayoutGroup)?.showOrHide(isEmpty)
    requireView().findViewById<Group>(ViewIds.completedJobsListLayoutGroup)?.showOrHide(!isEmpty)
    // When the result is empty the adapter keeps its previous items; only the list group is
    // hidden.
    if (!isEmpty) {
      val completedJobsRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.completedJobsRecyclerView)
      completedJobsRecyclerView?.scrollTo(0,0)
      completedJobs?.let {
        adapter.setCompletedJobs(it)
      }
    }
  }

  private fun showMetrics(metrics: CompletedJobsListHeaderData) {
    requireView().findViewById<TextView>(ViewIds.salesTextView)?.text = metrics.totalSales
    // toString is needed because setText with an Int would be read as a string resource id.
    requireView().findViewById<TextView>(ViewIds.totalOrdersTextView)?.text = metrics.totalOrders.toString()
    requireView().findViewById<TextView>(ViewIds.averageOrderTextView)?.text = metrics.averageOrder
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Both host interfaces are checked here, so a host missing either one fails at attach time
    // with ClassCastException.
    if (context is CompletedJobsEventListener) {
      eventListener = context
    } else {
      throw ClassCastException(context.toString()
          + " must implement " + CompletedJobsEventListener::class.java.simpleName + " on " + this )
    }

    if (context is NavigationProvider) {
      activityInterface = context
    } else {
      throw ClassCastException(context.toString()
          + " must implement " + NavigationProvider::class.java.simpleName + " on " + this )
    }
    // Must follow the NavigationProvider check, since activityInterface is lateinit and unset
    // until then.
    this.viewModel = activityInterface.getNavigation() as CompletedJobsViewModel
  }

  /**
   * This interface must be implemented by activities that contain this fragment.
   */
  interface CompletedJobsEventListener {
    /**
     * Called with the uuid of a tapped row.
     */
    fun onJobSelected(jobUuid: String)
    /**
     * Called when the retry button is clicked.
     */
    fun onRetryClicked()
  }

  companion object {
    /**
     * Creates the fragment without an arguments bundle.
     */
    fun newInstance() = CompletedJobsFragment2()
  }
}
