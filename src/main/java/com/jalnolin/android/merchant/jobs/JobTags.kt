/*
 * Builds the small colored order tags shown in a job row. The Builder creates one OrderTagView per
 * requested TagType, bindTag picks the title, colors and icon for that type, and the shared
 * applyTag sets the text, count, icon, background and layout params. The emphasis start index and
 * the utensils count are read when each tag is bound, so setEmphasisFrom and setUtensilsCount must
 * be called before addTag or addTags to take effect.
 */
package com.jalnolin.android.merchant.jobs

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.DrawableBuilder

class JobTags {

    class Builder(private val itemView: View) {

        var tagView: View? = null
            private set
        /**
         * Collects only the tags created through addTags, in their sorted order.
         */
        val tagViews: MutableList<View> = ArrayList()
        /**
         * Index in the sorted tag list from which tags are emphasized; with the default 1 the
         * first tag shows its title and every later one is drawn compact.
         */
        private var emphasisFrom: Int = 1
        /**
         * Count handed to the utensils title; -1 means no count, so the title is fetched without a
         * format argument and an emphasized utensils tag hides its title.
         */
        private var utensilsCount: Int = -1

        /**
         * Creates and binds one tag and stores it in tagView, overwriting the previous one; it
         * does not add the tag to tagViews.
         */
        fun addTag(
            tagType: TagType,
            isEmphasized: Boolean = false,
            hasBottomSpacing: Boolean = false
        ): Builder {
            val tagView = OrderTagView(itemView.context)
            bindTag(
                tagView,
                tagType,
                isEmphasized,
                hasBottomSpacing
            )
            this.tagView = tagView
            return this
        }

        fun addTags(
            tagTypes: List<TagType>,
            allHighlighted: Boolean = false
        ): Builder {
            // Sorting by enum ordinal gives a fixed display order whatever the input order;
            // duplicates are kept and each gets its own view.
            val sortedTagTypes = tagTypes.sortedBy { it.ordinal }
            // For [UTENSILS, CURBSIDE_HANDOFF, ITEM_WARNING] with emphasisFrom 1: CURBSIDE_HANDOFF
            // is index 0, full title, spaced; ITEM_WARNING is index 1, emphasized, spaced;
            // UTENSILS is index 2, emphasized, not spaced because it is last.
            sortedTagTypes.forEachIndexed { i, tagType ->
                val isLast = i == sortedTagTypes.lastIndex
                addTag(
                    tagType,
                    i >= emphasisFrom || allHighlighted,
                    !isLast
                )
                // Reads back the view addTag just stored, so each pass adds exactly the tag it
                // created.
                this.tagView?.let { tagViews.add(it) }
            }
            return this
        }

        fun setEmphasisFrom(number: Int): Builder {
            emphasisFrom = number
            return this
        }

        fun setUtensilsCount(count: Int): Builder {
            utensilsCount = count
            return this
        }

        private fun bindTag(
            tagView: OrderTagView,
            tagType: TagType,
            isEmphasized: Boolean,
            hasBottomSpacing: Boolean
        ) {
            // The first color becomes the title color and the second fills the background in
            // applyTag.
            when (tagType) {
                TagType.TRAINING_ORDER ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized,
                        hasBottomSpacing,
                        R.string.literal_training_order,
                        R.color.indicator_green_default_v2,
                        R.color.indicator_green_disabled_v2,
                        R.drawable.ic_tag_training_order
                    )

                TagType.ITEM_WARNING ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized,
                        hasBottomSpacing,
                        R.string.order_tag_item_warning_title,
                        R.color.indicator_orange_accent,
                        R.color.indicator_orange_disabled,
                        R.drawable.ic_tag_item_warning
                    )

                // Only the utensils tag passes a count, so only it can show a number.
                TagType.UTENSILS ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized,
                        hasBottomSpacing,
                        R.string.utensils_plural_tag,
                        R.color.green_v2,
                        R.color.green_light,
                        R.drawable.ic_utensils,
                        utensilsCount
                    )

                TagType.INSTRUCTIONS ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized,
                        hasBottomSpacing,
                        R.string.order_tag_instructions_title,
                        R.color.indicator_orange_accent,
                        R.color.indicator_orange_disabled,
                        R.drawable.ic_tag_order_instructions
                    )

                TagType.ROVER_PICKUP ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized,
                        hasBottomSpacing,
                        R.string.order_tag_rover_pickup_title,
                        R.color.indicator_pink_default,
                        R.color.indicator_pink_disabled,
                        R.drawable.ic_tag_rover
                    )

                TagType.CURBSIDE_HANDOFF ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized,
                        hasBottomSpacing,
                        R.string.order_tag_curbside_handoff_title,
                        R.color.indicator_blue_default_v2,
                        R.color.indicator_blue_disabled,
                        R.drawable.ic_tag__curbside_handoff
                    )

                TagType.CUSTOMER_PICKUP ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized,
                        hasBottomSpacing,
                        R.string.order_tag_customer_pickup_title,
                        R.color.indicator_blue_default_v2,
                        R.color.indicator_blue_disabled,
                        R.drawable.ic_tag_customer_pickup
                    )

                // No icon is passed, so the icon view keeps what the inflated layout holds.
                TagType.CANCELED ->
                    applyTag(
                        itemView.context,
                        tagView,
                        isEmphasized = isEmphasized,
                        hasBottomSpacing = hasBottomSpacing,
                        titleRes = R.string.co_order_canceled,
                        fillColorRes = R.color.indicator_red_default,
                        outlineColorRes = R.color.indicator_red_disabled,
                        iconRes = null
                    )
                else -> {}
            }
        }
    }

    /**
     * Declaration order sets the display order used by addTags.
     */
    enum class TagType {
        CURBSIDE_HANDOFF,
        ITEM_WARNING,
        INSTRUCTIONS,
        CUSTOMER_PICKUP,
        ROVER_PICKUP,
        UTENSILS,
        TRAINING_ORDER,
        CANCELED,
        /**
         * Has no case in bindTag, so a tag of this type is created and collected but not styled.
         */
        API
    }

    companion object {
        /**
         * Sets the title and its color only when the tag is not emphasized. setCount then decides
         * whether the title shows. The background is a rounded shape in the outline color.
         */
        private fun applyTag(
            context: Context,
            tagView: OrderTagView,
            isEmphasized: Boolean,
            hasBottomSpacing: Boolean,
            titleRes: Int,
            fillColorRes: Int,
            outlineColorRes: Int,
            iconRes: Int?,
            count: Int = -1
        ) {
            if (!isEmphasized) {
                // A count of 0 or more is passed as a format argument, e.g. a count of 2 fills the
                // utensils plural string with 2; a negative count uses the plain string.
                val text = if (count >= 0) context.getString(titleRes, count) else context.getString(titleRes)
                tagView.setText(text)
                tagView.setTextColor(ContextCompat.getColor(context, fillColorRes))
            }

            // Runs in both states, because an emphasized tag must still hide its title or show
            // only the number.
            tagView.setCount(isEmphasized, count)

            iconRes?.let {
                tagView.setTagIcon(it)
            }

            // The outline color is used for the enabled, tint and default states, so the
            // background looks the same in each.
            val fillColor = ContextCompat.getColor(context, outlineColorRes)
            val backgroundImage = DrawableBuilder.createWithCornerRadius(context).apply {
                setEnabledColor(fillColor)
                setTintColor(fillColor)
                setDefaultColor(fillColor)
            }.build()

            tagView.apply {
                setBackgroundImage(backgroundImage)
                layoutParams = createLayoutParams(hasBottomSpacing)
            }
        }
    }
}
