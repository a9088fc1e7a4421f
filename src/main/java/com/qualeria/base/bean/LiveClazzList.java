/*
 * Wraps the station list read from the JSON key "update", together with a public integer version.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 直播分类列表封装
 */
public class LiveClazzList {

    @SerializedName("update")
    private List<LiveClazz> list;
    public int version;


    /**
     * Returns 0 for a null or empty list instead of throwing.
     */
    public int dataSize() {
        return list != null && !list.isEmpty() ? list.size() : 0;
    }


    public List<LiveClazz> getList() {
        return list;
    }


    public int getVersion() {
        return version;
    }


    public boolean hasData() {
        return list != null && !list.isEmpty();
    }


    public void setList(List<LiveClazz> list) {
        this.list = list;
    }


    public void setVersion(int version) {
        this.version = version;
    }

}
