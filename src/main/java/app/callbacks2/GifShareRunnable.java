package app.callbacks2;

import android.app.Activity;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

/**
 * Opens the share sheet for a gif file that has just been copied for sharing.
 */
final class GifShareRunnable implements Runnable {
    final TenorGifViewActivity.TenorGifFragment fragment;
    final Activity activity;
    final String fileName;

    GifShareRunnable(TenorGifViewActivity.TenorGifFragment fragment, Activity activity, String fileName) {
        this.fragment = fragment;
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        TenorGifViewActivity.TenorGifFragment.shareFile(this.fragment, this.activity, this.fileName);
    }
}
