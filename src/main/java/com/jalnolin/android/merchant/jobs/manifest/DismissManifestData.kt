/*
 * Settings for dismissing the manifest: by default no error dialog and a circular-reveal exit.
 */
package com.jalnolin.android.merchant.jobs.manifest

data class DismissManifestData(
    val shouldShowErrorDialog: Boolean = false,
    val fragmentExitAnimationType: FragmentAnimationType = FragmentAnimationType.EXIT_CIRCULAR_REVEAL
)
