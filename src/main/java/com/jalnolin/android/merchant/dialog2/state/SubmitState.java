/*
 * The two submit stages; PriceUpdateView enters CONFIRM while its large-change warning waits for a
 * second press.
 */
package com.jalnolin.android.merchant.dialog2.state;

public enum SubmitState {
    NORMAL,
    CONFIRM
}
