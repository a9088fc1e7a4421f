/*
 * Models one content block of the main page parsed from JSON: id, title, page link, an image host
 * from the key "host", three image fields, a type code, and its slots from the key "stalls". The
 * two public constants give type values 1 and 2, but nothing in this class checks type against
 * them. hasData() reports whether any slots are present.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

import java.util.List;

/**
 * 主页面内容区
 */
public class MainDataClazz {

    /**
     * Values to compare with getType(). When the JSON omits type, it stays 0 and matches neither
     * constant.
     */
    public static final int TYPE_MAIN_TAG_TEXT = 1;
    public static final int TYPE_MAIN_TAG_IMAGE = 2;

    /**
     * Public, so it can be written directly as well as through setVersion.
     */
    public int version;
    // 单项id
    private String id;
    // 标题名
    private String name;
    // 单页url
    private String url;
    // 图片前缀
    @SerializedName("host")
    private String host;
    // 图片
    private String img;
    //第一组图片
    private String img1;
    //第二组图片
    private String img2;
    private int type;
    // 内容栏位
    @SerializedName("stalls")
    private List<MainDataSlot> slotList;


    public String getId() {
        return id;
    }


    public String getImg() {
        return img;
    }


    public String getImg1() {
        return img1;
    }


    public String getImg2() {
        return img2;
    }


    /**
     * The getter and setter are named ImgHost, while the field and the JSON key are host.
     */
    public String getImgHost() {
        return host;
    }


    public String getName() {
        return name;
    }


    public List<MainDataSlot> getSlotList() {
        return slotList;
    }


    public int getType() {
        return type;
    }


    public String getUrl() {
        return url;
    }


    public int getVersion() {
        return version;
    }


    public boolean hasData() {
        return slotList != null && !slotList.isEmpty();
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setImg(String img) {
        this.img = img;
    }


    public void setImg1(String img1) {
        this.img1 = img1;
    }


    public void setImg2(String img2) {
        this.img2 = img2;
    }


    public void setImgHost(String host) {
        this.host = host;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setSlotList(List<MainDataSlot> slotList) {
        this.slotList = slotList;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Only version, id, name, url, host and slotList are printed. The image fields and type
        // are left out.
        return
                StringDecryptor.decrypt("") + version +
                        StringDecryptor.decrypt("") + id + '\'' +
                        StringDecryptor.decrypt("") + name + '\'' +
                        StringDecryptor.decrypt("") + url + '\'' +
                        StringDecryptor.decrypt("") + host + '\'' +
                        StringDecryptor.decrypt("") + slotList + '}';
    }

}
