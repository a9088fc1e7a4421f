/*
 * A holder whose four values are all set by its constructor and never changed; callers read the
 * code and the data through getters.
 */
package com.qualeria.base.net;

/**
 * Result of a synchronous request: the HTTP or error code (600-606), the error text, the parsed
 * data and the exception that ended it, if any.
 */
public class Response {

    private int       code;
    private String    message;
    private Object    data;
    private Exception exception;

    public Response(int code, String message, Object data, Exception exception) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

}
