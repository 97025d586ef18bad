/*
 * Names a job, its manifest type, a fragment type, and the animation to show it with.
 */
package com.jalnolin.android.merchant.jobs.manifest

data class FragmentRequestAnimationData(
    val jobUuid: String,
    val jobManifestType: JobManifestType,
    val fragmentAnimationType: FragmentAnimationType,
    val jobFragmentType: ManifestFragmentType
)
