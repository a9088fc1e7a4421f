/*
 * Holds one browsing-history entry: a time string and the ShopGood items viewed under it.
 */
package com.qualeria.base.bean;

import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;

import java.util.List;

/**
 * 浏览历史实体
 */
public class HistoryData {

    // 记录日期
    private String time;
    private List<ShopGood> goodList;


    public List<ShopGood> getGoodList() {
        return goodList;
    }


    public String getTime() {
        return time;
    }


    /**
     * Removes every occurrence of a decrypted substring from time and parses the rest as an int. A
     * null or empty time gives 0, and leftover non-digit text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public Integer getTimeAsNumber() {
        int time = 0;
        if (!TextUtils.isEmpty(this.time)) {
            String temp = this.time.replace(StringDecryptor.decrypt("WQ=="), "");
            time = Integer.valueOf(temp);
        }
        return time;
    }


    public boolean hasGoodData() {
        return goodList != null && !goodList.isEmpty();
    }


    public void setGoodList(List<ShopGood> goodList) {
        this.goodList = goodList;
    }


    public void setTime(String time) {
        this.time = time;
    }

}
