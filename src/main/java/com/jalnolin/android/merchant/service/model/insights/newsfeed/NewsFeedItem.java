package com.jalnolin.android.merchant.service.model.insights.newsfeed;

import com.google.gson.annotations.SerializedName;
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.service.model.insights.InsightData;

import java.util.HashMap;
import java.util.Map;

/**
 * NewsFeedItem is the core unit of the news feed message.
 */
public class NewsFeedItem implements InsightData {

    private String type;
    private String headline;
    private String bodyText;
    private String imageUrl;
    /**
     * Gson reads min_version_code and max_version_code. The boxed types let a missing key stay
     * null rather than 0.
     */
    @SerializedName("min_version_code")
    private Integer minVersion;
    @SerializedName("max_version_code")
    private Integer maxVersion;
    private ButtonInfo buttonInfo;
    /**
     * Transient, so Gson neither reads nor writes these. They are filled lazily by their getters.
     */
    private transient Map<String, String> metadata;
    private transient NewsFeedType newsFeedType;

    public String getHeadline() {
        return headline;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public ButtonInfo getButtonInfo() {
        return buttonInfo;
    }

    @Override
    public void setButtonInfo(ButtonInfo buttonInfo) {
        this.buttonInfo = buttonInfo;
    }

    /**
     * Type of newsFeed, resolved lazily from the type key.
     */
    public NewsFeedType getNewsFeedType() {
        // Resolved only once. UNSUPPORTED is non-null, so an unknown type is cached as well and
        // not looked up again.
        if (newsFeedType == null) {
            newsFeedType = NewsFeedType.getNewsFeedTypeFromString(type);
        }
        return newsFeedType;
    }

    public String getType() {
        return type;
    }

    /**
     * Metadata is an arbitrary and optional amount of key value pairs, created lazily.
     */
    public Map<String, String> getMetadata() {
        // Returns the live map, so callers' puts are kept. After setMetadata(null), the next call
        // creates a fresh empty map.
        if (metadata == null) {
            metadata = new HashMap<>();
        }
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Verifies ButtonInfo is present and valid.
     */
    public boolean isButtonInfoValid() {
        // False when buttonInfo is absent. Otherwise the result rests on validateButtonInfo.
        return buttonInfo != null && buttonInfo.validateButtonInfo();
    }

    /**
     * Filters for only newsfeed items that we currently support on the client.
     * That is items that have an associated NewsFeedType
     */
    public boolean isSupportedVersion() {
        // 60219 is this build's version code
        return minVersion != null && 60219 >= minVersion
                && (maxVersion == null || 60219 <= maxVersion);
    }

    /**
     * Filters for only newsfeed items whose NewsFeedType is supported.
     */
    public boolean isNewsFeedTypeSupported() {
        // Relies on getNewsFeedType never returning null.
        return !NewsFeedType.UNSUPPORTED.equals(getNewsFeedType());
    }

    @Override
    public String toString() {
        return "NewsFeedItem{" +
                "type=" + type +
                ", headline='" + headline + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", buttonInfo=" + buttonInfo +
                ", imageUrl='" + imageUrl + '\'' +
                ", minVersionCode='" + minVersion + "'" +
                ", metadata=" + metadata +
                '}';
    }
}
