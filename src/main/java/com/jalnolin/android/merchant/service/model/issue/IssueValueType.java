/*
 * Maps the value kind keys for text and currency to constants, with VALUE_TYPE_NONE as the
 * fallback.
 */
package com.jalnolin.android.merchant.service.model.issue;

public enum  IssueValueType {
    VALUE_TYPE_TEXT("text"),
    VALUE_TYPE_CURRENCY("currency"),
    VALUE_TYPE_NONE("");

    private String mKey;

    IssueValueType(String key) {
        mKey = key;
    }

    /**
     * Unknown or null keys return VALUE_TYPE_NONE instead of null, so callers can switch on the
     * result without a null check.
     */
    public static IssueValueType getValueTypeFromKey(String key) {
        for (IssueValueType type : IssueValueType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return VALUE_TYPE_NONE;
    }


    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        return "IssueValueType{" +
                "mKey='" + mKey + '\'' +
                '}';
    }
}
