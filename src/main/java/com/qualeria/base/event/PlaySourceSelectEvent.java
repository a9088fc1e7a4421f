/*
 * Holds two mutable ints, a current position and a total named all, set in the constructor and
 * changeable through setters; nothing checks that curPos lies within all.
 */
package com.qualeria.base.event;

/**
 * 源选择
 *
 */
public class PlaySourceSelectEvent {


    private int curPos;

    private int all;

    public PlaySourceSelectEvent(int curPos, int all) {
        this.curPos = curPos;
        this.all = all;
    }

    public int getAll() {
        return all;
    }

    public int getCurPos() {
        return curPos;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
    }
}
