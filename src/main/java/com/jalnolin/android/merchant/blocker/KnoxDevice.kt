/*
 * Maps exact model strings to the ordered unenroll steps shown for that model; several models
 * reuse one of the two shared step lists.
 */
package com.jalnolin.android.merchant.blocker

enum class KnoxDevice(val deviceType: String, val steps: List<KnoxUnenrollStep>) {

    SM_T350(deviceType = "SM-T350", steps = UnenrollStepLists.getT350Steps()),
    SM_T380(deviceType = "SM-T380", steps = UnenrollStepLists.getT380Steps()),
    SM_T567V(deviceType = "SM-T567V", steps = UnenrollStepLists.getT350Steps()),
    SM_T377V(deviceType = "SM-T377V", steps = UnenrollStepLists.getT380Steps()),
    SM_T378V(deviceType = "SM-T378V", steps = UnenrollStepLists.getT380Steps());

    companion object {
        fun fromDeviceType(type: String): KnoxDevice? {
            // The match is exact and case-sensitive against the declared entries, and the result
            // is null when no entry matches.
            return values().find { it.deviceType == type }
        }
    }
}
