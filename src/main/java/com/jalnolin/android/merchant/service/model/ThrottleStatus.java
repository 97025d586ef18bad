/*
 * Holds whether orders are being accepted and, if not, for how many minutes and for what reason;
 * Gson maps the last two from throttle_end_minutes and throttle_reason.
 */
package com.jalnolin.android.merchant.service.model;

import com.google.gson.annotations.SerializedName;

public class ThrottleStatus {

    /**
     * Has no SerializedName, so Gson reads it from a key matching the field name.
     */
    private boolean isAccepting;
    @SerializedName("throttle_end_minutes")
    private Integer minutesRemaining;
    @SerializedName("throttle_reason")
    private ThrottleReason throttleReason;

    public ThrottleStatus(boolean isAccepting, int minutesRemaining, ThrottleReason throttleReason) {
        setAccepting(isAccepting);
        setMinutesRemaining(minutesRemaining);
        setThrottleReason(throttleReason);
    }

    private void setMinutesRemaining(int minutesRemaining) {
        this.minutesRemaining = minutesRemaining;
    }

    private void setThrottleReason(ThrottleReason throttleReason) {
        this.throttleReason = throttleReason;
    }

    /**
     * Reports 0 whenever accepting, whatever is stored; otherwise it unboxes the stored Integer.
     */
    public int getMinutesRemaining() {
        if (isAccepting) {
            return 0;
        }
        return minutesRemaining;
    }

    public ThrottleReason getThrottleReason() {
        return throttleReason;
    }

    public boolean isAccepting() {
        return isAccepting;
    }

    public void setAccepting(boolean isAccepting) {
        this.isAccepting = isAccepting;
    }

    @Override
    public String toString() {
        return "ThrottleStatus{" +
                "isAccepting=" + isAccepting +
                ", minutesRemaining=" + minutesRemaining +
                ", throttleReason=" + throttleReason +
                '}';
    }
}
