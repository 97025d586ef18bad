/*
 * Turns migration details and text into styled text for the carousel. getMigrationState maps the
 * details' colour string to a MigrationState, and getMigrationStateColor maps that state to a
 * colour int. toAnnotatedText converts <date> and <bold> tags in a plain string into Annotation
 * spans. applyAnnotationStyles then converts those annotations into bold and coloured spans, and
 * setHelpLinkSpan adds a tap handler on the word HELP. getSpannableText styles resource strings
 * that already carry annotations, skipping the tag step.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Annotation
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.service.model.experiments.UberMigrationDetails

/**
 * An empty stateColor yields UNKNOWN without consulting fromColor.
 */
fun UberMigrationDetails.getMigrationState() =
    if (stateColor.isNotEmpty()) MigrationState.fromColor(stateColor) else MigrationState.UNKNOWN

object UberMigrationTextUtils {
    /**
     * Gives the same result as calling details.getMigrationState() directly.
     */
    fun toMigrationState(details: UberMigrationDetails) = details.getMigrationState()
}

/**
 * Any state without a listed colour, such as BLACK or UNKNOWN, is drawn in plain black.
 */
fun Context.getMigrationStateColor(migrationState: MigrationState) = when (migrationState) {
    MigrationState.GREEN -> ContextCompat.getColor(this, R.color.green_mid)
    MigrationState.ORANGE -> ContextCompat.getColor(this, R.color.orange_v2)
    MigrationState.RED -> ContextCompat.getColor(this, R.color.red_accent)
    else -> Color.BLACK
}

/**
 * The receiver is a string resource id. Text without markup is wrapped unstyled. Only a
 * SpannedString, which getText returns for resources with markup, has its annotations styled with
 * color.
 */
fun Int.getSpannableText(context: Context, color: Int = Color.BLACK): SpannableString {
    val result = context.getText(this)
    return if (result !is SpannedString) {
        SpannableString(result)
    } else {
        applyAnnotationStyles(result, color)
    }
}

/**
 * Every <date> or <bold> needs a matching closing tag after it. The date pass runs first and the
 * bold pass second. Example: "a<date>12</date>b" finds index 1 and end 9, and annotates 7..9
 * ("12"). Deleting the closing tag and then the opening tag leaves "a12b", with the span shifted
 * to 1..3.
 */
fun String.toAnnotatedText(): SpannedString {
    val builder = SpannableStringBuilder(this)
    var index = 0
    while (index != -1) {
        index = builder.indexOf("<date>", index)
        if (index != -1) {
            val end = builder.indexOf("</date>", index)
            // The span starts just past the six-character opening tag, so it covers only the inner
            // text.
            builder.setSpan(
                Annotation("color", "date"),
                index + 6,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Delete the </date> now so that deleting the <date> later doesn't affect the placement of </date>
            builder.delete(end, end + 7)
            builder.delete(index, index + 6)
            // end - 6 is where the text after the removed tags now begins (3 in the example
            // above), so the next search starts past this span.
            index = end - 6
        }
    }

    index = 0
    while (index != -1) {
        index = builder.indexOf("<bold>", index)
        if (index != -1) {
            val end = builder.indexOf("</bold>", index)
            builder.setSpan(
                Annotation("style", "bold"),
                index + 6,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Delete the </bold> now so that deleting the <bold> later doesn't affect the placement of </bold>
            builder.delete(end, end + 7)
            builder.delete(index, index + 6)
            index = end - 6
        }
    }
    // Returns an immutable copy that still carries the Annotation spans for applyAnnotationStyles.
    return SpannedString(builder)
}

/**
 * Copies str into a mutable SpannableString and adds style spans at each recognised annotation's
 * range. Annotations with any other key or value are copied along but add no styling.
 */
fun applyAnnotationStyles(
    str: SpannedString,
    color: Int
): SpannableString {
    // Apply styling
    val annotatedSpans = str.getSpans(0, str.length, Annotation::class.java)
    val text = SpannableString(str)
    for (annotation in annotatedSpans) {
        when {
            // A color/date annotation becomes bold text in the given colour, such as a state
            // colour from getMigrationStateColor.
            annotation.key == "color" && annotation.value == "date" -> {
                val foreGroundColorSpan = ForegroundColorSpan(color)
                // Offsets read from str also apply to text, because the copy has identical
                // characters.
                text.setSpan(
                    StyleSpan(Typeface.BOLD),
                    str.getSpanStart(annotation),
                    str.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text.setSpan(
                    foreGroundColorSpan,
                    str.getSpanStart(annotation),
                    str.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            annotation.key == "style" && annotation.value == "bold" -> {
                text.setSpan(
                    StyleSpan(Typeface.BOLD),
                    str.getSpanStart(annotation),
                    str.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
    return text
}

/**
 * Only the first HELP is linked, spanning its four characters, so the text must contain HELP.
 */
fun SpannableString.setHelpLinkSpan(context: Context, onClickAction: () -> Unit) {
    val start = indexOf("HELP")
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClickAction()
        }

        // Draws the link in green_mid without an underline, replacing the default link look,
        // whatever the migration state.
        override fun updateDrawState(ds: TextPaint) {
            ds.apply {
                this.color = ContextCompat.getColor(context, R.color.green_mid)
                isUnderlineText = false
            }
        }
    }, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
