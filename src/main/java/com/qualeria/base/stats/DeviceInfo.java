/*
 * Gathers identity values in one lazily created singleton. Version name, channel and device token
 * are stored by callers and stay null until set, while the other values are read from Android on
 * every call.
 */
package com.qualeria.base.stats;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.qualeria.base.BaseApplication;

import java.util.Locale;
import java.util.UUID;

/**
 * The device's and app's identity, sent with every request and statistic: version, channel,
 * device token (from the server), and what Android tells of the device.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private String versionName;
    private String channel;
    private String deviceToken;

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        Context context = BaseApplication.getAppContext();
        try {
            // Returns 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    private WifiInfo getWifiInfo() {
        WifiManager wifi = (WifiManager) BaseApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Null when the service is missing, so callers fall back to empty text or 0.
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    public String getWifiMac() {
        WifiInfo info = getWifiInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public String getIpAddress() {
        WifiInfo info = getWifiInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    public String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * A UUID made from the Android id, the same for the device at every start.
     */
    public String getUuid() {
        String androidId = Settings.Secure.getString(BaseApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null id into "null", so a UUID is still produced.
        // nameUUIDFromBytes hashes the bytes, so the same id always gives the same UUID; the bytes
        // use the platform's default charset.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }

    public String getRomVersion() {
        return Build.DISPLAY;
    }

    public String getModel() {
        return Build.MODEL;
    }
}
