/*
 * Maps each button style to four color resource IDs: text, background fill, disabled background
 * and background stroke. Constants that leave out the last two take the constructor defaults.
 * Named arguments let a constant override only the stroke.
 */
package com.jalnolin.android.merchant.view

import androidx.annotation.ColorRes
import com.jalnolin.android.merchant.R

/**
 * The third positional argument is the disabled fill. PRIMARY_GREEN, PRIMARY_LIGHT_BG_RED,
 * WARN_CONFIRM and SECONDARY_GREEN each give their own disabled color but keep the default stroke.
 */
enum class ButtonStyle(
    @ColorRes val textColorRes: Int,
    @ColorRes val bgFillColorRes: Int,
    @ColorRes val bgDisabledColorRes: Int = R.color.button_dark_disabled,
    @ColorRes val bgStrokeColorRes: Int = R.color.black_transparent_overlay_four_percent
) {
    PRIMARY_LIGHT(
        R.color.button_dark_default,
        R.color.background_light,
        bgStrokeColorRes = R.color.divider_default
    ),
    PRIMARY_GREEN(
        R.color.button_dark_text,
        R.color.indicator_green_default_v2,
        R.color.indicator_green_disabled_v2
    ),
    PRIMARY_RED(
        R.color.indicator_red_default,
        R.color.background_light,
        bgStrokeColorRes = R.color.divider_default
    ),
    PRIMARY_LIGHT_BG_RED(
        R.color.button_dark_text,
        R.color.indicator_red_default,
        R.color.indicator_red_disabled
    ),
    WARN_CONFIRM(
        R.color.button_dark_text,
        R.color.indicator_orange_default,
        R.color.indicator_orange_disabled
    ),
    SECONDARY_GREEN(
        R.color.button_dark_text,
        R.color.indicator_green_default_v2,
        R.color.green_light_contrast_v2
    ),
    PRIMARY_DARK(
        R.color.button_dark_default,
        R.color.background_dark_contrast,
        bgStrokeColorRes = R.color.divider_dark
    ),
    PRIMARY_GREY_OUT(
        R.color.text_color_secondary,
        R.color.white_accent
    )
}
