/*
 * Feeds the help options list from the hs_options_list string array, which is loaded once at
 * construction. It creates one OptionViewHolder per row and passes each row the item count so the
 * row can decide whether to show its divider.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate

/**
 * The click callback is passed unchanged to every view holder, which calls it with the tapped
 * row's position.
 */
class OptionsAdapter(context: Context, private val onItemClickListener : (Int) -> Unit) : RecyclerView.Adapter<OptionViewHolder>() {

    private val options : Array<String>

    init {
        options = context.resources.getStringArray(R.array.hs_options_list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = parent.inflate(R.layout.layout_help_support_options_list_item)
        return OptionViewHolder(itemView, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bindTitle(options[position], itemCount)
    }

}
