/*
 * Binds one product row of the store menu list, setting its background shape, divider, name,
 * price, thumbnail and stock label. The adapter calls bind with the row's position and the total
 * count, and the shape and divider are chosen from those two numbers. The click listener is
 * attached once in init and reports whichever product was bound last.
 */
package com.jalnolin.android.merchant.storemenu.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.storemenu.BaseStoreMenuItemViewHolder
import com.jalnolin.android.merchant.storemenu.StockStatus
import com.jalnolin.android.merchant.util.RoundedBitmapTransform
import com.squareup.picasso.Picasso

/**
 * A view holder for a product item.
 */
class ProductViewHolder(
        view: View,
        listener: StoreMenuItemsFragment.Callbacks?
) : BaseStoreMenuItemViewHolder(view) {

    /**
     * Set by every bind call and read by the click listener, so a click before the first bind
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var product: ProductEntity

    init {
        itemView.setOnClickListener {
            listener?.onProductClicked(product)
        }
    }

    fun bind(item: ProductEntity, position: Int, itemCount: Int) {
        product = item
        // The count check comes first because a lone item is both first and last. With 3 items,
        // row 0 is rounded on top, row 1 gets the plain ripple and row 2 is rounded at the bottom.
        val isLast = position == itemCount - 1
        itemView.background =
                when {
                    itemCount == 1 -> allRoundedDrawable
                    position == 0 -> topRoundedDrawable
                    isLast -> bottomRoundedDrawable
                    else -> rippleDrawable
                }

        // The last item has no divider below it
        itemView.findViewById<View>(ViewIds.productItemDivider)
                .showOrHide(!isLast)

        itemView.findViewById<TextView>(ViewIds.productNameTv).text = product.name
        itemView.findViewById<TextView>(ViewIds.productPriceTv).text =
                product.markupPrice.getCurrencyString()

        // Without a URL, any pending Picasso request for this recycled view is cancelled so that
        // an earlier product's image cannot load into it later. The default icon is then shown.
        product.thumbnailImageUrl?.let { imageUrl ->
            Picasso
                    .with(itemView.findViewById<ImageView>(ViewIds.productImgView).context)
                    .load(imageUrl)
                    .placeholder(R.drawable.product_image_loading)
                    .error(R.drawable.ic_item_default)
                    .transform(
                            RoundedBitmapTransform.ofRadius(
                                    itemView.resources.getDimension(R.dimen.rounded_corner_radius)))
                    .fit()
                    .into(itemView.findViewById<ImageView>(ViewIds.productImgView))
        } ?: itemView.findViewById<ImageView>(ViewIds.productImgView).let { imageView ->
            Picasso.with(imageView.context).cancelRequest(imageView)
            imageView.setImageResource(R.drawable.ic_item_default)
        }

        // These defaults are applied before the when: the availability label is shown and the
        // price is hidden. Only AVAILABLE swaps them, so the two out-of-stock branches only need
        // to set the label text. A recycled row is always reset either way.
        itemView.findViewById<TextView>(ViewIds.productAvailabilityTv).show()
        itemView.findViewById<TextView>(ViewIds.productPriceTv).hide()
        when (product.availability) {
            StockStatus.AVAILABLE -> {
                itemView.findViewById<TextView>(ViewIds.productAvailabilityTv).hide()
                itemView.findViewById<TextView>(ViewIds.productPriceTv).show()
            }
            StockStatus.OUT_OF_STOCK_TODAY ->
                itemView.findViewById<TextView>(ViewIds.productAvailabilityTv)
                        .setText(R.string.literal_unavailable_today)
            StockStatus.OUT_OF_STOCK_PERMANENTLY ->
                itemView.findViewById<TextView>(ViewIds.productAvailabilityTv)
                        .setText(R.string.literal_unavailable_indefinitely)
        }
    }
}
