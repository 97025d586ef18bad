package com.jalnolin.android.merchant.base.models.deviceinfo

/**
 * Data class for deploy info
 *
 * @param deployTarget Deploy target of the app
 * @param installAgent This attribute stores the ID of the package that initiated a package installation
 * @param homeLauncherId Application ID if this is the application which appears when device starts up
 */

data class InstallInfo(
    val deployTarget: DeployTarget = DeployTarget.UNKNOWN,
    val installAgent: String? = null,
    val homeLauncherId: String? = null
)
