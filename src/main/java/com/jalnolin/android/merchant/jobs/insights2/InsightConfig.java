package com.jalnolin.android.merchant.jobs.insights2;

import com.google.gson.annotations.SerializedName;

/**
 * Server config for an insight card: its InsightCard.CardType, the default tab it is shown in
 * and the minimum version code that supports it
 */

public class InsightConfig {

    @SerializedName("default_tab")
    int defaultTab;

    @SerializedName("type") private String type;

    @SerializedName("min_version_code") private Integer minVersionCode;

    /**
     * Transient so Gson neither reads nor writes it; it is filled from the type string on first
     * use.
     */
    private transient InsightCard.CardType cachedType;

    public InsightCard.CardType getCardType() {
        // A null lookup is not cached, so an unknown type is resolved again on every call.
        if (cachedType != null) return cachedType;

        // Cache the lookup from the string type.
        return cachedType = InsightCard.CardType.getInsightTypeFromString(type);
    }

    public int getDefaultTab() {
        return defaultTab;
    }

    public boolean isVersionSupported() {
        // 60219 is the version code of this build
        return minVersionCode != null && 60219 >= minVersionCode;
    }

    public InsightConfig() {
    }

    /**
     * Local config: the type is set directly and the string stays null, and setting minVersionCode
     * to 60219 makes isVersionSupported true.
     */
    public InsightConfig(InsightCard.CardType type, int defaultTab) {
        cachedType = type;
        this.defaultTab = defaultTab;
        minVersionCode = 60219;
    }
}
