/*
 * Holds the unenroll status reply that Gson reads from the model, deploy_target and unenroll keys.
 * Only the unenroll flag is exposed, as isUnenrolled, and equality covers all three fields.
 */
package com.jalnolin.android.merchant.appcore

import com.google.gson.annotations.SerializedName

class UnenrollStatusResponse {
    @SerializedName("model")
    private var modelName: String? = null
    @SerializedName("deploy_target")
    private var deployTarget: String? = null
    /**
     * A reply without this key leaves the flag at false.
     */
    @SerializedName("unenroll")
    private var isInUnenrollmentCohort: Boolean = false

    val isUnenrolled: Boolean
        get() = isInUnenrollmentCohort

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnenrollStatusResponse) return false
        if (this.modelName != other.modelName) return false
        if (this.deployTarget != other.deployTarget) return false
        if (this.isInUnenrollmentCohort != other.isInUnenrollmentCohort) return false
        return true
    }

    /**
     * Combines the same three fields as equals, so equal objects hash alike. With both strings
     * null and the flag true, the result is 31 × (31 × 0 + 0) + 1 = 1.
     */
    override fun hashCode(): Int {
        var result = if (modelName != null) modelName!!.hashCode() else 0
        result = 31 * result + if (deployTarget != null) deployTarget!!.hashCode() else 0
        result = 31 * result + if (isInUnenrollmentCohort) 1 else 0
        return result
    }

    override fun toString(): String {
        return "UnenrollStatusResponse(modelName=$modelName, deployTarget=$deployTarget, isInUnenrollmentCohort=$isInUnenrollmentCohort)"
    }
}
