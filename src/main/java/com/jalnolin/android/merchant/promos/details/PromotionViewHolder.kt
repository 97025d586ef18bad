/*
 * Binds one promotion's header row: its name, its start and end dates, and a delete or stop button
 * labelled by the promotion's state. showConflict reuses the row to report how many promotions
 * clash. It shows a subtitle and hides the date group, and bind does the reverse, so each call
 * sets visibility from scratch. Button taps are forwarded to the PromotionActionListener given at
 * construction.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.PromotionState
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class PromotionViewHolder(
    view: View,
    private val listener: PromotionActionListener
) : RecyclerView.ViewHolder(view) {
    private val titleLabel: TextView = view.findViewById(R.id.promoTitleLabelTv)
    private val subtitleLabel: TextView = view.findViewById(R.id.promoSubtitleLabelTv)
    private val subtitleTimeGroup: Group = view.findViewById(R.id.promoSubtitleTimeGroup)
    private val startTimeLabel: TextView = view.findViewById(R.id.promoStartTimeTv)
    private val endTimeLabel: TextView = view.findViewById(R.id.promoEndTimeTv)
    private val deleteButton: ProgressIndicatorButton = view.findViewById(R.id.deletePromotionButton)
    private val editButton: ProgressIndicatorButton = view.findViewById(R.id.editPromotionButton)
    private val numberWords: Array<String> = itemView.resources.getStringArray(R.array.numbers_to_10)

    /**
     * Both buttons start hidden. bind may reveal delete, and nothing in this holder shows edit.
     */
    init {
        deleteButton.hide()
        editButton.hide()

        // Taps made while the holder has no adapter position, such as during removal, are dropped.
        deleteButton.setOnClickListener {
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onDelete()
        }
        editButton.setOnClickListener {
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onEdit()
        }
    }

    fun showConflict(conflictCount: Int) {
        // Counts below the word array's size use the word at that index. Larger counts fall back
        // to digits, e.g. 25 shows as "25" when the array is shorter.
        val conflictString = if (conflictCount < numberWords.size) {
            numberWords[conflictCount]
        } else {
            conflictCount.toString()
        }

        subtitleLabel.show()
        subtitleTimeGroup.hide()

        // conflictCount picks the plural form, and conflictString is the text inserted into it.
        titleLabel.text = itemView.resources.getQuantityString(R.plurals.mp_create_conflict_title, conflictCount, conflictString)
        subtitleLabel.text = itemView.resources.getString(R.string.mp_create_conflict_subtitle)
    }

    fun bind(promotion: Promotion, showDeleteButton: Boolean) {
        deleteButton.showOrHide(showDeleteButton)
        subtitleLabel.hide()
        subtitleTimeGroup.show()

        // This runs after showOrHide, so states other than ACTIVE and UPCOMING hide the button
        // even when showDeleteButton is true.
        when (promotion.getPromoState()) {
            PromotionState.ACTIVE -> {
                deleteButton.text = itemView.context.getText(R.string.mp_btn_stop_promo).toString()
            }
            PromotionState.UPCOMING -> {
                deleteButton.text = itemView.context.getText(R.string.mp_btn_delete_promo).toString()
            }
            else -> {
                deleteButton.hide()
                deleteButton.text = ""
            }
        }

        titleLabel.text = promotion.name

        val startTime = DateUtils2.formatDateLabel(promotion.startDate, true)
        startTime?.let {
            // Drops the midnight time so a promotion starting at the beginning of a day shows only
            // its date. A null label leaves the previous text.
            startTimeLabel.text = it.replace(" - 12:00 AM", "")
        }

        val endTime = DateUtils2.formatDateLabel(promotion.endDate, true)
        endTime?.let { endTimeLabel.text = it.replace(" - 11:59 PM", "") }
    }

    interface PromotionActionListener {
        fun onDelete()
        fun onEdit()
    }
}
