/*
 * Routes a view click to one of three actions: sending a chat request from a ChatActivity and
 * closing its dialog, loading VIP data into a dialog view, or opening an image through a
 * permission manager. Because tag and item are untyped, each case casts them, so every caller must
 * pair an id with the matching object types or the click throws ClassCastException.
 */
package app.chatutil;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.billing.PermissionManager;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.points.VipDialog;
import com.velbetro.sayhi.profile.ImageViewActivity2;

public final class ClickDispatcher implements View.OnClickListener {
    public final int id;
    public final Object tag;
    public final Object item;

    public ClickDispatcher(int id, Object tag, Object item) {
        this.id = id;
        this.tag = tag;
        this.item = item;
    }

    // id selects which click action runs; tag and item are its arguments
    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0: {
                ChatActivity activity = (ChatActivity) tag;
                AppCompatDialog dialog = (AlertDialog) item;
                // The request goes out first and the dialog is closed only afterwards, so if
                // sending throws the dialog stays open.
                ChatHelper.sendRequest(activity, activity.chatUser, false);
                dialog.dismiss();
                break;
            }
            case 1: {
                VipDialog.loadVipData((VipDialog) tag, (View) item);
                break;
            }
            case 2: {
                ImageViewActivity2.openImage((Activity) tag, (PermissionManager) item);
                break;
            }
            // No caller builds this class with an id other than 0 to 2.
            default:
                break;
        }
    }
}
