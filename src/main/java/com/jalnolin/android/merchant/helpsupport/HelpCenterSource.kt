/*
 * Pairs each help entry point with a readable label and the page the help center opens for it.
 */
package com.jalnolin.android.merchant.helpsupport

/**
 * Constant names are stored in dialog arguments and read back with valueOf, so a name missing from
 * this enum makes valueOf throw IllegalArgumentException, and renaming a constant changes what is
 * stored. `source` is the label and `url` is the page HelpSupportDialog loads.
 */
enum class HelpCenterSource(val source: String, val url: String) {
    BECOME_A_PARTNER("Become a Partner Button", "https://partner.delivery.example/welcome?leadSource=website-tablet"),
    CATALOG_FAB("Catalog Floating Button", "https://support.delivery.example/merchant/articles/115002434983-article"),
    COMPLETED_ORDERS("Completed Orders Floating Button", "https://support.delivery.example/merchant/articles/115003359306-article"),
    FOOD_FIGHT("Food Fight Button", "https://support.delivery.example/merchant/articles/360015995991-article"),
    HOURS_FAB("Store Hours Floating Button", "https://support.delivery.example/merchant/articles/115003374367-article"),
    NAV_DRAWER("Navigation Drawer Item", "https://support.delivery.example/merchant"),
    NEWS_FEED("News Feed Button", "https://support.delivery.example/merchant"),
    ON_BOARD_FAB("On Board Floating Button", "https://support.delivery.example/merchant/articles/227075628-article"),
    PRINTER_FAB("Printer Settings Floating Button", "https://support.delivery.example/merchant/articles/230159387-article"),
    PRIVACY_POLICY("Privacy Policy Button", "https://delivery.example/legal/privacy"),
    ORDER_ISSUE_ADJUSTMENT("Order Issue Adjustment", "https://support.delivery.example/merchant/articles/360035703791-article"),
    EMAIL_SUPPORT("Email Support Button", "https://support.delivery.example/merchant/contact-us/help"),

    /**
     * Not opened as a page; HelpSupportDialog.trackLinkClick uses it to tag analytics for links
     * tapped inside the web view.
     */
    WEBVIEW("Web View Link", "")
}
