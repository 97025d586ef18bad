/*
 * Shows the review step of promotion creation. It reads the PromoDraft from the host activity,
 * which must implement ReviewListener; onAttach checks this. setupReview fills in the title, start
 * and end date labels and a product list with discounted prices. It also routes the delete, back
 * and forward buttons to the listener. On resume, a draft that is no longer in the REVIEW state
 * sends the user back. The host can show a loading state on the forward button through
 * setForwardButtonLoading.
 */
package com.jalnolin.android.merchant.promos.review

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.promos.PromoDraft
import com.jalnolin.android.merchant.promos.PromoState
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class ReviewFragment : BaseFragment()  {
    /**
     * Built in setupReview from the draft, so it exists only after the view has been created.
     */
    private lateinit var promoProductsReviewAdapter: ProductsReviewAdapter

    interface ReviewListener {
        fun onForwardClicked()
        fun onBackClicked()
        fun onDeleteClicked()
        val promotion: PromoDraft
    }

    /**
     * Assigned in onAttach, which the lifecycle runs before onViewCreated and onResume read it.
     */
    private lateinit var eventListener: ReviewListener

    companion object {
        private val TAG: String = ReviewFragment::class.java.name ?: ""
        fun getTag() : String = TAG
        fun newInstance(): ReviewFragment = ReviewFragment()
    }

    private fun setupReview() {
        val promo = eventListener.promotion
        // The draft's items are copied into a list, so the adapter holds its own snapshot for this
        // view.
        promoProductsReviewAdapter = ProductsReviewAdapter(promo.items.toList(), promo.discountType, promo.discountValue)

        val title = requireView().findViewById<TextView>(ViewIds.promoTitleLabelTv)
        title.text = promo.name

        // When the start falls at midnight, the time suffix is removed and only the date shows.
        // Other start times keep their time. If the formatter returns null, the label keeps its
        // layout text.
        var startTimeText = DateUtils2.formatDateLabel(promo.startDate, true)
        if (startTimeText != null) {
            startTimeText = startTimeText.replace(" - 12:00 AM", "")
            val startTime = requireView().findViewById<TextView>(ViewIds.promoStartTimeTv)
            startTime.text = startTimeText
        }

        var endTimeText = DateUtils2.formatDateLabel(promo.endDate, true)
        if (endTimeText != null) {
            // In the same way, an end at 11:59 PM, the last minute of the day, is shown as the
            // date alone.
            endTimeText = endTimeText.replace(" - 11:59 PM", "")
            val endTime = requireView().findViewById<TextView>(ViewIds.promoEndTimeTv)
            endTime.text = endTimeText
        }

        val edit = requireView().findViewById<ProgressIndicatorButton>(ViewIds.editPromotionButton)
        // Editing is not offered on this screen, so the button is hidden and only delete stays
        // active.
        edit.hide()

        val delete = requireView().findViewById<ProgressIndicatorButton>(ViewIds.deletePromotionButton)
        delete.text = getString(R.string.mp_btn_delete_promo)
        delete.setOnClickListener {
            eventListener.onDeleteClicked()
        }

        val productsRv: RecyclerView = requireView().findViewById(ViewIds.includedItemsRv)
        productsRv.isNestedScrollingEnabled = false
        val layoutManager = LinearLayoutManager(context)
        productsRv.setHasFixedSize(true)
        productsRv.layoutManager = layoutManager
        productsRv.adapter = promoProductsReviewAdapter

        val backButton = requireView().findViewById<ProgressIndicatorButton>(ViewIds.backButton)
        backButton.setOnClickListener {
            eventListener.onBackClicked()
        }

        val forwardButton = requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton)
        forwardButton.setOnClickListener {
            eventListener.onForwardClicked()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The safe call returns no view when there is no container.
        return container?.inflate(R.layout.fragment_promotion_create_review)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, including returning to this screen, so a draft that has moved
        // out of REVIEW falls back to the previous step.
        if (eventListener.promotion.state != PromoState.REVIEW) {
            eventListener.onBackClicked()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupReview()
    }

    fun setForwardButtonLoading(loading: Boolean): Unit? {
        // Returns null when the view or the button is absent, for example before onViewCreated or
        // after the view is destroyed.
        return view?.findViewById<ProgressIndicatorButton>(ViewIds.forwardButton)?.setLoading(loading)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity, not a parent fragment, must implement the listener. A failed cast
            // is rethrown with a message naming the context.
            eventListener = context as ReviewFragment.ReviewListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${ReviewFragment.ReviewListener::class.java.simpleName} on $this")
        }

    }
}
