/*
 * Shows one modifier choice row with its name, availability and price, and opens a two-item popup
 * menu when the row is tapped. bind stores the entity in modifierChoice, and the popup items read
 * it when clicked, so bind must run before a tap. Each tap builds a fresh PopupWindow, fills its
 * container with a price item and an availability item, and shows it over the end of the row.
 */
package com.jalnolin.android.merchant.storemenu.modifiers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.storemenu.StockStatus
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOverAnchorEnd

class ModifierChoiceViewHolder(
    view: View,
    private val listener: ModifierChoicesView.ModifierChoiceListener?
) : RecyclerView.ViewHolder(view) {
    /**
     * Replaced on every bind. Reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var modifierChoice: ModifierChoiceEntity

    init {
        // Set once per holder. Because the popup reads modifierChoice at click time, a recycled
        // holder reports whichever entity was bound last.
        itemView.setOnClickListener { showPopup(it, listener) }
    }

    /**
     * This class only passes type 0 for the price title and type 1 for the availability title. The
     * divider is hidden only when lastItem is true.
     */
    private fun createPopupItem(view: View, type: Int, lastItem: Boolean): View {
        return LayoutInflater.from(view.context).inflate(R.layout.layout_popup_menu_item, null).also {
            val titleStringRes = when (type) {
                0 -> R.string.modifier_price_issue
                1 -> R.string.modifier_availability_issue
                else -> -1
            }

            it.findViewById<TextView>(R.id.popupItemTitle).text = view.context.getString(titleStringRes)
            it.findViewById<View>(R.id.popupItemDivider).showOrHide(lastItem.not())
        }
    }

    /**
     * Both items pass lastItem false, so both show their divider. The price item calls
     * onChoicePriceClicked and the other calls onChoiceClicked, each with the bound entity, then
     * closes the popup. If the layout has no popupItemsContainer, nothing is added.
     */
    private fun addPopupItems(
        popupWindow: PopupWindow,
        view: View,
        listener: ModifierChoicesView.ModifierChoiceListener?
    ) {
        view.findViewById<LinearLayout>(R.id.popupItemsContainer)?.let { container ->
            // Adding priceTag
            createPopupItem(container, 0, false).also {
                it.setOnClickListener {
                    listener?.onChoicePriceClicked(modifierChoice)
                    popupWindow.dismiss()
                }
            }.also {
                container.addView(it)
            }

            createPopupItem(container, 1, false).also {
                it.setOnClickListener {
                    listener?.onChoiceClicked(modifierChoice)
                    popupWindow.dismiss()
                }
            }.also {
                container.addView(it)
            }
        }
    }

    private fun showPopup(
        view: View,
        listener: ModifierChoicesView.ModifierChoiceListener?
    ) {
        // The row view is only the first content and is replaced by setContentView below.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        LayoutInflater.from(view.context).inflate(R.layout.layout_popup_menu, null).also {
            // Items are added before the menu becomes the content view, so the popup is shown
            // already filled.
            addPopupItems(popupWindow, it, listener)
            popupWindow.setContentView(it)
        }

        // Outside touches are allowed and clipping is off, so the popup may reach past the screen
        // edges.
        popupWindow.apply {
            isOutsideTouchable = true
            isFocusable = true
            isClippingEnabled = false
        }

        popupWindow.showOverAnchorEnd(view)
    }

    /**
     * Each text view is looked up by id and skipped if missing. Any status other than AVAILABLE,
     * UNKNOWN included, shows as unavailable.
     */
    fun bind(modifierChoiceItem: ModifierChoiceEntity) {
        modifierChoice = modifierChoiceItem

        itemView.findViewById<TextView>(ViewIds.modifierChoiceNameTv)?.let {
            it.text = modifierChoice.name
        }

        itemView.findViewById<TextView>(ViewIds.modifierChoiceAvailabilityTv)?.let {
            it.text = itemView.context.getString(when (modifierChoice.availability) {
                StockStatus.AVAILABLE -> R.string.literal_available
                else -> R.string.literal_unavailable
            })
        }

        itemView.findViewById<TextView>(ViewIds.modifierChoicePriceTv)?.let {
            it.text = modifierChoice.markupPrice.currencyString
        }
    }
}
