/*
 * Binds a banner that shows a job-change label taken from the item's ManifestJobChangeItem. The
 * background drawable is built once in init, using the context captured at construction. bindItem
 * only sets the label text.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.util.DrawableBuilder

class JobChangeViewHolder(itemView: View)
    : ManifestIssueViewHolder(itemView) {

    private var viewCache: HashMap<Int, View?>? = null
    private val context: Context = itemView.context

    init {
        itemView.background = DrawableBuilder.create(context)
                .setDefaultColor(ContextCompat.getColor(context, R.color.green_light_v2))
                .setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                .setStrokeWidth(dividerColor)
                .build()
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        // A null change item leaves the label as it was.
        sharedJobAdapterItem.manifestJobChangeItem?.let { jobChange ->
            (findCachedViewById(ViewIds.jobChangeLabel) as TextView?)?.let { tvLabel ->
                tvLabel.text = context.getString(jobChange.labelResId)
            }
        }
    }

    override fun isSupportedIssue(itemIssue: Issue) = false

    // Looks up a child view by id and keeps it for later lookups
    fun findCachedViewById(id: Int): View? {
        // Found views are kept per holder; a missing id yields null and is searched again on the
        // next call.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = itemView.findViewById(id)
            cache[id] = view
        }
        return view
    }
}
