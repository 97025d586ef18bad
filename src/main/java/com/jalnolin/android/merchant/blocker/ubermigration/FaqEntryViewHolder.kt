/*
 * Shows one FAQ question with its answer and a plus or minus icon. Clicks on the icon or the
 * question go to the listener with the holder's adapter position, and bind redraws the row from
 * the entry's isExpanded flag.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.DrawableBuilder

class FaqEntryViewHolder(view: View, listener: ItemClickListener) : RecyclerView.ViewHolder(view) {

    private val question: TextView = itemView.findViewById(R.id.faqQuestion)
    private val answer: TextView = itemView.findViewById(R.id.faqAnswer)
    private val image: ImageView = itemView.findViewById(R.id.faqImage)

    init {
        // The ripple background does not depend on the entry, so it is set once per holder rather
        // than on every bind.
        image.background = DrawableBuilder
            .create(image.context)
            .setTintColor(ContextCompat.getColor(image.context, R.color.background_ripple))
            .setMask()
            .build()
        // adapterPosition is read when the click happens, not when the holder is built, so a
        // recycled holder reports the row it shows now.
        image.setOnClickListener { listener.onItemClick(view, adapterPosition) }
        question.setOnClickListener { listener.onItemClick(view, adapterPosition) }
    }

    fun bind(entry: UberFaqEntry) {
        question.text = entry.question.getSpannableText(question.context)
        answer.text = entry.answer.getSpannableText(answer.context)

        // Expanded shows the minus icon and the answer. Collapsed shows the plus icon and uses
        // GONE, so the hidden answer takes no space in the row.
        if (entry.isExpanded) {
            image.setImageDrawable(ContextCompat.getDrawable(image.context, R.drawable.ic_minus_sign))
            answer.visibility = View.VISIBLE
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(image.context, R.drawable.ic_plus_sign))
            answer.visibility = View.GONE
        }
    }
}
