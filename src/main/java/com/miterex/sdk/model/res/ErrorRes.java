package com.miterex.sdk.model.res;

/**
 * A failed request as RequestTask reports it: the server's returnCode and returnMessage with the
 * parsed response as body, or 3000/3001 with no body.
 */
public class ErrorRes<T> {
    private int code;
    private String errMsg;
    private T body;

    public ErrorRes(int code, String errMsg, T body) {
        this.code = code;
        this.errMsg = errMsg;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getBody() {
        return body;
    }
}
