/*
 * Parses one message's details from the response JSON; MiteRexRes handles the envelope and success
 * check.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * message.detail: result {title, date, content}; the fields stay null on failure.
 */
public class MessageDetailsRes extends MiteRexRes {
    private String title;
    private String date;
    private String content;

    public MessageDetailsRes(String messJson) throws JSONException {
        super(messJson);
        // optString gives an empty string for a missing key, so after a success every field is
        // non-null.
        if (isSuccess()) {
            title = result.optString("title");
            date = result.optString("date");
            content = result.optString("content");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
