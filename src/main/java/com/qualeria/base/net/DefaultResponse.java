/*
 * Fixes the method code to 0, so anonymous subclasses such as ServerTime's only supply getUrl.
 */
package com.qualeria.base.net;

/**
 * A GET request; each use gives its own URL.
 */
public abstract class DefaultResponse extends HttpRequest {

    @Override
    public int getMethod() {
        return 0;
    }

}
