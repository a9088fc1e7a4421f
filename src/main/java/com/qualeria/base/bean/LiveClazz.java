/*
 * Describes one TV station parsed from JSON: id, name, link, version, logo, a logo flag, and its
 * programs from the key "list". getImg/setImg and getLogo/setLogo read and write the same logo
 * field, so either pair reaches the same value. hasLogo() turns the integer haslog into a boolean,
 * and hasData() checks for a non-empty program list.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

import java.util.List;

/**
 * 电视台实体内容
 */
public class LiveClazz {

    private String id;
    private String name;
    private String url;
    private int version;
    // 电视台LOGO
    private String logo;
    // 1有电视台LOGO 0没有
    private int haslog;
    // 电视台节目列表
    @SerializedName("list")
    private List<LiveChannel> channelList;


    public boolean hasData() {
        return channelList != null && !channelList.isEmpty();
    }


    public List<LiveChannel> getChannelList() {
        return channelList;
    }


    public int getHaslog() {
        return haslog;
    }


    public String getId() {
        return id;
    }


    public String getImg() {
        return logo;
    }


    public String getLogo() {
        return logo;
    }


    public String getName() {
        return name;
    }


    public String getUrl() {
        return url;
    }


    public int getVersion() {
        return version;
    }


    /**
     * True only when haslog is 1. A value of 0, or any other value, means no logo, even if the
     * logo field holds an address.
     */
    public boolean hasLogo() {
        return haslog == 1;
    }


    public void setChannelList(List<LiveChannel> channelList) {
        this.channelList = channelList;
    }


    public void setHaslog(int haslog) {
        this.haslog = haslog;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setImg(String img) {
        this.logo = img;
    }


    public void setLogo(String logo) {
        this.logo = logo;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setVersion(int version) {
        this.version = version;
    }


    @Override
    public String toString() {
        // channelList is left out of this string, and the result ends with a closing brace.
        return
                StringDecryptor.decrypt("") + id + '\'' +
                        StringDecryptor.decrypt("") + name + '\'' +
                        StringDecryptor.decrypt("") + url + '\'' +
                        StringDecryptor.decrypt("") + version +
                        StringDecryptor.decrypt("") + logo + '\'' +
                        StringDecryptor.decrypt("") + haslog + '}';
    }

}
