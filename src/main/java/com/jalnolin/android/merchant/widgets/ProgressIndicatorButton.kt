/*
 * A card-based button whose label TextView and SwingingProgressIndicator come from
 * layout_progress_indicator_button, and setLoading swaps between the two. The constructor reads
 * XML attributes into private fields, then applyAttributes pushes every field onto the child views
 * and builds the normal and disabled backgrounds. Later public setters update a field and its view
 * together, and setEnabled picks one of the two stored backgrounds. Clicks reach the listener only
 * while not loading, and every text change ends the loading state.
 */
package com.jalnolin.android.merchant.widgets

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.applyButtonStyle
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOrInvisible
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.HoursTextHelper
import com.jalnolin.android.merchant.view.ButtonStyle

/**
 * Card-styled button that shows a progress indicator in place of its text while loading.
 */
class ProgressIndicatorButton : CardView {
    /**
     * START or END attaches the icon at that side of the label, and NONE attaches none. Only
     * readIcon assigns it.
     */
    enum class IconPosition { START, END, NONE }
    private interface ClickHandler {
        fun onClick()
    }

    /**
     * Built by updateBackgrounds or passed in through setBackgrounds. setEnabled switches the card
     * between these two.
     */
    private var normalBackground: Drawable? = null
    private var disabledBackground: Drawable? = null
    private var fillColor: Int = 0
    private var disabledColor: Int = 0
    private var strokeColor: Int = 0
    private var textColor: Int = 0
    private var textSize: Float = 0f
    private var allCaps: Boolean = false
    private var letterSpacing: Float = 0f
    private var lineSpacing: Float = 0f
    private var cornerRadius: Float = 0f
    private var iconRes: Int = 0

    private var iconPosition: IconPosition = IconPosition.NONE
    /**
     * The button text. Kotlin callers may also set it as a property; getText()/setText(String) stay
     * for the other callers.
     */
    @get:JvmName("textValue") @set:JvmName("updateText")
    var text: String = ""
        set(value) { field = value; applyText(value) }
    private var typeface: Typeface? = null
    /**
     * Backing field for isLoading. The click wrapper reads it to drop clicks while the indicator
     * shows.
     */
    private var loading: Boolean = false

    /** Whether the progress indicator shows in place of the text; see setLoading. */
    @set:JvmName("updateLoading")
    var isLoading: Boolean
        get() = loading
        set(value) = setLoading(value)
    private var clickHandler: ClickHandler? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(context, attrs, style) {
        val defaultStyle = ButtonStyle.PRIMARY_LIGHT
        typeface = HoursTextHelper.getRegularTypeface(context)

        // The children are inflated before the attributes are read, because readStyle already
        // calls setText, which looks up the label view.
        LayoutInflater.from(context).inflate(R.layout.layout_progress_indicator_button, this, true)
        attrs?.apply {
            val styleableAttrs = context.obtainStyledAttributes(this, R.styleable.ProgressIndicatorButton, style, 0)
            val android = context.obtainStyledAttributes(this, R.styleable.CardView, style, R.style.CardView)
            val androidTextStyle = context.obtainStyledAttributes(this, R.styleable.AppCompatTextView, style, R.style.TextAppearance_AppCompat)

            // A failure while reading the attributes is logged, not thrown, so inflation goes on.
            // Fields not yet read keep their defaults, and applyAttributes still runs.
            try {
                readStyle(styleableAttrs)
                readPadding(android)
                readFont(androidTextStyle)
            } catch (exc: Exception) {
                Log.e(TAG, "Problem Initializing Styleable\n ", exc)
            } finally {
                styleableAttrs.recycle()
                android.recycle()
            }
        }
        // This runs whether or not attrs is given. With null attrs the button gets empty text, the
        // default typeface and backgrounds built from zero colors and a zero radius.
        applyAttributes()
    }
    private fun applyTypeface(typeface: Typeface?) = findViewById<TextView>(ViewIds.buttonText).apply {
        this.typeface = typeface
    }

    /**
     * Rebuilds both drawables from the current fields. The normal one takes fillColor,
     * cornerRadius, disabledColor as tint and strokeColor passed to setStrokeWidth. The disabled
     * one takes a disabledColor fill and the same radius. Nothing is shown until a caller calls
     * setBackground.
     */
    private fun updateBackgrounds() {
        normalBackground = DrawableBuilder.create(context).apply {
            setCornerRadius(cornerRadius)
            setDefaultColor(fillColor)
            setTintColor(disabledColor)
            setStrokeWidth(strokeColor)
            disabledBackground = DrawableBuilder.create(context).apply {
                setCornerRadius(cornerRadius)
                setDefaultColor(disabledColor)
            }.build()
        }.build()
    }

    // pibIconStart holds the start icon, pibIconEnd the end icon
    private fun readIcon(styleable: TypedArray?): Int = when {
        // START wins when both pibIconStart and pibIconEnd are set. The chosen attribute's
        // resource id is returned, or 0 with NONE when neither is set. As a side effect it sets
        // iconPosition, which setImageResource and setTextAndProgressIndicatorColor read later.
        styleable?.hasValue(R.styleable.ProgressIndicatorButton_pibIconStart) == true -> {
            iconPosition = IconPosition.START
            styleable.getResourceId(R.styleable.ProgressIndicatorButton_pibIconStart, 0)
        }
        styleable?.hasValue(R.styleable.ProgressIndicatorButton_pibIconEnd) == true -> {
            iconPosition = IconPosition.END
            styleable.getResourceId(R.styleable.ProgressIndicatorButton_pibIconEnd, 0)
        }
        else -> {
            iconPosition = IconPosition.NONE
            0
        }
    }

    private fun readPadding(android: TypedArray?) {
        // setContentPadding takes left, top, right and bottom. When the array has no value at an
        // index, left and right fall back to button_large_horizontal_padding and top and bottom to
        // 0.
        android ?: return
        android.run {
            setContentPadding(
                    getDimensionPixelSize(10,
                            resources.getDimensionPixelSize(R.dimen.button_large_horizontal_padding)),
                    getDimensionPixelSize(12, 0),
                    getDimensionPixelSize(11,
                            resources.getDimensionPixelSize(R.dimen.button_large_horizontal_padding)),
                    getDimensionPixelSize(9, 0)
            )
        }
    }

    private fun readFont(androidTextStyle: TypedArray?) {
        androidTextStyle ?: return
        androidTextStyle.run {
            // allCaps defaults to false and the font to jalnolin_regular. If getFont returns null,
            // the typeface stays unchanged.
            allCaps = getBoolean(19, false)
            val fontRes = getResourceId(15, R.font.jalnolin_regular)
            ResourcesCompat.getFont(context, fontRes)?.let(::setButtonTypeFace)

        }
    }

    private fun readStyle(styleableAttrs: TypedArray?) {
        styleableAttrs ?: return
        styleableAttrs.run {
            // Setting the text also hides the progress indicator, through applyText.
            setText(getString(R.styleable.ProgressIndicatorButton_pibText) ?: "")
            iconRes = readIcon(styleableAttrs)

            // pibButtonStyle is an index into ButtonStyle.values(), with 0 as default. An index
            // out of range gives null and skips this block, which leaves the four colors at 0. The
            // style's colors are set before the pib color attributes below, which use them as
            // defaults and override them when present.
            ButtonStyle.values().getOrNull(getInt(R.styleable.ProgressIndicatorButton_pibButtonStyle, 0))?.let { buttonStyle ->
                setButtonStyleV2(buttonStyle)
                textColor = ContextCompat.getColor(context, buttonStyle.textColorRes)
                fillColor = ContextCompat.getColor(context, buttonStyle.bgFillColorRes)
                disabledColor = ContextCompat.getColor(context, buttonStyle.bgDisabledColorRes)
                strokeColor = ContextCompat.getColor(context, buttonStyle.bgStrokeColorRes)
            }

            textColor = getColor(R.styleable.ProgressIndicatorButton_pibTextColor, textColor)
            textSize = getDimension(R.styleable.ProgressIndicatorButton_pibTextSize,
                    resources.getDimension(R.dimen.text_size_regular))
            letterSpacing = getFloat(R.styleable.ProgressIndicatorButton_pibLetterSpacing, TypedValue().apply {
                resources.getValue(R.integer.letter_spacing_regular, this, true)
            }.float)
            lineSpacing = getDimension(R.styleable.ProgressIndicatorButton_pibLineSpacing,
                    resources.getDimension(R.dimen.line_spacing_regular))
            // Only the text, fill and disabled colors can be overridden by attributes. strokeColor
            // comes from the button style alone.
            fillColor = getColor(R.styleable.ProgressIndicatorButton_pibBackgroundFillColor, fillColor)
            disabledColor = getColor(R.styleable.ProgressIndicatorButton_pibBackgroundDisabledColor, disabledColor)
            cornerRadius = getDimension(R.styleable.ProgressIndicatorButton_pibCornerRadius,
                    resources.getDimension(R.dimen.default_capsule_radius))
        }
    }

    /**
     * Order matters here. setImageResource attaches the icon before
     * setTextAndProgressIndicatorColor tints it, and setBackgroundStyle builds the backgrounds
     * from colors read earlier.
     */
    private fun applyAttributes() {
        applyText(text)
        applyTextSize(textSize)
        applyAllCaps(allCaps)
        applyLetterSpacing(letterSpacing)
        applyLineSpacing(lineSpacing)
        applyTypeface(typeface)
        setImageResource(iconRes)
        setTextAndProgressIndicatorColor(textColor)
        setBackgroundStyle(
                fillColor = fillColor,
                disabledColor = disabledColor,
                cornerRadius = cornerRadius,
                strokeColor = strokeColor
        )
        setCardElevation(resources.getDimension(R.dimen.no_elevation))
    }

    private fun setButtonStyleV2(style: ButtonStyle) = applyStyle(style)

    private fun setButtonTypeFace(value: Typeface) { typeface = value; applyTypeface(value) }

    private fun applyStyle(buttonStyle: ButtonStyle) = applyButtonStyle(buttonStyle)

    private fun applyLetterSpacing(f: Float) = findViewById<TextView>(ViewIds.buttonText).apply {
        this.letterSpacing = f
    }

    private fun applyLineSpacing(f: Float) = findViewById<TextView>(ViewIds.buttonText).apply {
        // f is converted from dip to pixels and added as extra line spacing, with a multiplier of
        // 1.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, resources.displayMetrics), 1f)
    }

    /**
     * Every text change passes through here and calls setLoading(false), so new text always shows
     * the label and hides the indicator.
     */
    private fun applyText(s: String) = findViewById<TextView>(ViewIds.buttonText).run {
        this.text = s
        setLoading(false)
    }

    private fun applyAllCaps(b: Boolean) = findViewById<TextView>(ViewIds.buttonText).apply {
        isAllCaps = b
    }

    private fun applyTextSize(f: Float) = findViewById<TextView>(ViewIds.buttonText).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, f)
    }

    fun getText(): String { return text }

    /**
     * Replaces both drawables without touching the stored colors. A later setBackgroundStyle
     * rebuilds them and overwrites these.
     */
    fun setBackgrounds(normalBackgroundDrawable: Drawable, disabledBackgroundDrawable: Drawable) {
        normalBackground = normalBackgroundDrawable
        disabledBackground = disabledBackgroundDrawable
        setBackground(normalBackgroundDrawable)
    }

    /**
     * Stores the four values, rebuilds both drawables and shows the normal one. The disabled
     * drawable appears on the next setEnabled(false).
     */
    fun setBackgroundStyle(
            fillColor: Int,
            disabledColor: Int,
            cornerRadius: Float = resources.getDimension(R.dimen.default_capsule_radius),
            @ColorInt strokeColor: Int = 0
    ) {
        this.fillColor = fillColor
        this.disabledColor = disabledColor
        this.cornerRadius = cornerRadius
        this.strokeColor = strokeColor
        updateBackgrounds()
        setBackground(normalBackground)
    }

    /**
     * Only the label changes. The text property and getText keep their previous value.
     */
    fun setFormattedText(@StringRes textRes: Int, formatValue: Int) = applyText(context.getString(textRes, formatValue))

    override fun setEnabled(enabled: Boolean) { super.setEnabled(enabled); setBackground(if (enabled) normalBackground else disabledBackground) }

    /**
     * iconRes is stored even when the id cannot be loaded. An id that is not found, including the
     * 0 that readIcon returns without an icon, ends in the logged warning. With NONE the drawable
     * is created but never attached.
     */
    fun setImageResource(@DrawableRes drawableId: Int) {
        iconRes = drawableId

        val vectorDrawable = try {
            VectorDrawableCompat.create(resources, drawableId, null)
        } catch (modNotFoundExc: Resources.NotFoundException) {
            Log.w(TAG, "Input resource $drawableId not found, no image will be shown")
            null
        }

        vectorDrawable?.apply {
            findViewById<TextView>(ViewIds.buttonText).also { textView ->
                when (iconPosition) {
                    IconPosition.START -> textView?.setCompoundDrawablesRelativeWithIntrinsicBounds(this, null, null, null)
                    IconPosition.END -> textView?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, this, null)
                    else -> {}
                }
            }
        }
    }

    /**
     * Stores the listener and registers a wrapper that forwards a click only while loading is
     * false, so taps during loading are lost. A null listener still registers the wrapper, which
     * then does nothing.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickHandler = object : ClickHandler {
            override fun onClick() {
                l?.onClick(this@ProgressIndicatorButton)
            }
        }
        super.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (!loading) {
                    clickHandler?.onClick()
                }
            }
        })
    }

    fun setText(value: String) { text = value; applyText(value) }

    /**
     * compoundDrawablesRelative is ordered start, top, end, bottom, so index 0 or 2 is the icon
     * that setImageResource placed. SRC_ATOP recolors it to the text color, and a null entry is
     * skipped.
     */
    fun setTextAndProgressIndicatorColor(@ColorInt color: Int) {
        textColor = color
        findViewById<TextView>(ViewIds.buttonText).setTextColor(color)
        findViewById<SwingingProgressIndicator>(ViewIds.buttonProgressIndicator).progressIndicatorColor = color
        when (iconPosition) {
            IconPosition.START -> findViewById<TextView>(ViewIds.buttonText).compoundDrawablesRelative[0]?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            IconPosition.END -> findViewById<TextView>(ViewIds.buttonText).compoundDrawablesRelative[2]?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            else -> {}
        }
    }

    /**
     * Stores the flag that the click wrapper checks, then passes !loading to the label's
     * showOrInvisible and loading to the indicator's showOrHide.
     */
    fun setLoading(value: Boolean) {
        loading = value
        findViewById<TextView>(ViewIds.buttonText).showOrInvisible(!loading)
        findViewById<SwingingProgressIndicator>(ViewIds.buttonProgressIndicator).showOrHide(loading)
    }

    /**
     * As with setFormattedText, only the label changes, and getText still returns the earlier
     * text.
     */
    fun setText(@StringRes textRes: Int) = applyText(context.getString(textRes))

    companion object {
        private val TAG = ProgressIndicatorButton::class.java.name ?: ""
    }
}
