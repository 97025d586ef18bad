package com.jalnolin.android.merchant.service.model.insights.newsfeed;

import android.text.TextUtils;

/**
 * Represents the known types of message that will be sent from the server. Unknown types
 * returned from the server will be marked as UNSUPPORTED.
 */
public enum NewsFeedType {
    ANNOUNCEMENT("announcement"),
    /**
     * Has no server key, so lookup by key can never match it directly. It is only returned as the
     * fallback.
     */
    UNSUPPORTED;

    private String mNewsFeedTypeServerKey;

    NewsFeedType() {
    }

    NewsFeedType(String newsFeedTypeKey) {
        mNewsFeedTypeServerKey = newsFeedTypeKey;
    }

    /**
     * Null or empty input, and any key that matches no constant exactly (case-sensitive), give
     * UNSUPPORTED, never null.
     */
    public static NewsFeedType getNewsFeedTypeFromString(String newsFeedTypeKeyFromServer) {
        if (TextUtils.isEmpty(newsFeedTypeKeyFromServer)) {
            return UNSUPPORTED;
        }

        for (NewsFeedType NewsFeedType : values()) {
            if (newsFeedTypeKeyFromServer.equals(NewsFeedType.getNewsFeedTypeServerKey())) {
                return NewsFeedType;
            }
        }

        return UNSUPPORTED;
    }

    public String getNewsFeedTypeServerKey() {
        return mNewsFeedTypeServerKey;
    }
}
