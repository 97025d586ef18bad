/*
 * Turns a news feed item into analytics event attributes. The private constructor means instances
 * come only from Builder.build. A builder without an item yields an event to which this code adds
 * no attributes.
 */
package com.jalnolin.android.merchant.jobs.insights

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem

class NewsFeedLogEvent private constructor(builder: Builder) : EventParams() {

    init {
        builder.newsFeedItem?.run {
            putAttribute("Headline", headline)
            putAttribute("News Feed Type", type)
            putAttribute("Body Text", bodyText)
            putAttribute("Image URL", imageUrl)

            // Button text and kiosk route are recorded only when the item reports valid button
            // info.
            if (isButtonInfoValid) {
                putAttribute("Button Text", buttonInfo?.text)
                putAttribute("Kiosk Feature", buttonInfo?.getKioskRoute()?.routeIdentifier)
            }

            // Metadata entries are put after the fixed attributes, under their own keys.
            metadata?.forEach { (key, value) ->
                putAttribute(key, value)
            }
        }
    }

    class Builder {

        var newsFeedItem: NewsFeedItem? = null
            private set

        fun withNewsFeedItem(newsFeedItem: NewsFeedItem) = apply { this.newsFeedItem = newsFeedItem }

        fun build(): NewsFeedLogEvent = NewsFeedLogEvent(this)
    }
}
