package com.jalnolin.android.merchant.promos.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import kotlinx.android.synthetic.main.fragment_promotions_list.*

/**
 * Fragment displaying active, upcoming and completed promotions lists.
 */
class PromosListFragment : BaseFragment(), PromoSelectedListener {

  // Set in onAttach, which runs before onViewCreated, so setUpViews can use it.
  private lateinit var eventListener: EventListener
  private lateinit var activePromosAdapter: PromoAdapter
  private lateinit var upcomingPromosAdapter: PromoAdapter
  private lateinit var completedPromosAdapter: PromoAdapter
  private lateinit var currencyCode: String

  /**
   * Parent listener interface.
   */
  interface EventListener {
    /**
     * Fired when a promotion is selected.
     * @param promo Promotion data.
     */
    fun onPromoSelected(promo: Promotion)

    /**
     * Fired when the Empty State view should be removed or added.
     * @param containsData True/False if the empty state should be hidden.
     */
    fun onEmptyStateChanged(containsData: Boolean)

    /**
     * Fired when the Create Promotion button is pressed.
     */
    fun onCreatePromoClicked()
  }

  companion object {
    val TAG = PromosListFragment::class.java.name ?: ""

    /**
     * Create a new instance of the Promotions list fragment.

     * @param currencyCode The merchant's currency code to set the correct unit on stats.
     * @return A new instance of fragment PromosListFragment.
     */
    fun newInstance(currencyCode: String) =
      PromosListFragment().apply {
        // This key must match the one read in onViewCreated.
        arguments = Bundle().apply { putString("CURRENCY_CODE", currencyCode) }
      }
  }

  /**
   * Creates a new adapter.

   * @param listType List type (0: Active, 1: Upcoming, 2: Completed).
   * @return New adapter instance for the provided listType.
   */
  private fun createAdapter(listType: Int): PromoAdapter {
    val list = ArrayList<Promotion>()
    // Each adapter starts with its own empty list and is filled later through setPromos.
    return PromoAdapter(list, this, listType, currencyCode)
  }

  /**
   * Set up the fragment's views and show the empty state.
   */
  private fun setUpViews() {
    createPromoButton.setOnClickListener { eventListener.onCreatePromoClicked() }

    // Active Promos
    activePromosAdapter = createAdapter(0)
    activePromosRv?.apply {
      val mLayoutManager = LinearLayoutManager(this@PromosListFragment.context)
      setHasFixedSize(true)
      layoutManager = mLayoutManager
      adapter = activePromosAdapter
      // Nested scrolling is turned off for all three lists.
      isNestedScrollingEnabled = false
    }

    // Upcoming Promos
    upcomingPromosAdapter = createAdapter(1)
    upcomingPromosRv?.apply {
      // Upcoming promos are laid out as a two-column grid.
      val mLayoutManager = GridLayoutManager(this@PromosListFragment.context, 2)
      setHasFixedSize(true)
      layoutManager = mLayoutManager
      adapter = upcomingPromosAdapter
      isNestedScrollingEnabled = false
    }

    // Completed Promos
    completedPromosAdapter = createAdapter(2)
    completedPromosRv?.apply {
      val mLayoutManager = LinearLayoutManager(this@PromosListFragment.context)
      setHasFixedSize(true)
      layoutManager = mLayoutManager
      adapter = completedPromosAdapter
      isNestedScrollingEnabled = false
    }

    // Empty State
    noPromosLayout?.show()
    // The empty state starts visible. Only a non-empty active or upcoming list hides it again,
    // through updateEmptyState.
    eventListener.onEmptyStateChanged(false)
  }

  /**
   * Update the empty state views' visibility.
   *
   * @return True if the list contains data.
   */
  private fun updateEmptyState(list: List<Promotion>, layout: ConstraintLayout?): Boolean {
    // The result is the negation of the helper's value. The true branch hides this section and,
    // once the active and upcoming sections are both hidden, shows noPromosLayout and reports no data.
    // The false branch hides noPromosLayout, shows the section and reports data.
    return shared.common.android.util.collection.CollectionUtils.isEmpty(list).also { isEmpty ->
      if (isEmpty) {
        layout?.hide()
        if (activePromosContainer?.visibility != View.VISIBLE && upcomingPromosContainer?.visibility != View.VISIBLE) {
          noPromosLayout?.show()
          eventListener.onEmptyStateChanged(false)
        }
      } else {
        noPromosLayout?.hide()
        layout?.show()
        eventListener.onEmptyStateChanged(true)
      }
    }.not()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Returns null when there is no container, so no view is created.
    return container?.let { it.inflate(R.layout.fragment_promotions_list) }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Falls back to "USD" when the argument is missing.
    currencyCode = arguments?.getString("CURRENCY_CODE") ?: "USD"
    setUpViews()
  }

  /**
   * Start/Stop loading indicator and hide/show views.

   * @param isLoading True/False if the loading indicator should be visible.
   */
  fun showLoading(isLoading: Boolean) {
    loadingContainer?.let {
      it.showOrHide(isLoading)
      // Shimmer runs only while the loading container is visible.
      if (isLoading) it.startShimmer() else it.stopShimmer()
    }
    // The lists are shown exactly when loading is off.
    listsContainerSv?.showOrHide(!isLoading)
  }

  /**
   * Set active promos data and update views' visibility based on list contents.

   * @param activePromosList List of active promos.
   */
  fun setActivePromos(activePromosList: List<Promotion>) {
    // The adapter is updated only for a non-empty result. Otherwise its previous items stay while
    // the section is hidden.
    if (updateEmptyState(activePromosList, activePromosContainer)) {
      activePromosAdapter.setPromos(activePromosList)
    }
  }

  /**
   * Set completed promos data and update views' visibility based on list contents.

   * @param completedPromosList List of completed promos.
   */
  fun setCompletedPromos(completedPromosList: List<Promotion>) {
    // Completed promos never touch the empty state or the parent callback, and the adapter always
    // receives the list.
    completedPromosContainer?.showOrHide(!shared.common.android.util.collection.CollectionUtils.isEmpty(completedPromosList))
    completedPromosAdapter.setPromos(completedPromosList)
  }

  /**
   * Set upcoming promos data and update views' visibility based on list contents.

   * @param upcomingPromosList List of upcoming promos.
   */
  fun setUpcomingPromos(upcomingPromosList: List<Promotion>) {
    if (updateEmptyState(upcomingPromosList, upcomingPromosContainer)) {
      upcomingPromosAdapter.setPromos(upcomingPromosList)
    }
  }

  override fun onPromoSelected(promo: Promotion) {
    eventListener.onPromoSelected(promo)
  }

  override fun onAttach(ctx: Context) {
    super.onAttach(ctx)
    // A host that does not implement EventListener fails here, with a message naming both the host
    // and the fragment.
    eventListener = try {
      ctx as EventListener
    } catch (e: ClassCastException) {
      throw ClassCastException("$ctx must implement ${EventListener::class.java.simpleName} on $this")
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
