/*
 * Shows one product with its name, price and a toggle button whose look follows the holder's
 * selected flag. bind sets the flag, product and listener and then redraws; a tap flips the flag,
 * reports the new state and redraws. The four resource getters each return one value for the
 * selected state and one for the unselected state, and updateSelectButton applies them together.
 */
package com.jalnolin.android.merchant.promos.menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.datastore.ProductEntity

class PromoProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Local copy of the state, reset from the adapter on each bind.
     */
    private var selected: Boolean = false
    private lateinit var product: ProductEntity
    private lateinit var productSelectionListener: ProductSelectionListener

    init {
        with(itemView.findViewById<ImageView>(ViewIds.selectButtonIv)) {
            setOnClickListener {
                // Flipped before reporting, so the listener gets the new state: false becomes true
                // and the product is reported as selected.
                selected = !selected
                // Needs bind to have run, since product and listener are lateinit.
                productSelectionListener.onProductSelectionChanged(product, selected)
                updateSelectButton()
            }
        }
    }

    @DrawableRes
    private fun getBackgroundRes(): Int {
        return if (selected) {
            R.drawable.background_capsule
        } else {
            R.drawable.background_capsule_light
        }
    }

    @ColorRes
    private fun getIconTintRes(): Int {
        return if (selected) {
            R.color.icon_tint_selected_dark
        } else {
            R.color.icon_tint_selected
        }
    }

    @ColorRes
    private fun getSelectButtonColorRes(): Int {
        return if (selected) {
            R.color.indicator_green_default_v2
        } else {
            R.color.button_light_disabled
        }
    }

    @DrawableRes
    private fun getIconRes(): Int {
        return if (selected) {
            R.drawable.ic_check
        } else {
            R.drawable.ic_plus_sign
        }
    }

    private fun updateSelectButton() {
        with(itemView.findViewById<ImageView>(ViewIds.selectButtonIv)) {
            // The background is set before it is tinted, so the tint lands on the drawable just
            // installed.
            setBackgroundResource(getBackgroundRes())
            setImageResource(getIconRes())
            setColorFilter(ContextCompat.getColor(context, getIconTintRes()))
            background.setTint(ContextCompat.getColor(context, getSelectButtonColorRes()))
        }
    }

    fun bind(product: ProductEntity, productSelectionListener: ProductSelectionListener, selected: Boolean) {
        this.selected = selected
        this.product = product
        this.productSelectionListener = productSelectionListener

        itemView.findViewById<TextView>(ViewIds.productTitleTv).text = product.name
        itemView.findViewById<TextView>(ViewIds.productPriceTv).text = product.markupPrice.getCurrencyString()
        updateSelectButton()
    }
}
