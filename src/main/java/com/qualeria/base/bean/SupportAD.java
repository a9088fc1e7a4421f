/*
 * Describes one supplier ad: an id, an image URL and the image's width and height, all read-only
 * here.
 */
package com.qualeria.base.bean;

/**
 * 供应商广告
 */
public class SupportAD {

    private String id;
    private String imageUrl;
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

}
