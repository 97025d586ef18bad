/*
 * Wraps the server's activation reply and keeps the raw state and reason strings private. Those
 * strings are matched to enums on every query. The three is* checks classify a reply as
 * acknowledgement, error or success. The companion holds broadcast action names and builds a
 * canned session-invalid error.
 */
package com.jalnolin.android.merchant.service.model.onboard

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class OnBoardStatus(
  @SerializedName(value = "activation_state")
  private val activationState: String,
  @SerializedName(value = "uuid")
  val merchantUuid: String,
  @SerializedName(value = "error_reason")
  private val errorReason: String
) {

  enum class ErrorReason {
    MERCHANT_NOT_FOUND,
    MULTIPLE_MERCHANTS,
    SESSION_INVALID,
    OTHER;

    companion object {
      /**
       * Case-insensitive name match, so "merchant_not_found" gives MERCHANT_NOT_FOUND. Any
       * unrecognised key gives OTHER.
       */
      fun getErrorReason(serverKey: String): ErrorReason {
        ErrorReason.values()
          .forEach {
            if (it.name.equals(serverKey, ignoreCase = true)) {
              return it
            }
          }

        return OTHER
      }
    }
  }

  enum class ActivationState {
    INACTIVE,
    ACTIVE,
    ERROR,
    UNSUPPORTED;

    companion object {
      /**
       * Same matching as getErrorReason, for example "active" gives ACTIVE. Anything unrecognised
       * gives UNSUPPORTED, which none of the is* checks accept.
       */
      internal fun getActivationState(serverKey: String): ActivationState {
        ActivationState.values()
          .forEach {
            if (it.name.equals(serverKey, ignoreCase = true)) {
              return it
            }
          }

        return UNSUPPORTED
      }
    }
  }

  fun errorReason(): ErrorReason {
    return ErrorReason.getErrorReason(errorReason)
  }

  fun isAcknowledgement(): Boolean {
    return ActivationState.INACTIVE == ActivationState.getActivationState(activationState)
  }

  fun isError(): Boolean {
    // Needs both a non-empty reason and the ERROR state. A state of "error" with an empty reason
    // returns false. TextUtils.isEmpty also treats null as empty.
    return !TextUtils.isEmpty(errorReason) && ActivationState.ERROR == ActivationState.getActivationState(activationState)
  }

  fun isSuccess(): Boolean {
    // An ACTIVE state without a uuid is not a success.
    return !TextUtils.isEmpty(merchantUuid) && ActivationState.ACTIVE == ActivationState.getActivationState(activationState)
  }


  companion object {

    const val ACTION_ON_BOARD_EVENT_SUCCESS = "com.jalnolin.android.merchant.service.ON_BOARD_SUCCESS"
    const val ACTION_ON_BOARD_EVENT_ACK = "com.jalnolin.android.merchant.service.ON_BOARD_ACK"
    const val ACTION_ON_BOARD_EVENT_ERROR = "com.jalnolin.android.merchant.service.ON_BOARD_ERROR"
    const val ON_BOARD_EVENT_PROPERTY = "ON_BOARD_EVENT_PROPERTY"

    /**
     * The empty uuid keeps isSuccess false, while isError returns true and errorReason() returns
     * SESSION_INVALID.
     */
    fun createSessionInvalid(): OnBoardStatus {
      return OnBoardStatus(
        ActivationState.ERROR.name,
        "",
        ErrorReason.SESSION_INVALID.name
      )
    }
  }
}
