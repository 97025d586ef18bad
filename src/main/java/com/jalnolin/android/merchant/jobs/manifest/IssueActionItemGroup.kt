/*
 * Adds clickable action rows to an issue item group, each built from a text, a tinted leading icon
 * and a click callback, then appended to the group's items.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import com.jalnolin.android.merchant.view.IssueItemGroup
import com.jalnolin.android.merchant.view.IssueItemView

class IssueActionItemGroup(context: Context) : IssueItemGroup(context) {

    private fun bindActionItem(item: IssueItemView, textRes: Int, leadingIconRes: Int, leadingIconTint: Int) {
        item.setLeadingIcon(leadingIconRes, leadingIconTint)
        item.setText(textRes)
    }

    /**
     * Returns this same group, so several rows can be added in one chained expression, in the
     * order of the calls.
     */
    fun addActionItem(textRes: Int, leadingIconRes: Int, leadingIconTint: Int, onItemClicked: () -> Unit): IssueActionItemGroup {
        val list = items
        val item = createItemView()
        item.setOnClickListener { onItemClicked() }
        bindActionItem(item, textRes, leadingIconRes, leadingIconTint)
        list.add(item)
        return this
    }
}
