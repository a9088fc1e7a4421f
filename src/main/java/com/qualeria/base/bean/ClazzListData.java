/*
 * Wraps a Gson-parsed list of ShopClazz entries, read from the JSON key "update", together with an
 * integer data version.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

import java.util.List;

public class ClazzListData {

    @SerializedName("update")
    public List<ShopClazz> list;
    private int version;


    /**
     * Returns 0 for a null or empty list, so callers can size loops without a null check.
     */
    public int dataSize() {
        return this.list != null && !this.list.isEmpty() ? this.list.size() : 0;
    }


    public List<ShopClazz> getList() {
        return list;
    }


    public int getVersion() {
        return version;
    }


    public boolean hasData() {
        return list != null && !list.isEmpty();
    }


    public void setList(List<ShopClazz> list) {
        this.list = list;
    }


    public void setVersion(int version) {
        this.version = version;
    }


    @Override
    public String toString() {
        return
                StringDecryptor.decrypt("") + version +
                        StringDecryptor.decrypt("") + list + '}';
    }

}
