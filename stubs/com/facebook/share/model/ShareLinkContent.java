// Stand-in for the Facebook SDK's link share content (com.facebook.share.model.ShareLinkContent).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only a description and a link and extends nothing; the SDK's class is a ShareContent
 * subclass.
 */
public final class ShareLinkContent {
    private final String contentDescription;
    private final Uri contentUrl;

    private ShareLinkContent(Builder b) {
        contentDescription = b.contentDescription;
        contentUrl = b.contentUrl;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static final class Builder {
        private String contentDescription;
        private Uri contentUrl;

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
