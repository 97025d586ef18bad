/*
 * Renders a food fight insight card inside the shared insight card frame. showContent hides the
 * frame's title and separator and installs the inflated content. bindViews stores that content's
 * child views in lateinit fields, so showContent must run before bind touches those fields. bind
 * then chooses the title, message, background colour and action button visibility from the job
 * status. It also routes button taps to the callback.
 */
package com.jalnolin.android.merchant.jobs.cards.foodfight

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.service.model.insights.InsightData
import com.jalnolin.android.merchant.foodfight.FoodFightStatus
import com.jalnolin.android.merchant.jobs.insights.InsightViewHolder
import com.jalnolin.android.merchant.jobs.insights.InsightsAdapter
import com.jalnolin.android.merchant.jobs.insights2.InsightCard
import com.jalnolin.android.merchant.jobs.foodfight.FoodFightInsight
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class FoodFightCardViewHolder constructor(    itemView: View, span: Int, listener: InsightsAdapter.InsightsClickListener) :
    InsightViewHolder(itemView, span, listener) {

    private lateinit var foodFightCardTitle: TextView
    private lateinit var foodFightCardMsg: TextView
    private lateinit var learnMoreButton: ProgressIndicatorButton
    private lateinit var foodFightActionButton: ProgressIndicatorButton

    private var rootView: View? = null

    /**
     * Inflates the content layout only on first use and reuses it afterwards, but looks the child
     * views up again on every call.
     */
    private fun bindViews(): View {
        val view: View = rootView ?: inflateContent()
        rootView = view

        // Get views
        foodFightCardTitle = view.findViewById(R.id.foodFightTitleTv)
        foodFightCardMsg = view.findViewById(R.id.foodFightDescTv)
        foodFightActionButton = view.findViewById(R.id.foodFightActionButton)
        learnMoreButton = view.findViewById(R.id.learnMoreButton)

        return view
    }

    /**
     * The colour is resolved once and cached. 0 means "not yet loaded", so a resource whose value
     * is 0 would be looked up again on each call.
     */
    private var normalBgColor = 0
    private fun getNormalBgColor(context: Context): Int {
        if (normalBgColor == 0) {
            normalBgColor = ContextCompat.getColor(context, R.color.holiday_card_normal_bg)
        }
        return normalBgColor
    }

    private var updatedBgColor = 0
    private fun getUpdatedBgColor(context: Context): Int {
        if (updatedBgColor == 0) {
            updatedBgColor = ContextCompat.getColor(context, R.color.holiday_card_updated_bg)
        }
        return updatedBgColor
    }

    override fun showsTitle(): Boolean = false

    override fun bind(item: InsightCard?) {
        // Nothing is bound when the view has no context, the item is null, or bindItem returns
        // false.
        val context: Context = itemView.context?: return

        if (item == null || !bindItem(item)) {
            return
        }

        // A null payload returns early. A non-null payload of another type makes this cast throw.
        val data = item.getData<InsightData>() as FoodFightInsight? ?: return

        // clear the current item
        currentItem = null

        // Clears any loading state left over from earlier binding of this holder.
        foodFightActionButton.setLoading(false)
        foodFightActionButton.setTextAndProgressIndicatorColor(getNormalBgColor(context))

        foodFightActionButton.setOnClickListener {
            callback.onFoodFightClick(data,  true)
        }
        learnMoreButton.setOnClickListener {
            callback.onInsightButtonClick(item)
        }


        val title: String?
        val desc: String?
        val bgColor: Int
        val cardInfo = data.cardInfo
        // Only AVAILABLE shows the action button. DELIVERY_IN_PROGRESS switches to the updated
        // background, and every other status falls back to the default texts.
        when (data.details.status) {
            FoodFightStatus.AVAILABLE -> {
                title = cardInfo.pickupEligibleTitle
                desc = cardInfo.getPickupEligibleMsg()
                bgColor = getNormalBgColor(context)
                foodFightActionButton.show()
            }
            FoodFightStatus.DELIVERY_IN_PROGRESS -> {
                title = cardInfo.pickupRequestedTitle
                desc = cardInfo.getPickupRequestedMsg()
                bgColor = getUpdatedBgColor(context)
                foodFightActionButton.hide()
            }
            else -> {
                title = cardInfo.defaultTitle
                desc = cardInfo.defaultMsg
                bgColor = getNormalBgColor(context)
                foodFightActionButton.hide()
            }
        }

        // The colour chosen above replaces whatever colour an earlier status left on the shared
        // card container.
        cardContainer.setCardBackgroundColor(bgColor)
        foodFightCardTitle.text = title
        foodFightCardMsg.text = desc
    }

    override fun showContent() {
        // hide title and separator for this card
        titleView.hide()
        titleSeparator.hide()

        // update content view
        setContent(bindViews())
    }
}
