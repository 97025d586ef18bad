/*
 * Settings for closing issue mode: by default no manifest close and a slide-down exit.
 */
package com.jalnolin.android.merchant.jobs.manifest

data class DismissIssueModeData(
    val isClosingWithManifest: Boolean = false,
    val fragmentExitAnimationType: FragmentAnimationType = FragmentAnimationType.EXIT_SLIDE_DOWN
)
