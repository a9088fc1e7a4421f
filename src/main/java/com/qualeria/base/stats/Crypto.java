/*
 * Converts between plain text and single-line Base64 of its UTF-8 bytes.
 */
package com.qualeria.base.stats;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encoding of the requests' parameters and of the server's answers (Base64 of UTF-8 text).
 * encrypt encodes a parameter text for the server; decrypt decodes an answer body and gives ""
 * when the body is not in that encoding (Android's decoder skips stray characters, so the text
 * must encode back to the body).
 */
public class Crypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decrypt(String body) {
        try {
            String text = new String(Base64.decode(body, Base64.DEFAULT), UTF8);
            // "aGk=" decodes to "hi", which re-encodes to "aGk=" and is returned; a body with
            // stray characters or line breaks inside re-encodes differently and gives "", and trim
            // forgives only whitespace at the ends.
            return encrypt(text).equals(body.trim()) ? text : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
