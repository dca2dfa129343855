/*
 * Handles a gift send result on the UI thread, posted by GiftAdapter's purchase listener. Success
 * dismisses the progress dialog and shows or inserts the gift according to the host activity;
 * failure cancels the dialog and reports the code.
 */
package app.social.ui;

import android.app.Activity;
import android.app.Dialog;

import app.billing.AppUtils;
import app.effect.GiftIcon;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;

import live.alohanow.MatchFlipActivity;
import live.alohanow.R;
import live.alohanow.SoloCallingActivity;

// 处理礼物发送结果
public final class GiftPurchaseResultRunnable implements Runnable {
    public final GiftAdapter.GiftPurchaseListener target;
    public final int resultCode;
    public final GiftIcon gift;

    public GiftPurchaseResultRunnable(GiftAdapter.GiftPurchaseListener target, int resultCode, GiftIcon gift) {
        this.target = target;
        this.resultCode = resultCode;
        this.gift = gift;
    }

    public final void run() {
        GiftAdapter adapter = target.adapter;
        int code = resultCode;
        if (code == 0) {
            // 成功
            try {
                // A failed dismiss is only printed, so the gift is still shown.
                Dialog progressDialog = GiftAdapter.getDialog(adapter);
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 显示礼物
            Activity act = GiftAdapter.getActivity(adapter);
            // MatchFlipActivity and SoloCallingActivity show the gift; a ChatActivity gets the
            // gift's file name inserted as text; other hosts show nothing more.
            if (act instanceof MatchFlipActivity) {
                MatchFlipActivity matchActivity = (MatchFlipActivity) GiftAdapter.getActivity(adapter);
                matchActivity.showReceivedGift(gift, true);
            } else if (act instanceof SoloCallingActivity) {
                SoloCallingActivity callingActivity = (SoloCallingActivity) GiftAdapter.getActivity(adapter);
                callingActivity.showGift(gift, true);
            } else if (act instanceof ChatActivity) {
                ChatActivity chatActivity = (ChatActivity) GiftAdapter.getActivity(adapter);
                GiftIcon icon = gift;
                chatActivity.insertText(icon.getFileName());
            }
        } else {
            // 失败，取消对话框
            Dialog progressDialog = GiftAdapter.getDialog(adapter);
            progressDialog.cancel();
            // Code 120 shows the not-enough-points toast and opens the buy-points screen; any
            // other code shows "ERROR:" and the code, e.g. "ERROR:5".
            if (resultCode == 120) {
                // 没有足够的点
                AppUtils.showShortToast(R.string.title_not_enough_points, GiftAdapter.getActivity(adapter));
                ChatHelper.openBuyPoints(GiftAdapter.getActivity(adapter));
            } else {
                // 显示错误消息给用户
                Activity act2 = GiftAdapter.getActivity(adapter);
                AppUtils.showLongToast(act2, "ERROR:" + resultCode);
            }
        }
    }
}
