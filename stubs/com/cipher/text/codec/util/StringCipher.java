/*
 * Stand-in for the string cipher library that StringDecryptor calls. It is no decoder: it hands
 * its input back unchanged.
 */
package com.cipher.text.codec.util;

public final class StringCipher {

    private StringCipher() {
    }

    public static String decrypt(String input, String key) {
        return input;
    }
}
