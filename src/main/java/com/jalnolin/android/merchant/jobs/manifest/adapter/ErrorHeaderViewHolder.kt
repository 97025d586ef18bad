/*
 * Binds the error banner at the top of the manifest from the item's ManifestErrorItem. The
 * background is built once in init. bindItem fills the title and subtitle and decides whether a
 * tap calls errorHeaderCallback, which happens only for buyer issues (missing items or modifiers).
 * Views come from the same per-holder id cache the other manifest holders use.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.util.DrawableBuilder

class ErrorHeaderViewHolder(itemView: View, private val errorHeaderCallback: () -> Unit)
    : ManifestIssueViewHolder(itemView) {

    private var viewCache: HashMap<Int, View?>? = null

    init {

        itemView.background = DrawableBuilder.create(itemView.context)
                .setDefaultColor(ContextCompat.getColor(itemView.context, R.color.indicator_red_disabled))
                .setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                .setStrokeWidth(dividerColor)
                .build()
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        val context = itemView.context

        // With no error item, nothing is rebound, so the views and click listener keep their
        // previous state.
        sharedJobAdapterItem.manifestErrorItem?.let { manifestError: ManifestErrorItem ->

            (findCachedViewById(ViewIds.manifest_error_title) as TextView).text =
                    context.getString(manifestError.titleResId)
            (findCachedViewById(ViewIds.manifest_error_subtitle) as TextView).text =
                    if (manifestError.errorType.isBuyerIssueError()) {
                        context.getString(manifestError.subtitleResId)
                    } else {
                        context.getString(manifestError.subtitleResId, manifestError.subtitleFormatArgs)
                    }

            if (manifestError.errorType.isBuyerIssueError()) {
                itemView.setOnClickListener {
                    errorHeaderCallback.invoke()
                }
            } else {
                // Clearing the listener matters because a recycled view may still carry the
                // callback from an earlier buyer-issue bind.
                itemView.setOnClickListener(null)
            }
        }
    }

    override fun isSupportedIssue(itemIssue: Issue) = false

    // Looks up a child view by id and keeps it for later lookups
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = itemView.findViewById(id)
            cache[id] = view
        }
        return view
    }
}
