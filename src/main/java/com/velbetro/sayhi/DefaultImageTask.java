/*
 * Fallback run on the UI thread after an ImageLoadTask fails; it gives that task's view the
 * default background drawable.
 */
package com.velbetro.sayhi;

import live.alohanow.R;

final class DefaultImageTask implements Runnable {
    final ImageLoadTask task;

    DefaultImageTask(ImageLoadTask loadTask) {
        task = loadTask;
    }

    @Override
    public final void run() {

        task.view.setBackgroundDrawable(task.activity.getDrawable(R.drawable.zwink));
    }
}
