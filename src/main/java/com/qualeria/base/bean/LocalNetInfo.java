/*
 * Carries the local network's region and ISP as two strings, with getters only.
 */
package com.qualeria.base.bean;

/**
 * 本地网络信息：地区和运营商
 */
public class LocalNetInfo {

    private String region;
    private String isp;

    public String getIsp() {
        return isp;
    }

    public String getRegion() {
        return region;
    }

}
