/*
 * A Handler that refers to its target only through a WeakReference, so queued messages do not keep
 * the target alive. Messages that arrive after the target is collected are dropped instead of
 * dispatched.
 */
package com.qualeria.base.stats;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> reference;

    public WeakHandler(T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    public abstract void dispatch(T refer, Message message);

    @Override
    public void handleMessage(Message msg) {
        T refer = null == reference ? null : reference.get();
        if (null != refer) {
            dispatch(refer, msg);
        }
    }
}
