/*
 * Renders the prep time insight card, which has a default prompt state and a confirm state after a
 * prep time is chosen. showContent installs the cached content layout and fills the lateinit view
 * fields that bind later uses. bind wires all four buttons to the callback. Then, for each
 * ViewState, it sets the texts, background and visible buttons. It also re-anchors the
 * description's bottom to the control that state shows, through a ConstraintSet applied to the
 * root layout.
 */
package com.jalnolin.android.merchant.jobs.insights

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.service.model.insights.InsightData
import com.jalnolin.android.merchant.jobs.insights2.InsightCard
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class PrepTimeCardViewHolder(itemView: View, span: Int, listener: InsightsAdapter.InsightsClickListener) :
    InsightViewHolder(itemView, span, listener) {

    private lateinit var parentLayout: ConstraintLayout
    private lateinit var cardTitleTv: TextView
    private lateinit var cardDescTv: TextView
    private lateinit var setPrepTimeButton: ProgressIndicatorButton
    private lateinit var updatePrepTimeButton: ProgressIndicatorButton
    private lateinit var learnMoreButton: TextView
    private lateinit var dismissButton: ProgressIndicatorButton
    private lateinit var learnMoreButtonImage: ImageView

    private var rootView: View? = null
    
    private fun bindViews(): View {
        val view = rootView ?: inflateContent()
        rootView = view

        // The inflated content root must itself be a ConstraintLayout, because this cast and the
        // constraint changes in bind depend on it.
        parentLayout = view as ConstraintLayout
        cardTitleTv = view.findViewById(R.id.cardTitleTv)
        cardDescTv = view.findViewById(R.id.cardDescTv)
        setPrepTimeButton = view.findViewById(R.id.setPrepTimeButton)
        updatePrepTimeButton = view.findViewById(R.id.updatePrepTimeButton)
        learnMoreButton = view.findViewById(R.id.learnMoreButton)
        learnMoreButtonImage = view.findViewById(R.id.learnMoreButtonImage)
        dismissButton = view.findViewById(R.id.dismissButton)

        return view
    }

    /**
     * Cached after the first lookup, with 0 meaning not yet resolved.
     */
    private var normalBgColor = 0
    private fun getNormalBgColor(context: Context): Int {
        if (normalBgColor == 0) {
            normalBgColor = ContextCompat.getColor(context, R.color.prep_time_card_normal_bg)
        }
        return normalBgColor
    }

    private var updatedBgColor = 0
    private fun getUpdatedBgColor(context: Context): Int {
        if (updatedBgColor == 0) {
            updatedBgColor = ContextCompat.getColor(context, R.color.prep_time_card_updated_bg)
        }
        return updatedBgColor
    }

    override fun showsTitle(): Boolean = false

    override fun bind(item: InsightCard?) {
        val context: Context = itemView.context ?: return

        if (item == null || !bindItem(item)) {
            return
        }

        // Null data ends binding. Data of another type makes the cast throw.
        val data = item.getData<InsightData>() as PrepTimeCard? ?: return

        // clear the current item
        currentItem = null

        // simple data binding
        setPrepTimeButton.setOnClickListener {
            callback.onPrepTimeClick(data)
        }
        updatePrepTimeButton.setOnClickListener {
            callback.onPrepTimeClick(data)
        }
        // Dismiss only asks the callback to refresh and changes no state here.
        dismissButton.setOnClickListener {
            callback.onRefresh()
        }
        learnMoreButton.setOnClickListener {
            callback.onInsightButtonClick(item)
        }

        // set view visibilities and text based on view state
        val title: String
        val desc: Int
        val constraints = ConstraintSet()
        val bgColor: Int
        // constraintId names the view the description's bottom is tied to. It and margin are set
        // in each handled state.
        var constraintId = 0
        var margin = 0

        when (data.state) {
            PrepTimeCard.ViewState.DEFAULT -> {
                title = context.getString(R.string.sh_prep_time_card_default_title)
                desc = R.string.sh_prep_time_card_default_msg
                bgColor = getNormalBgColor(context)
                constraintId = R.id.learnMoreButton
                margin = 0

                learnMoreButton.show()
                learnMoreButtonImage.show()
                setPrepTimeButton.show()
                dismissButton.hide()
                updatePrepTimeButton.hide()
            }

            PrepTimeCard.ViewState.CONFIRM -> {
                // Without a stored value, 20 minutes is shown.
                val prepTime = data.prepTimeValue ?: 20

                // pluralize the prep time
                val formattedNumberPlural = context.resources.getQuantityString(
                    R.plurals.jlm_formatted_number_and_minutes, prepTime,
                    prepTime
                )

                title = context.getString(R.string.sh_prep_time_card_confirm_title, formattedNumberPlural)
                desc = R.string.sh_prep_time_card_confirm_msg
                bgColor = getUpdatedBgColor(context)
                constraintId = R.id.dismissButton
                // In the confirm state the description sits above the dismiss button with a bottom
                // margin. The default state anchors it above learn more with no margin.
                margin = itemView.resources.getDimensionPixelSize(R.dimen.modal_small_content_bottom_padding)

                learnMoreButton.hide()
                learnMoreButtonImage.hide()
                setPrepTimeButton.hide()
                dismissButton.show()
                updatePrepTimeButton.show()
            }

            else -> return
        }

        cardContainer.setCardBackgroundColor(bgColor)
        cardTitleTv.text = title
        // desc holds a string resource id resolved here. title is already text because the confirm
        // title needs formatting.
        cardDescTv.text = context.getString(desc)

        // align the description and actions
        constraints.clone(parentLayout)
        constraints.clear(R.id.cardDescTv, ConstraintSet.BOTTOM)
        constraints.connect(R.id.cardDescTv, ConstraintSet.BOTTOM, constraintId, ConstraintSet.TOP)
        constraints.setMargin(R.id.cardDescTv, ConstraintSet.BOTTOM, margin)
        parentLayout.setConstraintSet(constraints)
    }

    /**
     * Must run before bind, which reads the lateinit views set by bindViews.
     */
    override fun showContent() {
        // hide title and separator for this card
        titleView.hide()
        titleSeparator.hide()

        // update content view
        setContent(bindViews())
    }
}
