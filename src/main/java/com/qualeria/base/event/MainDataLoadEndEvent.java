/*
 * Reports that a data load has ended as a success flag and a message, posted on the default
 * greenrobot EventBus. Both static senders build this same event type from their arguments and
 * post it at once. A subscriber therefore receives only the flag and message, not which of the two
 * loads finished.
 */
package com.qualeria.base.event;

import org.greenrobot.eventbus.EventBus;

public class MainDataLoadEndEvent {

    //加载商品类目数据
    private static final int TYPE_CLAZZ_DATA = 0x192;

    //加载主界面数据
    private static final int TYPE_MAIN_DATA = 0x191;

    private boolean isSucc;
    private String msg;

    public MainDataLoadEndEvent(boolean isSucc, String msg) {
        this.isSucc = isSucc;
        this.msg = msg;
    }


    public static void sendClazzDataEvent(boolean succ, String msg) {
        MainDataLoadEndEvent event = new MainDataLoadEndEvent(succ, msg);
        EventBus.getDefault().post(event);
    }

    public static void sendMainDataEvent(boolean succ, String msg) {
        MainDataLoadEndEvent event = new MainDataLoadEndEvent(succ, msg);
        EventBus.getDefault().post(event);
    }


    public String getMsg() {
        return msg;
    }

    public boolean isSucc() {
        return isSucc;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSucc(boolean succ) {
        isSucc = succ;
    }
}
