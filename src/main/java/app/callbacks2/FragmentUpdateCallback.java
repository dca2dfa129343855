/*
 * Reports the outcome of a GIF save back to the fragment that started it, in the mode chosen by
 * resultCode at construction. Mode 0 treats the fragment as a GifEncodeDialog and posts a
 * GifSaveResultRunnable to its activity's UI thread. Any other mode treats it as a
 * TenorGifFragment and shows a short toast.
 */
package app.callbacks2;

import callback.UpdateCallback;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import app.billing.AppUtils;
import live.alohanow.R;

public final class FragmentUpdateCallback implements UpdateCallback {

    public final Fragment fragment;
    public final int resultCode;

    public FragmentUpdateCallback(Fragment f, int resultCode) {
        this.resultCode = resultCode;
        this.fragment = f;
    }

    @Override
    public void onUpdate(int code, Object data) {
        // Switches on the stored mode, not on the incoming code, which only picks the message or
        // is passed on.
        switch(resultCode) {
        case 0: {
            AnimListActivity.GifEncodeDialog dialog = (AnimListActivity.GifEncodeDialog) fragment;
            Activity activity = dialog.getActivity();
            // A fragment with no activity attached returns null here, and the result is then
            // dropped.
            if (activity != null) {
                activity.runOnUiThread(new GifSaveResultRunnable(dialog, code, activity));
            }
        }
        break;
        default: {
            FragmentActivity activity = ((TenorGifViewActivity.TenorGifFragment) fragment).getActivity();
            if (activity != null) {
                // Code 0 shows the saved message, and any other code shows the send-failed
                // message.
                if (code == 0) {
                    AppUtils.showShortToast(R.string.saved, activity);
                } else {
                    AppUtils.showShortToast(R.string.msg_status_send_failed, activity);
                }
            }
        }
        break;
    }

}
}
