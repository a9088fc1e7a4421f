/*
 * Receives an asynchronous HttpRequest outcome: either the parsed data, or an error code with its
 * text.
 */
package com.qualeria.base.net;

public interface ResultCallback {

    void onSuccess(Object o);

    void onError(int errorCode, String errorMessage);

}
