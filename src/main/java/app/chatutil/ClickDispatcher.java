package app.chatutil;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.billing.PermissionManager;
import app.view.ViewHelper;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.points.VipDialog;
import com.velbetro.sayhi.profile.ImageViewActivity2;

/**
 * Each case casts tag and item to fixed types. Passing other types for an id throws
 * ClassCastException on click.
 */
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
                // The request is sent before the dialog is dismissed.
                ChatHelper.sendRequest(activity, activity.chatUser, false);
                dialog.dismiss();
                break;
            }
            case 1: {
                VipDialog.dialog((VipDialog) tag, (View) item);
                break;
            }
            case 2: {
                ImageViewActivity2.openImage((Activity) tag, (PermissionManager) item);
                break;
            }
            // Any id other than 0 to 2 ends here. The view is hidden before onHidden(true) runs,
            // so the callback sees it already gone.
            default: {
                View target = (View) tag;
                ViewHelper.Callback callback = (ViewHelper.Callback) item;
                target.setVisibility(View.GONE);
                callback.onHidden(true);
            }
            break;
        }
    }
}
