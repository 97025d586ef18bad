/*
 * True when any prep time entry has the DEFAULT type.
 */
@file:JvmName("PrepTimeDetailsKt")

package com.jalnolin.android.merchant.base.models.preptime

fun PrepTimeDetails.hasDefaultPrepTime() = getDefaultPrepTimeMins() != null
