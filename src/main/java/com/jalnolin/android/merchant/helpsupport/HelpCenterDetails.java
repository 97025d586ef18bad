/*
 * Collects help center analytics attributes through a builder. The source is required when the
 * builder is made, and an optional Uri adds its host, path and "query" parameter before build()
 * copies all four values into event attributes.
 */
package com.jalnolin.android.merchant.helpsupport;

import android.net.Uri;
import com.jalnolin.android.merchant.analytics.EventParams;

public class HelpCenterDetails extends EventParams {

    private HelpCenterDetails(final Builder builder) {
        putAttribute("Request Source", builder.source);
        putAttribute("URL Host", builder.host);
        putAttribute("URL Path", builder.path);
        putAttribute("Search Term", builder.searchTerm);
    }

    public static class Builder {
        private String source;
        private String host;
        private String path;
        private String searchTerm;

        public Builder(HelpCenterSource source) {
            if (source == null) {
                throw new IllegalArgumentException("Missing Required Help Center Source Param");
            }
            this.source = source.getSource();
        }

        private void parseUri(Uri uri) {
            if (uri == null || uri.equals(Uri.EMPTY)) {
                return;
            }
            path = uri.getPath();
            host = uri.getHost();

            // Uri.getQueryParameter throws for a non-hierarchical Uri such as a mailto link, so a
            // failure clears only searchTerm while host and path keep their values.
            try {
                searchTerm = uri.getQueryParameter("query");
            } catch (Exception e) {
                searchTerm = null;
            }
        }

        public HelpCenterDetails build() {
            return new HelpCenterDetails(this);
        }

        public Builder withUri(Uri uri) {
            parseUri(uri);
            return this;
        }

    }

}
