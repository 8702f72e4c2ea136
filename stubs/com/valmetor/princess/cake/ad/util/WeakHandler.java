package com.valmetor.princess.cake.ad.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ad SDK's handler: it hands each message to its owner through a weak reference,
 * so a pending message does not keep a finished activity alive.
 */
public class WeakHandler extends Handler {
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> m_owner;

    public WeakHandler(IHandler owner) {
        super(Looper.getMainLooper());
        m_owner = new WeakReference<IHandler>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler owner = m_owner.get();
        if (owner != null) {
            owner.handleMsg(msg);
        }
    }
}
