/*
 * Collects install details for an InstallInfo: each setter evaluates its lambda at call time, the
 * last call wins, and build() passes the values by name.
 */
package com.jalnolin.android.merchant.base.models.deviceinfo

@DeviceInfoDsl
class InstallInfoBuilder {

    /**
     * Stays UNKNOWN unless deployTarget is called, the same as the InstallInfo default.
     */
    private var deployTarget = DeployTarget.UNKNOWN
    private var installAgent: String? = null
    private var homeLauncherId: String? = null

    /**
     * Method to pass [DeployTarget]
     */
    fun deployTarget(value: () -> DeployTarget) {
        this.deployTarget = value()
    }

    /**
     * Method to pass an installAgent String
     */
    fun installAgentId(value: () -> String?) {
        // The setter named installAgentId fills installAgent.
        this.installAgent = value()
    }

    /**
     * Method to pass a homeLauncherId String
     */
    fun homeLauncherId(value: () -> String?) {
        this.homeLauncherId = value()
    }

    internal fun build(): InstallInfo {
        return InstallInfo(
            deployTarget = deployTarget,
            installAgent = installAgent,
            homeLauncherId = homeLauncherId
        )
    }
}
