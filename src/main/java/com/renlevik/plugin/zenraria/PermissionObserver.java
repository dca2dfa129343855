package com.renlevik.plugin.zenraria;

import app.chatutil.SessionPrefs;

/**
 * The observed value is ignored. The highlight is recomputed from the voicemail-new flag on each
 * change.
 */
public final class PermissionObserver implements androidx.lifecycle.Observer<Object> {

    public final ZenraRiaFragment2.ZenraRiaAdapter result;
    public final ZenraRiaFragment2 fragment;

    public PermissionObserver(ZenraRiaFragment2 fragment, ZenraRiaFragment2.ZenraRiaAdapter result) {
        this.fragment = fragment;
        this.result = result;
    }
    @Override
    public final void onChanged(Object value) {

        final ZenraRiaFragment2 f = fragment;
        if (SessionPrefs.isVoicemailNew(f.getContext())) {
            this.result.setHighlighted(true);
        } else {
            this.result.setHighlighted(false);
        }
    }
}
