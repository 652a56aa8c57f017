// Stand-in for Facebook's Android SDK: what a share dialog answers.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String m_postId;

        public Result(String postId) {
            m_postId = postId;
        }

        /** The shared post's id, or null when the screen gave none. */
        public String getPostId() {
            return m_postId;
        }
    }
}
