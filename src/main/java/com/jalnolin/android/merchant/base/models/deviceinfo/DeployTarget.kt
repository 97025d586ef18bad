package com.jalnolin.android.merchant.base.models.deviceinfo

/**
 * Wrapper around identifiers for each deploy target.
 * - AirWatch, Knox Manage - MDM-managed devices, detected by their home launcher package.
 * - Play Store
 * - Unknown - used for devices whose home package matches no known MDM launcher
 */
enum class DeployTarget(private val identifier: String) {
    AIRWATCH("airwatch"),
    KNOX_MANAGE("knox_manage"),
    PLAY_STORE("play_store"),
    UNKNOWN("unknown");

    /**
     * Prints the lowercase identifier rather than the constant name, e.g. KNOX_MANAGE gives
     * "knox_manage".
     */
    override fun toString(): String = identifier

    companion object {
        const val KNOX_MANAGE_HOME_PACKAGE_DEV = "com.sds.emm.kiosk.devkiosk"
        const val KNOX_MANAGE_HOME_PACKAGE_PROD = "com.sds.emm.kiosk.merchprod"
        const val KNOX_MANAGE_HOME_PACKAGE_PROD_LIVE = "com.sds.emm.kiosk.merchprodlive"
        const val AIRWATCH_HOME_PACKAGE_NAME = "com.airwatch.lockdown.launcher"

        @JvmStatic
        fun getDeployTarget(homeActivityPackageName: String?) = when (homeActivityPackageName) {
            KNOX_MANAGE_HOME_PACKAGE_DEV -> KNOX_MANAGE
            KNOX_MANAGE_HOME_PACKAGE_PROD -> KNOX_MANAGE
            KNOX_MANAGE_HOME_PACKAGE_PROD_LIVE -> KNOX_MANAGE
            AIRWATCH_HOME_PACKAGE_NAME -> AIRWATCH
            else -> UNKNOWN
        }

        @JvmStatic
        fun isMdm(deployTarget: DeployTarget) = deployTarget == AIRWATCH || deployTarget == KNOX_MANAGE
    }
}
