/*
 * Hosts the promotion details list in a dialog with two modes: a conflict notice for a draft that
 * clashes with existing promotions, or the details of a single promotion. Factory methods store
 * their data before any view exists. onViewCreated builds the PromoDetailsAdapter, picks the mode
 * from whichever data was stored, replays that data into the adapter, and sets the title and
 * buttons to match. Button presses, back presses and header actions are reported to the host
 * through EventsListener, which onAttach takes from the context.
 */
package com.jalnolin.android.merchant.promos.details

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.removeStatusBarPadding
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.models.promos.Discount
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.PromotionState
import com.jalnolin.android.merchant.promos.PromoDraft
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * Dialog fragment implementation for PromoDetails screen
 */
class PromoDetailsDialogFragment : BaseDialogFragment(), PromoDetailsAdapter.PromoActionListener {

    companion object {
        private val CLASS_NAME = PromoDetailsDialogFragment::class.java.name ?: ""

        fun getClassName(): String = CLASS_NAME

        /**
         * No adapter exists yet, so setConflictData only stores the draft, conflicts and currency
         * code. onViewCreated later finds them and enters conflict mode.
         */
        fun newConflictInstance(
            promoDetails: PromoDraft,
            conflicts: List<Pair<Promotion, List<Discount>>>,
            currencyCode: String) = PromoDetailsDialogFragment().apply {
            setConflictData(promoDetails, conflicts, currencyCode)
        }

        /**
         * Only stores the promotion; onViewCreated later pushes it into the adapter and sets the
         * state-specific title.
         */
        fun newInstance(promotion: Promotion) = PromoDetailsDialogFragment().apply {
            setPromotion(promotion)
        }
    }

    private var promotion: Promotion? = null
    private var conflicts: List<Pair<Promotion, List<Discount>>> = emptyList()
    private var createPromo: PromoDraft? = null
    /**
     * onViewCreated treats a non-null currencyCode together with a non-null createPromo as
     * conflict mode.
     */
    private var currencyCode: String? = null
    /**
     * Decides which button set updateActionButtons shows and what a dialog back press reports.
     */
    private var isConflictMode = false

    /**
     * Assigned in onAttach, which runs before any click or back handler can fire.
     */
    private lateinit var eventsListener: EventsListener

    /**
     * Null until onViewCreated, so setters called earlier only store their data.
     */
    private var promoDetailsAdapter: PromoDetailsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_promo_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindow()
        dialog?.removeStatusBarPadding()

        promoDetailsAdapter = PromoDetailsAdapter(this).also {
            val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.promoDetailRv)
            val layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = it
        }

        // Local copies allow smart casts, which Kotlin does not apply to mutable properties.
        // Conflict mode wins when both conflict data and a promotion were stored.
        val createPromoDate = createPromo
        val currencyCode = currencyCode
        if (createPromoDate != null && currencyCode != null) {
            isConflictMode = true
            // isConflictMode must be set first, so that updateActionButtons shows the conflict
            // buttons and hides Done.
            updateActionButtons()
            // Calling the setter again now that the adapter exists pushes the stored data into it.
            setConflictData(createPromoDate, conflicts, currencyCode)

            requireView().findViewById<TextView>(ViewIds.promoDetailTitle).apply {
                text = getString(R.string.mp_create_conflict_notice)
                setTextColor(ContextCompat.getColor(context, R.color.indicator_red_default))
            }
        } else promotion?.let {
            // Promotion mode leaves isConflictMode false, so only the Done button is shown.
            updateActionButtons()
            setPromotion(it)

            requireView().findViewById<TextView>(ViewIds.promoDetailTitle).apply {
                // Only active, upcoming and completed promotions get a title here; any other state
                // keeps the layout's own text.
                when (it.getPromoState()) {
                    PromotionState.ACTIVE -> {
                        text = getString(R.string.mp_details_title_active)
                        setTextColor(ContextCompat.getColor(context, R.color.indicator_green_default))
                    }
                    PromotionState.UPCOMING -> {
                        text = getString(R.string.mp_details_title_upcoming)
                        setTextColor(ContextCompat.getColor(context, R.color.indicator_green_default))
                    }
                    PromotionState.COMPLETED -> {
                        text = getString(R.string.mp_details_title_completed)
                        setTextColor(ContextCompat.getColor(context, R.color.text_color_default))
                    }
                    else -> {
                        // No case required
                    }
                }
            }
        }

        // Back reports true and Done reports false. A dialog back press reports isConflictMode, so
        // it matches Back in conflict mode and Done otherwise.
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.backButton).setOnClickListener {
            eventsListener.onCloseRequested(true)
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.doneButton).setOnClickListener {
            eventsListener.onCloseRequested(false)
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.launchButton).setOnClickListener {
            eventsListener.onLaunchClicked()
        }
    }

    override fun onDialogBackPressed() {
        super.onDialogBackPressed()
        eventsListener.onCloseRequested(isConflictMode)
    }

    override fun resizeDialog(view: View) {
        // Does nothing until the base dialog reports that it is ready.
        if (!isDialogReady) {
            return
        }

        val displayMetrics = ViewUtils.getDisplayMetrics(activity)
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.modal_large_outer_horizontal_margin)
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.modal_large_outer_vertical_margin)

        // Subtracts the margin from both sides; for example, a 1280 px wide display with a 64 px
        // margin gives 1152 px.
        val width = displayMetrics.widthPixels - (horizontalMargin * 2)
        val height = displayMetrics.heightPixels - (verticalMargin * 2)

        setFragmentWindowSize(width, height)

        // Replaces the window background with a white shape whose corners use
        // rounded_corner_radius.
        dialog?.window?.let { window ->
            val backgroundDrawable =
                    DrawableBuilder.create(window.context).apply {
                        setDefaultColor(Color.WHITE)
                        setCornerRadius(resources.getDimension(R.dimen.rounded_corner_radius))
                    }.build()

            window.setBackgroundDrawable(backgroundDrawable)
        }
    }

    /**
     * Stores the data for onViewCreated and, once the adapter exists, forwards it so the list
     * switches to conflict rows.
     */
    fun setConflictData(promoDetails: PromoDraft, conflicts: List<Pair<Promotion, List<Discount>>>, currencyCode: String) {
        this.createPromo = promoDetails
        this.conflicts = conflicts
        this.currencyCode = currencyCode
        promoDetailsAdapter?.setConflicts(promoDetails, conflicts, currencyCode)
    }

    /**
     * Stores the promotion and, once the adapter exists, forwards it so the list rebuilds its
     * rows.
     */
    fun setPromotion(promotion: Promotion) {
        this.promotion = promotion
        promoDetailsAdapter?.setPromotion(promotion)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The hosting context must implement EventsListener. A failed cast is rethrown with a
            // message naming the context and this fragment.
            eventsListener = context as EventsListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${EventsListener::class.java.simpleName} on $this")
        }
    }

    /**
     * Reached when the header's delete action fires through the adapter's onDelete. Active and
     * upcoming promotions go to their host edit callbacks, while completed ones do nothing. Any
     * other state also does nothing, because this when has no else branch.
     */
    override fun onPromoSelected(promotion: Promotion) {
        when (promotion.getPromoState()) {
            PromotionState.ACTIVE -> eventsListener.onActivePromoEdit(promotion)
            PromotionState.UPCOMING -> eventsListener.onUpcomingPromoEdit(promotion)
            PromotionState.COMPLETED -> {
                // no-op
            }
        }
    }

    /**
     * The header's edit action ends here and has no effect.
     */
    override fun onPromoEdit(promotion: Promotion) {
        // no-op
    }

    /**
     * Shows either the conflict button group or the Done button, never both, based on
     * isConflictMode.
     */
    private fun updateActionButtons() {
        val conflictGroup = requireView().findViewById<Group>(ViewIds.promoDetailConflictButtons)
        conflictGroup.showOrHide(isConflictMode)

        val doneButton = requireView().findViewById<ProgressIndicatorButton>(ViewIds.doneButton)
        doneButton.showOrHide(!isConflictMode)
    }

    /**
     * backButtonPressed is true for the Back button, false for Done, and equal to isConflictMode
     * for a dialog back press.
     */
    interface EventsListener {
        fun onCloseRequested(backButtonPressed: Boolean)
        fun onUpcomingPromoEdit(promotion: Promotion)
        fun onActivePromoEdit(promotion: Promotion)
        fun onLaunchClicked()
    }
}
