/*
 * Describes one filter group: a display name, its second-level FilterItem options from the JSON
 * key "list", and the type from the JSON key "type" that requests for that type carry. Two string
 * lists, item names and tags, have no annotation and stay null until they are set.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 填充筛选的实体对象
 */
public class FilterData {

    // 筛选类型名称
    private String name;

    // 二级筛选项列表
    @SerializedName("list")
    private List<FilterItem> mItemList;

    // type类型，表明请求 this type 下的列表所带上的filter类型
    @SerializedName("type")
    private String matchType;

    // 筛选项名字列表
    private List<String> mItemString;

    // 筛选标签
    private List<String> mFilterTag;


    public FilterData() {

    }


    /**
     * The first argument fills name. The three lists stay null until their setters are called.
     */
    public FilterData(String filterType, String matchType) {
        this.name = filterType;
        this.matchType = matchType;
    }


    public String getMatchType() {
        return matchType;
    }


    public String getName() {
        return name;
    }


    public List<String> getmFilterTag() {
        return mFilterTag;
    }


    public List<FilterItem> getmItemList() {
        return mItemList;
    }


    public List<String> getmItemString() {
        return mItemString;
    }


    // 判断是否空
    public boolean hasFilterTag() {
        // False for both a null and an empty tag list.
        return mFilterTag != null && !mFilterTag.isEmpty();
    }


    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }


    public void setName(String filterType) {
        this.name = filterType;
    }


    public void setmFilterTag(List<String> mFilterTag) {
        this.mFilterTag = mFilterTag;
    }


    public void setmItemList(List<FilterItem> mItemList) {
        this.mItemList = mItemList;
    }


    public void setmItemString(List<String> mItemString) {
        this.mItemString = mItemString;
    }

}
