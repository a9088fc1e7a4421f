/*
 * Holds the list of FilterData groups. hasData() is false when that list is null or empty.
 */
package com.qualeria.base.bean;

import java.util.List;

/**
 * 筛选项列表
 */
public class FilterList {

    private List<FilterData> filterDataList;


    public List<FilterData> getFilterDataList() {
        return filterDataList;
    }


    public boolean hasData() {
        return filterDataList != null && !filterDataList.isEmpty();
    }


    public void setFilterDataList(List<FilterData> filterDataList) {
        this.filterDataList = filterDataList;
    }

}
