/*
 * Reports a contact-request result in the owning ChatAdapter's activity and updates the chat
 * screen's hotlist menu.
 */
package app.social.ui;

import android.app.Activity;

import com.velbetro.sayhi.ChatActivity;

import app.billing.AppUtils;

import live.alohanow.R;

public final class ContactAcceptRunnable implements Runnable {
    public final ChatAdapter owner;
    public final int result;

    public ContactAcceptRunnable(ChatAdapter adapter, int response) {
        this.owner = adapter;
        this.result = response;
    }

    @Override
    public void run() {
        Activity act = owner.activity;
        final int code = result;
        try {
            // Only result 0 shows the accepted toast; a ChatActivity host gets its hotlist menu
            // updated for any result, and other hosts get nothing more.
            if (code == 0) {
                AppUtils.showShortToast(R.string.add_contact_request_accepted, act);
            }
            if (act instanceof ChatActivity) {
                ((ChatActivity) act).updateHotlistMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
