/*
 * Carries the name of one second-level filter option; nothing here sets it.
 */
package com.qualeria.base.bean;

/**
 * 二级筛选项
 */
public class FilterItem {

    private String name;

    public String getName() {
        return name;
    }

}
