/*
 * Lists the reasons a throttle can carry, as an enum that Gson maps to and from lowercase wire
 * strings through @SerializedName. Each annotated constant matches one server string, so renaming
 * a constant keeps the wire format while editing an annotation value changes it.
 */
package com.jalnolin.android.merchant.service.model

import com.google.gson.annotations.SerializedName

enum class ThrottleReason {
    @SerializedName("merchant_permanently_closed")
    STATUS_MERCHANT_PERMANENTLY_CLOSED,

    @SerializedName("merchant_closed")
    STATUS_MERCHANT_TEMPORARILY_CLOSED,

    @SerializedName("merchant_wrong_hours")
    STATUS_MERCHANT_WRONG_HOURS,

    @SerializedName("merchant_wrong_number")
    STATUS_MERCHANT_WRONG_NUMBER,

    @SerializedName("merchant_wrong_address")
    STATUS_MERCHANT_WRONG_ADDRESS,

    @SerializedName("merchant_has_volume_disabled")
    STATUS_MERCHANT_HAS_VOLUME_DISABLED,

    @SerializedName("merchant_has_auto_confirm_error")
    STATUS_MERCHANT_HAS_AUTO_CONFIRM_ERROR,

    @SerializedName("merchant_old_tablet_version")
    STATUS_MERCHANT_OLD_TABLET_VERSION,

    @SerializedName("merchant_kiosk_logged_out")
    STATUS_MERCHANT_KIOSK_LOGGED_OUT,

    @SerializedName("merchant_website_error")
    STATUS_MERCHANT_WEBSITE_ERROR,

    @SerializedName("merchant_payment_machine_broken")
    STATUS_MERCHANT_PAYMENT_MACHINE_BROKEN,

    @SerializedName("merchant_payment_cash_only")
    STATUS_MERCHANT_PAYMENT_CASH_ONLY,

    @SerializedName("cannot_assign_to_courier")
    STATUS_CANNOT_ASSIGN_TO_COURIER,

    @SerializedName("merchant_refused_order")
    STATUS_MERCHANT_REFUSED_ORDER,

    @SerializedName("courier_issue_merchant_closed")
    STATUS_COURIER_ISSUE_MERCHANT_CLOSED,

    @SerializedName("merchant_kiosk_manual_set_at_capacity")
    STATUS_MERCHANT_KIOSK_MANUAL_SET_AT_CAPACITY,

    @SerializedName("bulk_place_throttle")
    STATUS_PLACE_EVENT_BULK_PLACE_THROTTLE,

    /**
     * The wire string and the constant name share no wording here; matching goes by the annotation
     * value alone.
     */
    @SerializedName("pos_onboarding_throttle")
    STATUS_POST_PREP_INGEST_THROTTLE_REASON,

    /**
     * Neither of these two has an annotation, so Gson reads and writes them under their constant
     * names, such as STATUS_NO_THROTTLE.
     */
    STATUS_NO_THROTTLE,
    STATUS_UNKNOWN
}
