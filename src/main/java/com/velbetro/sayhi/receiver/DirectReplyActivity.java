/*
 * Activity version of the notification direct reply. It reads the peer and the reply text from the
 * launching intent, sends the text through ChatManager and relies on DirectReplyCallback to finish
 * it when the send completes. Invalid input, or a first run without login, finishes it at once. It
 * sets no layout of its own.
 */
package com.velbetro.sayhi.receiver;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;

import app.chatutil.NotificationHelper;
import app.chatutil.SessionPrefs;
import app.effect.UserProfile;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

public class DirectReplyActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    private static final String KEY_TEXT_REPLY = "ktReply";

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        String userid;
        int gender;
        long date;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        String data1 = intent.getStringExtra("live.aha.dt");
        final CharSequence data2;
        if (intent.hasExtra("live.aha.dt2")) {
            data2 = intent.getStringExtra("live.aha.dt2");
        } else {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            data2 = results != null ? results.getCharSequence(KEY_TEXT_REPLY) : "";
        }
        // Finishes without sending when data1 is missing or has no underscore, or when the reply
        // is null or only whitespace, for example "   ".
        if (data1 == null || data1.indexOf("_") == -1 || data2 == null || data2.toString().trim().length() == 0) {
            finish();
        } else {
            // data1 must be userId_gender_date, for example "abc_1_5". With fewer parts or a
            // non-numeric gender or date, the indexing or parsing throws from onCreate.
            String[] data = data1.split("_");
            userid = data[0];
            gender = Integer.valueOf(data[1]);
            date = Long.valueOf(data[2]);
            final UserProfile message = new UserProfile(userid, "", gender);
            if (AccountSession.isLoggedIn()) {
                // send when it is logged in
                if (data2.length() != 0) {
                    String[] langs = SessionPrefs.languages;
                    // After a send is started the activity stays open until DirectReplyCallback
                    // finishes it on the UI thread.
                    ChatManager.getInstance().sendRequest(this, userid, data2.toString(), false, new DirectReplyCallback(DirectReplyActivity.this, message, userid));
                }
            } else {
                // Without login on the first run, the notification is cleared and the reply is
                // dropped.
                if (SessionPrefs.isFirstRun(this)) {
                    NotificationHelper.cancelNotification(DirectReplyActivity.this, userid);
                    finish();
                    return;
                }

                if (data2.length() != 0) {
                    ChatManager.getInstance().sendRequest(this, userid, data2.toString(), false, new DirectReplyCallback(this, message, userid));
                }
            }
        }

    }
}
