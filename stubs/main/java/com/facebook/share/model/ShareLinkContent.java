// Stand-in for Facebook's Android SDK: a link to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the content URL, unlike the SDK's ShareLinkContent.
 */
public final class ShareLinkContent {
    private final Uri m_contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        m_contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return m_contentUrl;
    }

    public static class Builder {
        private Uri m_contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            m_contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(m_contentUrl);
        }
    }
}
