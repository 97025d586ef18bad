/*
 * Names three fragment types: manifest, issue mode and completed manifest.
 */
package com.jalnolin.android.merchant.jobs.manifest

enum class ManifestFragmentType {
    FRAGMENT_TYPE_MANIFEST,
    FRAGMENT_TYPE_ISSUE_MODE,
    FRAGMENT_TYPE_COMPLETED_MANIFEST
}
