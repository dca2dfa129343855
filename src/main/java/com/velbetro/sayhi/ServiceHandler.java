/*
 * Handles message 1 on the given looper by queuing TaskRunnable mode 0 for the session. It holds
 * the session through a weak reference and ignores messages once the session has been collected.
 */
package com.velbetro.sayhi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ServiceHandler extends Handler {
    private final WeakReference<AccountSession> serviceRef;

    public ServiceHandler(AccountSession svc, Looper looper) {
        super(looper);
        serviceRef = new WeakReference<>(svc);
    }

    @Override
    public final void handleMessage(Message m) {
        AccountSession svc = serviceRef.get();
        if (svc == null) {
            return;
        }
        if (m.what == 1) {
            AccountSession.executor.execute(new TaskRunnable(svc, 0));
        }
    }
}
