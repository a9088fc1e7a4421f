/*
 * Supplies the app's server addresses, each obtained through StringDecryptor.decrypt. Most getters
 * choose between two such strings at call time based on testMode, while getBaseUrl and
 * getSocketUrl return fixed static fields. testMode is false until loadEnvironment reads it from a
 * preference. Because the choice is made on every call, a getter returns an address for the
 * environment loaded at that moment, not the one in effect when a caller first asked.
 */
package com.qualeria.base.cache;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.stats.DataStore;

public class UrlConfig {
    private static final String testApiUrl = StringDecryptor.decrypt("");
    private static final String testImageUrl = StringDecryptor.decrypt("");

    private static final String baseUrl = StringDecryptor.decrypt("");
    private static final String imageUrl = StringDecryptor.decrypt("");
    private static final String socketUrl = StringDecryptor.decrypt("");
    private static final String payUrl = StringDecryptor.decrypt("");
    private static final String staticUrl = StringDecryptor.decrypt("");
    private static final String liveUrl = StringDecryptor.decrypt("");
    private static final String shopUrl = StringDecryptor.decrypt("");
    private static final String cartUrl = StringDecryptor.decrypt("");
    private static final String logUrl = StringDecryptor.decrypt("");
    /**
     * Not volatile, and written only by loadEnvironment.
     */
    private static boolean testMode = false;

    public static void loadEnvironment() {
        // Must run before the getters are used for the saved environment to take effect; a missing
        // preference counts as false.
        testMode = (boolean) DataStore.getPref(StringDecryptor.decrypt(""), false);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getApiUrl() {
        // Decrypts on every call instead of using the static fields, so the result follows the
        // current testMode.
        return testMode ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }

    public static String getImageUrl() {
        return testMode ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }

    public static String getSocketUrl() {
        return socketUrl;
    }

    public static String getPayUrl() {
        return testMode ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }

    public static String getStaticUrl() {
        return testMode ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }

    public static String getLiveUrl() {
        return testMode ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }

    public static String getShopUrl() {
        return testMode ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }

    public static String getCartUrl() {
        return testMode ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }
}
