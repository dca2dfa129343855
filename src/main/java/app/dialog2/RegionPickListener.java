/*
 * Handles a tap in the region list. Row 0 clears the stored region, the Global entry stores
 * region_Global, and row 1 stores the account's channel code when it matches that channel's flag
 * name. Any other pick is stored directly only while the time in AccountSession.userFlags is still
 * ahead of server time; otherwise a dialog offers to unlock all regions for 700 points, or to buy
 * points when the balance is lower. The list dialog is then dismissed.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import common.customview.CustomAlertBuilderNew;

import java.util.ArrayList;

import live.alohanow.MainActivity;
import live.alohanow.R;

import app.chatutil.SessionPrefs;

import app.social.ui.FlagLanguageAdapter;

final class RegionPickListener implements DialogInterface.OnClickListener {

    final ArrayList regions;

    final Activity activity;

    final AlertDialog dialog;

    RegionPickListener(ArrayList arrayList, MainActivity mainActivity, AlertDialog alertDialog) {
        regions = arrayList;
        activity = mainActivity;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChatManager contactManager = ChatManager.instance;
        String channel = AccountSession.channel;
        ArrayList arrayList = regions;
        String str = (String) arrayList.get(i);
        if (i == 0) {
            SessionPrefs.setRegion(null);
        } else {
            Activity activity2 = activity;
            if (str.equals(activity2.getString(R.string.region_Global))) {
                SessionPrefs.setRegion("region_Global");
            } else if (i == 1 && FlagLanguageAdapter.flagNames.get(channel).equals(str)) {
                SessionPrefs.setRegion(channel);
            } else {
                String[] strArr = SessionPrefs.languages;
                long flags = AccountSession.userFlags;
                // remaining stays 0 when flags is 0 or has no bits from position 9 up, which leads
                // to the points dialog.
                long remaining = 0;
                // The bits above the ninth hold a time in seconds; compare it with the server clock
                if (!(flags == remaining || (flags >> 9) == 0)) {
                    // Example: flags >> 9 of 2,000,000 seconds against a server time of
                    // 1,999,999,000 ms gives remaining 1000, so the pick is stored without
                    // payment.
                    remaining = (flags >> 9) * 1000 - ChatManager.getServerTimeMillis();
                }
                if (remaining > 0) {
                    SessionPrefs.setRegion(Dialogs.resolveRegionKey(activity2, str));
                } else {
                    ChatManager.getInstance();
                    // 700 is both the threshold here and the cost shown in the message below.
                    boolean hasEnoughPoints = AccountSession.getPoints() >= 700;
                    CustomAlertBuilderNew topIcon = new CustomAlertBuilderNew(activity2, 1).setTopIcon(R.drawable.img_points_big)
                            .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                    AlertDialog show = topIcon.setTitle(R.string.reduce_points_title).setCancelable(false).setMessage(activity2.getString(R.string.unlock_all_regions_with_points, String.valueOf(700))).show();
                    topIcon.setOnActionListener(hasEnoughPoints ? R.string.ok : R.string.buy_points, new PointsUnlockClickListener(hasEnoughPoints, activity2, str, show));
                    // Only a user who can pay gets a Cancel button; the dialog is not cancelable,
                    // so otherwise the buy-points button, which dismisses it, is what closes it.
                    if (hasEnoughPoints) {
                        topIcon.setOnActionCancelListener(R.string.cancel, new DialogDismissListener(show, 0));
                    }
                }
            }
        }
        dialog.dismiss();
    }
}
