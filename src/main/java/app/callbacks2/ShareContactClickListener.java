/*
 * On click, asks ChatManager to request the contact's profile by user ID with a true flag and an
 * ActivityUpdateCallback for the activity, then dismisses the dialog.
 */
package app.callbacks2;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.effect.UserProfile;
import com.velbetro.sayhi.ChatManager;

public final class ShareContactClickListener implements View.OnClickListener {

    public final UserProfile contact;
    public final Activity activity;
    public final AlertDialog dialog;

    public ShareContactClickListener(Activity activity, UserProfile contact, AlertDialog alertDialog) {
        this.activity = activity;
        this.contact = contact;
        this.dialog = alertDialog;
    }
    @Override
    public void onClick(View v) {
        ChatManager.getInstance().requestProfile(this.activity, this.contact.userId
                , true,
                new ActivityUpdateCallback(this.activity));
        // The dialog is dismissed right after the request call returns.
        this.dialog.dismiss();
    }
}
