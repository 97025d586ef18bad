package com.jalnolin.android.merchant.service.model.issue;

import com.google.gson.annotations.SerializedName;

/**
 * Response format from creating an issue
 */
public class CreateIssueResponse {
    /**
     * Gson fills this from the "message" key. It stays null when the key is absent.
     */
    @SerializedName("message")
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
