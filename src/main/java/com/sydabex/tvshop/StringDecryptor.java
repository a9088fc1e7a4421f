/*
 * Decodes an encoded string through StringCipher using a fixed key.
 */
package com.sydabex.tvshop;

import com.cipher.text.codec.util.StringCipher;

public final class StringDecryptor {

    public static String decrypt(String input) {
        final String key = "tvshop1212";
        return StringCipher.decrypt(input, key);
    }

}
