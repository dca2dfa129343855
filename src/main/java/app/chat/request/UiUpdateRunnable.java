package app.chat.request;

import android.app.Activity;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import app.billing.AppUtils;

import live.alohanow.DailyBonusActivity;

/**
 * A server result shown on the UI thread, chosen by kind: 1 the daily bonus; 2 the upload of the
 * voice intro, whose key becomes the own voice intro (the screen closes) or whose code is shown.
 */
public final class UiUpdateRunnable implements Runnable {
    private final Activity activity;
    private final int code;
    private final Object data;
    private final int kind;

    public UiUpdateRunnable(final Activity activity, final int code, final Object data, final int kind) {
        this.activity = activity;
        this.code = code;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            DailyBonusActivity.showBonusMessage((DailyBonusActivity) activity, code, data);
            return;
        }
        ChatHelper.dismissProgress();
        if (code == 0) {
            AccountSession.viewData = (String) data;
            activity.finish();
        } else {
            AppUtils.showLongToast(activity, "ERROR:" + code);
        }
    }
}
