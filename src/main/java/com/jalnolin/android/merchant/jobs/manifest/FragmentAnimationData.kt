/*
 * Animation request for a manifest fragment. Coordinates default to (-1, -1), and the issue mode
 * reload type is optional.
 */
package com.jalnolin.android.merchant.jobs.manifest

data class FragmentAnimationData(
    val viewCoordinates: Pair<Int, Int> = Pair(-1, -1),
    val fragmentAnimationType: FragmentAnimationType,
    val fragmentType: ManifestFragmentType,
    val reloadIssueModeType: IssueModeType? = null
)
