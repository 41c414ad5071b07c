/*
 * Parses the reference code response; MiteRexRes handles the envelope and success check, this
 * class only the result fields.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * promotion.referenceCode: result {code, message (the text to share), title, content}; the fields
 * stay null on failure.
 */
public class ReferenceCodeRes extends MiteRexRes {
    private String code;
    private String message;
    private String title;
    private String content;

    public ReferenceCodeRes(String messJson) throws JSONException {
        super(messJson);
        // optString gives an empty string for a missing key, so after a success all four fields
        // are non-null even if the server omits some.
        if (isSuccess()) {
            code = result.optString("code");
            message = result.optString("message");
            title = result.optString("title");
            content = result.optString("content");
        }
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
