/*
 * Builds the FAQ header text once, when the holder is created. The subtitle string gets a help
 * link span, and a click on that span reports the origin "Carousel FAQ" to the listener.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R

class FaqSubtitleViewHolder(view: View, listener: UberMigrationListener):
    RecyclerView.ViewHolder(view) {

    init {
        val subtitle = view.context.getString(R.string.uber_migration_faq_subtitle)
        val spannable = SpannableString(subtitle)
        spannable.setHelpLinkSpan(view.context) {
            listener.onLinkClicked("Carousel FAQ")
        }

        itemView.findViewById<TextView>(R.id.faqSubtitle).apply {
            // Clickable spans only get taps when the TextView has LinkMovementMethod. Without it
            // the link would be drawn but would not respond.
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
            isClickable = true
            text = spannable
        }
    }
}
