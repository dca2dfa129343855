/*
 * Background job with two modes chosen at construction, each casting the same four generic fields
 * to different types. Mode 0 downloads a remote file, writes it under ServerUrls.localDir and then
 * notifies an UpdateCallback with the file name. Any other mode looks up profiles for a set of
 * user ids, caches and stores each one, appends them to the passed-in list and reports through a
 * ListResultCallback. Objects of the wrong type for the mode throw ClassCastException on the
 * running thread.
 */
package app.chatutil;

import android.content.ContentResolver;
import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import app.effect.UserProfile;
import callback.ListResultCallback;
import callback.UpdateCallback;

import com.melrabex.chatroulette.request.BaseListRequest;
import com.melrabex.chatroulette.request.RemoteFileFetcher;
import com.melrabex.chatroulette.request.UserInfoRequest;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;

public final class FetchAndSaveTask implements Runnable {

    public final int mode;
    public final Serializable subject;
    public final Object source;
    public final Serializable extra;
    public final Object callback;

    public FetchAndSaveTask(Serializable subject, Object source, Serializable extra, Object callback, int mode) {
        this.mode = mode;
        this.subject = subject;
        this.source = source;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                runTask0(subject, source, extra, callback);
                break;
            default:
                runTask1(subject, source, extra, callback);
        }
    }

    private void runTask0(Serializable subject, Object source, Serializable extra, Object callback) {
        final String remoteFile = (String) subject;
        final String remoteUrl = (String) source;
        final String fileName = (String) extra;
        final UpdateCallback listener = (UpdateCallback) callback;
        final HashSet<String> remoteBlockedIds = AccountSession.blockedIds;

        // The file name stays in AccountSession.blockedIds while downloading. It is removed only
        // after a successful write, so an empty or failed fetch leaves it in the set.
        remoteBlockedIds.add(remoteFile);
        try {
            // The fetched address is source + "_" + extra; for example, source "img/a" with extra
            // "2" fetches "img/a_2". The local file is named after subject, not after that
            // address.
            byte[] b2 = RemoteFileFetcher.fetchImageBytes(remoteUrl + "_" + fileName);
            if (b2 != null && b2.length > 0) {
                // Save
                File file = new File(ServerUrls.localDir, remoteFile);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                OutputStream out = new BufferedOutputStream(fos);
                try {
                    out.write(b2);
                } finally {
                    // close in finally releases the stream even if write throws. That exception
                    // then reaches the outer catch, so the listener is not called.
                    out.close();
                }
                remoteBlockedIds.remove(remoteFile);
            } else {
                // A null or empty response returns without calling the listener.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            // The listener is reached only after a successful write, and any exception it throws
            // is discarded.
            listener.onUpdate(0, remoteFile);
        } catch (Exception ex) {
        }
    }

    private void runTask1(Serializable subject, Object source, Serializable extra, Object callback) {
        final HashSet<String> userIds = (HashSet<String>) subject;
        final Context appContext = (Context) source;
        final ArrayList<UserProfile> contacts = (ArrayList<UserProfile>) extra;
        final ListResultCallback listener2 = (ListResultCallback) callback;

        final int code3;
        final ArrayList<UserProfile> accounts;

        final BaseListRequest<UserProfile> req3 = new UserInfoRequest(userIds);
        code3 = req3.getJSONResult();

        // On code 0 each returned profile is put in AccountSession.userCache and saved through the
        // ContentResolver. It also gets a chat summary with -1 and the current time, and is
        // appended to contacts before the listener receives 0 and the list.
        if (code3 == 0) {
            accounts = req3.getItems();
            ContentResolver mCr = appContext.getContentResolver();
            for(final UserProfile ud : accounts) {
                AccountSession.userCache.put(ud.userId, ud);
                ChatHelper.saveUser(mCr, ud);
                ChatHelper.saveChatSummary(appContext, ud, -1, System.currentTimeMillis());
                contacts.add(ud);
            }
            //userCache saved
            try {
                listener2.onResult(0, contacts);
            } catch (Exception ex) {
            }
        } else {
            try {
                // On a non-zero code the listener gets that code and the contacts list as it was
                // passed in.
                listener2.onResult(code3, contacts);
            } catch (Exception ex) {
            }
        }
    }
}
