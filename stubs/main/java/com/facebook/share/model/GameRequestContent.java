// Stand-in for Facebook's Android SDK: a game request's message and recipients.
package com.facebook.share.model;

import java.util.List;

/**
 * Holds only a message and recipients and is not Parcelable, unlike the SDK's GameRequestContent.
 */
public final class GameRequestContent {
    private final String m_message;
    private final List<String> m_recipients;

    private GameRequestContent(String message, List<String> recipients) {
        m_message = message;
        m_recipients = recipients;
    }

    public String getMessage() {
        return m_message;
    }

    public List<String> getRecipients() {
        return m_recipients;
    }

    public static class Builder {
        private String m_message;
        private List<String> m_recipients;

        public Builder setMessage(String message) {
            m_message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            m_recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(m_message, m_recipients);
        }
    }
}
