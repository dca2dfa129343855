/*
 * Bundles one of two deferred follow-ups into a Runnable, chosen by kind: a result toast for a
 * fragment, or a load-failure callback on a loader. Each constructor fixes kind and decides what
 * target and payload hold, and run casts them back according to kind.
 */
package com.renlevik.plugin.zenraria;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;
import live.alohanow.R;

public final class DeferredAction implements Runnable {
    /**
     * 0 means target is a FragmentHolder and payload an Activity; any other value falls to the
     * default branch and is treated as the loader case.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int code;

    // Constructor for kind 0
    public DeferredAction(ZenraRiaFragment.FragmentHolder fh, int i, FragmentActivity activity) {
        this.kind = 0;
        this.target = fh;
        this.code = i;
        this.payload = activity;
    }

    // Constructor for kind 1
    public DeferredAction(int code, ZenraRiaFragment2.ZenraRiaLoader manager, int[] idsCopy) {
        this.kind = 1;
        this.target = manager;
        this.payload = idsCopy;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ZenraRiaFragment.FragmentHolder fh = (ZenraRiaFragment.FragmentHolder) this.target;
                Activity activity = (Activity) this.payload;
                // Skips the toast when the fragment is no longer resumed, so a result that arrives
                // after the user left shows nothing. Code 0 shows the submitted message, 103 the
                // not-connected message, and anything else the generic try-later message.
                if (fh.fragment.isResumed()) {
                    if (this.code == 0) {
                        // success
                        AppUtils.showShortToast(R.string.abuse_submitted, activity);
                    } else if (this.code == 103) {
                        // failed
                        AppUtils.showShortToast(R.string.error_not_connected, activity);
                    } else {
                        // failed
                        AppUtils.showShortToast(R.string.error_try_later, activity);
                    }
                }
                break;
            }
            default: {
                ZenraRiaFragment2.ZenraRiaLoader manager = (ZenraRiaFragment2.ZenraRiaLoader) this.target;
                int[] idsCopy = (int[]) this.payload;
                ZenraRiaFragment2.ZenraRiaLoader.onLoadFailed(this.code, manager, idsCopy);
                break;
            }
        }
    }
}
