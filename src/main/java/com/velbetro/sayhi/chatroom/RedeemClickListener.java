/*
 * Handles the OK button of the redeem email dialog by checking the typed address and then sending
 * a ReportRequest on AccountSession's executor with the item's type, the crystal count and the
 * email. A 206 reply stores the returned keys in KeyCache and sends the request once more. An OK
 * reply stores the keys again and, on the UI thread, shows a toast chosen by the response's st
 * field. It then reloads the counts when the host is ShowExchangeActivity, and any other result
 * code is shown in a long toast.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import app.api.ReportRequest;
import app.billing.AppUtils;
import app.effect.ThumbnailStrip;

import chatroom.join.KeyCache;

import com.velbetro.sayhi.AccountSession;

import common.customview.CustomAlertBuilderEt;

import live.alohanow.R;

import org.json.JSONObject;

final class RedeemClickListener implements DialogInterface.OnClickListener {
    final CustomAlertBuilderEt et;
    final Activity activity;
    final ThumbnailStrip item;
    /**
     * The count captured when showRedeemDialog built the listener (the first value of the crystals
     * array), sent unchanged in both the first request and the retry.
     */
    final long crystals;


    RedeemClickListener(CustomAlertBuilderEt et, Activity activity, ThumbnailStrip item, long crystals) {
        this.et = et;
        this.activity = activity;
        this.item = item;
        this.crystals = crystals;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // The email is read when OK is pressed, not when the dialog opened, and is validated
        // before any network work is queued.
        final String email = et.mMessage.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            AppUtils.showShortToast(R.string.error_invalid_email, activity);
            return;
        }
        AccountSession.executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final ThumbnailStrip ei = item;
                    final long crystals = RedeemClickListener.this.crystals;
                    int type = ei.getType();
                    ReportRequest rq = new ReportRequest(type,
                            crystals, email);
                    int r = rq.getJSONResult();

                    if (r == 206) {// store the returned keys and send the request again
                        final long k = rq.response.getLong("k");
                        final long l = rq.response.getLong("l");
                        KeyCache.getInstance().setKeys(k, l);

                        // The retry is built only after setKeys has run, and only one retry is
                        // made, so a second 206 falls to the error branch and shows "ERROR:206".
                        type = ei.getType();
                        rq = new ReportRequest(type,
                                crystals, email);
                        r = rq.getJSONResult();
                    }

                    final Activity a = activity;
                    // RESULT_OK is 0, so every other code, including a repeated 206, ends in the
                    // error toast below.
                    if (r == ShowExchangeActivity.RESULT_OK) {
                        final long k = rq.response.getLong("k");
                        final long l = rq.response.getLong("l");
                        KeyCache.getInstance().setKeys(k, l);

                        final JSONObject j = rq.response;
                        a.runOnUiThread(new Runnable() {
                            public void run() {
                                final int st;
                                try {
                                    // A missing or non-integer st returns with no toast and no
                                    // reload, while an st other than 1 or 2 skips the toast but
                                    // still reloads.
                                    st = j
                                            .getInt("st");
                                } catch (Exception e) {
                                    return;
                                }
                                try {
                                    if (st == 1) {
                                        AppUtils.showShortToast(R.string.show_redeem_succeed_time, a);
                                    } else if (st == 2) {
                                        AppUtils.showShortToast(R.string.show_apply_request_sent, a);
                                    }
                                    // Only a ShowExchangeActivity host has count views to refresh;
                                    // any other activity gets just the toast.
                                    if (a instanceof ShowExchangeActivity) {

                                        ShowExchangeActivity.reloadCrystals((ShowExchangeActivity) a);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } else {
                        AppUtils.showLongToast(a, "ERROR:" + r);
                    }
                } catch (Exception e) {
                    // Failures in the request or in reading k, l or the response are only printed,
                    // and the user sees no message.
                    e.printStackTrace();
                }

            }
        });
    }
}
