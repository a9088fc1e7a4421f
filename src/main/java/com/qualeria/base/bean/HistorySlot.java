/*
 * Base history entry holding only a name that is fixed at construction and has no setter.
 */
package com.qualeria.base.bean;

public class HistorySlot {

    private String name;


    public HistorySlot(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


}
