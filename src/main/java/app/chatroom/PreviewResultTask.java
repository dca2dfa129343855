/*
 * Applies a request result to the effect preview screen on whichever thread runs it. Code 0
 * returns RESULT_OK with an empty-string extra and closes the screen. Any other code shows a
 * try-later toast and leaves the screen open.
 */
package app.chatroom;

import android.app.Activity;
import android.content.Intent;

import com.dorraro.voice.RoomEffectPreviewActivity;

import live.alohanow.R;

import app.billing.AppUtils;

public final class PreviewResultTask implements Runnable {
    public final RoomEffectPreviewActivity activity;
    public final int code;

    public PreviewResultTask(RoomEffectPreviewActivity activity, int resultCode) {
        this.activity = activity;
        this.code = resultCode;
    }

    @Override
    public void run() {
        if (code == 0) {
            // A fresh Intent carries the extra back to the calling screen through setResult.
            final Intent data = new Intent();
            data.putExtra("live.aha.dt", "");
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            AppUtils.showShortToast(R.string.error_try_later, activity);
        }
    }
}
