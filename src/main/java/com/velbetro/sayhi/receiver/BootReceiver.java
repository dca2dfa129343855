/*
 * Broadcast receiver with three paths chosen by the intent action. After boot it reports state and
 * reschedules the alarm. After the app package is replaced it reports state and requests a fresh
 * messaging token. For the notification-reply action it parses the target user from an extra and
 * sends the reply text through ChatManager, and SendResultCallback updates the notification
 * afterwards. Any exception is caught and printed, so a malformed intent ends the broadcast with
 * no other effect.
 */
package com.velbetro.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import app.chatutil.NotificationHelper;
import app.chatutil.SessionPrefs;
import app.effect.UserProfile;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import chatroom.join.TaskCompleteListener;

import common.utils.Alarm;

import live.alohanow.Tracking;

public class BootReceiver extends BroadcastReceiver {
    public static final int defaultValue = 0;

    public BootReceiver() {
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // The boot and package-replaced branches return after their work, so at most one path
            // runs per broadcast.
            if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                Tracking.reportState(context, AccountSession.getInstance(context));
                new Alarm();
                Alarm.schedule(context);
                return;
            }
            if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                Tracking.reportState(context, AccountSession.getInstance(context));
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                // The token arrives asynchronously and is handled by TaskCompleteListener.
                messaging.getToken().addOnCompleteListener(new TaskCompleteListener(context, 1));
                return;
            }
            if (TextUtils.equals(action, "live.aha.nmsg")) {
                String data1= intent.getStringExtra("live.aha.dt");
                CharSequence data2;
                // The reply text comes from the dt2 extra when it is present, otherwise from the
                // RemoteInput result under ktReply. When there are no RemoteInput results the text
                // is empty, which fails the check below, so nothing is sent.
                if (intent.hasExtra("live.aha.dt2")) {
                    data2 = intent.getStringExtra("live.aha.dt2");
                } else {
                    Bundle results = RemoteInput.getResultsFromIntent(intent);
                    data2 = results != null ? results.getCharSequence("ktReply") : "";
                }
                // 收到通知，然后直接回复，后台发送消息
                if (data1 != null && data1.contains("_") && !TextUtils.isEmpty(data2) && data2.toString().trim().length() != 0) {
                    // data1 is read as userId_gender_date; for example, "abc_1_5" gives user abc
                    // and gender 1. Fewer than three parts or a non-numeric field throws, and the
                    // outer catch handles it.
                    String[] data = data1.split("_");
                    String userid = data[0];
                    int gender = Integer.valueOf(data[1]);
                    long date = Long.valueOf(data[2]);// the date for the notification ,not used now
                    // The profile has an empty name. SendResultCallback uses it for status
                    // notifications and to find the messages to mark received.
                    final UserProfile message = new UserProfile(userid, "", gender);
                    if (AccountSession.isLoggedIn()) {
                        // send when it is logged in
                        if (data2.length() != 0) {
                            String[] langs = SessionPrefs.languages;
                            ChatManager.getInstance().sendRequest(context, userid, data2.toString(), false, new SendResultCallback(context, userid, message));
                        }
                    } else {
                        // When the user is not logged in and this is the first run, the reply is
                        // dropped and only the notification is cleared. Otherwise the send is
                        // attempted just as in the logged-in path.
                        if (SessionPrefs.isFirstRun(context)) {
                            NotificationHelper.cancelNotification(context,userid);
                            return;
                        }
                        if (data2.length() != 0) {
                            ChatManager.getInstance().sendRequest(context, userid, data2.toString(), false, new SendResultCallback(context, userid, message));
                        }
                    }

                    Tracking.reportState(context, AccountSession.getInstance(context));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
