/*
 * Describes how the toolbar should look: its title, navigation icon, background color, gravity and
 * whether navigation shows, plus a type that ranks configs against each other. Properties can be
 * set only through the nested Builder, whose factory starts from a type and applies that type's
 * presets. equals and hashCode cover the same fields, so configs compare by value.
 */
package com.jalnolin.android.merchant.toolbar

import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.jalnolin.android.merchant.R

/**
 * Contains ToolbarConfig for AC Toolbar.
 * @param type that determines priority of this ToolbarConfig.
 * Instance should be created only by builder
 */
class ToolbarConfig(val type: ToolbarType) {
    var title: String? = null
        private set

    /**
     * Default navigation icon; the ISSUE_MODE presets replace it with 0 and hide navigation.
     */
    @DrawableRes
    var iconRes: Int = R.drawable.ic_hamburger
        private set

    @ColorRes
    var backgroundColorRes: Int = R.color.background_light
        private set

    /**
     * Combined Gravity flags; the CLOSED_MODE presets switch this to CENTER.
     */
    var gravity: Int = Gravity.START or Gravity.CENTER_VERTICAL
        private set

    var showNavigation: Boolean = true
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != javaClass) {
            return false
        }
        other as ToolbarConfig

        if (iconRes != other.iconRes) {
            return false
        }

        if (backgroundColorRes != other.backgroundColorRes) {
            return false
        }

        if (gravity != other.gravity) {
            return false
        }

        if (showNavigation != other.showNavigation) {
            return false
        }

        if (type != other.type) {
            return false
        }

        // Null-safe title check: two null titles match, but a null title and a non-null title do
        // not.
        if (title != null) {
            if (title != other.title) {
                return false
            }
        } else if (other.title != null)
            return false

        return true
    }

    /**
     * Combines the same fields as equals with the usual multiply-by-31 step, so equal configs get
     * equal hashes. showNavigation adds 1 for true and 0 for false.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + iconRes
        result = 31 * result + backgroundColorRes
        result = 31 * result + gravity
        result = 31 * result + if (showNavigation) 1 else 0
        return result
    }

    /**
     * Prints only the type, so different configs of the same type look identical in logs.
     */
    override fun toString(): String {
        return "ToolbarConfig(type=$type)"
    }

    /**
     * The private constructor means each Builder comes from a Factory method and starts with its
     * type's presets.
     */
    class Builder private constructor(type: ToolbarType) {
        private val config = ToolbarConfig(type)

        /**
         * The presets run before any caller's with* calls, so later calls override them.
         */
        init {
            when (type) {
                ToolbarType.CLOSED_MODE -> {
                    withBackgroundColorRes(R.color.background_dark)
                    withGravity(Gravity.CENTER)
                }
                ToolbarType.ISSUE_MODE -> {
                    withIconRes(0)
                    withShowNavigation(false)
                }
                else -> Unit
            }
        }

        fun withBackgroundColorRes(@ColorRes colorRes: Int) = apply { config.backgroundColorRes = colorRes }
        fun withIconRes(@DrawableRes iconRes: Int) = apply { config.iconRes = iconRes }
        fun withGravity(gravity: Int) = apply { config.gravity = gravity }
        fun withShowNavigation(showNavigation: Boolean) = apply { config.showNavigation = showNavigation }
        /**
         * Returns the builder's own instance rather than a copy, so further with* calls on this
         * builder also change the built config.
         */
        fun build(): ToolbarConfig = config

        companion object Factory {
            fun createDefault() = Builder(ToolbarType.DEFAULT)
            fun createError() = Builder(ToolbarType.ERROR)
        }
    }
}
