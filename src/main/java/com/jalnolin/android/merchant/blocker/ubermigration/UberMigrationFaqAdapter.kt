/*
 * Lays out the FAQ as a list. The subtitle comes first, then one row per entry, then, unless the
 * state is BLACK and the carousel is the only fragment, a continue button row. View types are
 * layout resource ids, so onCreateViewHolder inflates the type directly and picks the holder by
 * it. Entry holders report clicks back here, where the entry is toggled, an opening is logged and
 * the row is rebound.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.AnalyticsTracker

class UberMigrationFaqAdapter(
    private val entries: List<UberFaqEntry>,
    private val uberMigrationCarouselData: UberMigrationCarouselData,
    private val listener: UberMigrationListener,
    private val isOnlyFragment: Boolean,
    private val analyticsLogWrapper: AnalyticsTracker
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemClickListener {

    /**
     * This is set as a side effect of getItemCount and read by getItemViewType. It only ever
     * changes from false to true.
     */
    private var hasContinueButton = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The subtitle and button holders fill themselves when they are created, so there is
        // nothing to bind. Entry rows are offset by one, so row 3 shows entries[2].
        if (position == 0 || position == entries.size + 1) {
            return
        }
        (holder as FaqEntryViewHolder).bind(entries[position - 1])
    }

    override fun onCreateViewHolder(parent: ViewGroup, @LayoutRes viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.layout_uber_migration_faq_title -> FaqSubtitleViewHolder(
                view,
                listener
            )
            R.layout.layout_uber_migration_faq_entry -> FaqEntryViewHolder(
                view,
                this
            )
            R.layout.layout_uber_migration_faq_button -> ContinueButtonViewHolder(
                view,
                listener,
                isOnlyFragment,
                analyticsLogWrapper
            )
            else -> throw NotImplementedError("ViewHolder not implemented")
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // Subtracting one skips the subtitle row, so a click on row 1 toggles entries[0].
        val entry = entries[position - 1]
        entry.isExpanded = !entry.isExpanded

        if (entry.isExpanded) {
            analyticsLogWrapper.trackUberMigrationCarouselFaqItemOpened(
                UberMigrationAnalyticsEvent.Builder().apply {
                    setTitle(view.context.getString(entry.question))
                    // The logged item number is the adapter position, which counts from 1 for the
                    // first entry.
                    setItemNumber(position)
                }.build()
            )
        }

        // Rebinding the row lets bind swap the icon and show or hide the answer.
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        var addends = 1

        // A trailing continue button row is shown unless in the BLACK state as the only fragment
        if (uberMigrationCarouselData.uberMigrationState != MigrationState.BLACK
            || !isOnlyFragment
        ) {
            addends++
            hasContinueButton = true
        }

        // For example, 5 entries in a non-BLACK state give 7 rows: the subtitle, 5 entries and the
        // button. BLACK as the only fragment gives 6 rows.
        return entries.size + addends
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.layout.layout_uber_migration_faq_title
            else -> if (hasContinueButton && position == entries.size + 1) {
                R.layout.layout_uber_migration_faq_button
            } else {
                R.layout.layout_uber_migration_faq_entry
            }
        }
    }
}
