/*
 * Backs the debug list with a fixed array of flags: the item count is the array's length, and each
 * position binds the array entry at that index to a holder inflated from the feature-flag row
 * layout.
 */
package com.jalnolin.android.merchant.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.variant.VariantName

class FeatureFlagAdapter(private val variants: Array<VariantName>) : RecyclerView.Adapter<FeatureFlagViewHolder>() {
    override fun onBindViewHolder(holder: FeatureFlagViewHolder, position: Int) {
        holder.bindVariant(variants[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureFlagViewHolder {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, and the
        // parent supplies only the layout params.
        return FeatureFlagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_debug_feature_flag_item, parent, false))
    }

    override fun getItemCount(): Int {
        return variants.size
    }
}
