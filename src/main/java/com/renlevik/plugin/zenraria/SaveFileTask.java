/*
 * Copies an item's audio file into the share directory under a name derived from the item id. It
 * then hands the resulting Uri to UriReadyTask on the UI thread. The file work runs on the calling
 * thread, and the task switches to the UI thread only for the outcome; nothing happens if the
 * fragment has no activity.
 */
package com.renlevik.plugin.zenraria;

import java.io.File;
import java.io.IOException;

import app.billing.AppUtils;
import app.zenraria.ui.ErrorTryLaterRunnable;

public final class SaveFileTask implements Runnable {
    public final ZenraRiaFragment2 fragment;
    public final ZenraRiaFragment2.ZenraRiaItem entry;
    public final File source;

    public SaveFileTask(
            ZenraRiaFragment2 _fragment,
            ZenraRiaFragment2.ZenraRiaItem _entry,
            File _source
    ) {
        this.fragment = _fragment;
        this.entry = _entry;
        this.source = _source;
    }

    @Override
    public final void run() {
        var entry = this.entry;
        var f = this.source;
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        var c = this.fragment.getActivity();
        if (c != null) {
            try {
                var fileName =
                        ZenraRiaHelper.getShareFileName(this.fragment.getActivity(), entry.itemId);
                var cDir = AppUtils.getShareDirectory(c);
                cDir.mkdirs();
                AppUtils.copyFile(f, new File(cDir, fileName));
                var fileUri = AppUtils.getShareFileUri(c, fileName);
                // Both the success and error paths post to the UI only while the fragment is
                // resumed. Otherwise the outcome is dropped, although on success the copy stays on
                // disk.
                if (this.fragment.isResumed()) {
                    c.runOnUiThread(
                            new UriReadyTask(1, this.fragment, fileUri)
                    );
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (this.fragment.isResumed()) {
                    c.runOnUiThread(
                            new ErrorTryLaterRunnable(c)
                    );
                }
            }
        }
    }
}
