// Stand-in for the Facebook SDK's game request content (com.facebook.share.model.GameRequestContent).
package com.facebook.share.model;

/**
 * Holds only a title and a message; the SDK's class also has recipients, data and filters.
 */
public final class GameRequestContent {
    private final String title, message;

    private GameRequestContent(Builder b) {
        title = b.title;
        message = b.message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String title, message;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
