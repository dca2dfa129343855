/*
 * Runs one of two jobs. Mode 0 checks the session: when online and logged in, it queues the poll
 * loop through ActionRunnable mode 0. When online but logged out, it calls reconnect. When
 * offline, it asks the session's handler for message 1 in 20 seconds, and ServiceHandler answers
 * message 1 by queuing mode 0 again. Other modes call onProgress on a ProgressCallback and print
 * any exception.
 */
package com.velbetro.sayhi;

import app.callback.ProgressCallback;

import app.billing.AppUtils;

import java.util.concurrent.ExecutorService;

/**
 * Selector 0 expects a AccountSession; any other value expects a ProgressCallback. A mismatched arg
 * fails the cast.
 */
public final class TaskRunnable implements Runnable {
    public final int selector;
    public final Object arg;

    public TaskRunnable(Object object, int opt) {
        this.selector = opt;
        this.arg = object;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        Object arg = this.arg;
        switch(selector) {
          case 0: {
            AccountSession svc = (AccountSession) arg;
            try {
                if (AppUtils.isNetworkConnected(svc.context)) {
                    if (AccountSession.isLoggedIn()) {
                        AccountSession.executor.execute(new ActionRunnable(svc, 0));
                    } else {
                        svc.reconnect(null);
                    }
                } else {
                    svc.handler.sendEmptyMessageDelayed(1, 20000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
          }
          default: {
            ProgressCallback dialogProgress = (ProgressCallback) arg;
            ExecutorService executorx = AccountSession.executor;
            try {
                dialogProgress.onProgress();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            break;
          }
        }
    }
}
