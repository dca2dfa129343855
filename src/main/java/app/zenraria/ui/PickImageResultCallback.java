package app.zenraria.ui;

import android.net.Uri;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

import common.AppGlobals;

import e.a_2;
import e.b_2;

public final class PickImageResultCallback implements a_2 {
    public final ZenraRiaProfileDialog fragment;
    public final b_2 listener;

    public PickImageResultCallback(ZenraRiaProfileDialog zenraRiaProfileDialog, b_2 launcher) {
        this.fragment = zenraRiaProfileDialog;
        this.listener = launcher;
    }

    @Override
    public final void a(Object value) {
        Uri uri = (Uri) value;
        ZenraRiaProfileDialog fragment = this.fragment;
        if (uri != null) {
            AppGlobals.executor.execute(new DownloadImageRunnable(uri, this.listener, fragment));
        }
    }
}
