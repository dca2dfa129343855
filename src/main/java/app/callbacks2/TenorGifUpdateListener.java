/*
 * Handles the result of a GIF operation for a TenorGifFragment. Code 0 posts a GifShareRunnable,
 * built with the fragment, its activity and the tag, to the UI thread. Any other code shows a
 * short "try later" toast.
 */
package app.callbacks2;

import callback.UpdateCallback;

import android.app.Activity;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.alohanow.R;

public final class TenorGifUpdateListener implements UpdateCallback {

    public final TenorGifViewActivity.TenorGifFragment owner;
    public final String tag;

    public TenorGifUpdateListener(
            TenorGifViewActivity.TenorGifFragment owner,
            String tag
    ) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onUpdate(int code, Object obj) {

        int DEFAULT_CODE = TenorGifViewActivity.TenorGifFragment.DEFAULT_CODE;

        Activity activity = owner.getActivity();

        // A null activity means the fragment is not attached, so the update is dropped with
        // neither the share nor the toast.
        if (activity == null) return;

        if (code == 0) {

            activity.runOnUiThread(
                    new GifShareRunnable(owner, activity, tag)
            );

        } else {
            app.billing.AppUtils.showShortToast(R.string.error_try_later, activity);
        }
    }
}
