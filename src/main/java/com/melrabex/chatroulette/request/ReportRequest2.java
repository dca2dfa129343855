/*
 * Builds the whole report URL inside getRequestURL, so the parameters are gathered when the URL is
 * requested. The plain string is s, t, d, an optional wd, gt, lan and the app parameters. The
 * chosen session id and the encryption both depend on whether the user is logged in. Any exception
 * makes the URL null.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Context;

import app.billing.AppUtils;

import app.chatutil.ServerUrls;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import java.net.URLEncoder;

public final class ReportRequest2 extends ApiRequest {

    private Context context;
    private String type;

    private String keyword;

    public ReportRequest2(Activity context, String targetDevId, String typedWord) {
        super(false, false);
        // The field "type" holds the reported user's id, which is sent as "t" and used to look up
        // that user's device id.
        type = targetDevId;
        keyword = typedWord;
        this.context = context;
    }

    @Override
    protected final String getRequestURL() {

        final Context context = this.context;
        final String uid = this.type;

        try {

            final String dir = ServerUrls.tempDir;

            final StringBuilder builder = new StringBuilder("https://cdn.service.example/api/aha/report");

            final StringBuilder builder2 = new StringBuilder();
            final boolean isLoggedIn = AccountSession.isLoggedIn();
            final int gt;
            builder2.append("s");
            builder2.append("=");
            // A logged-in user reports with the real session id, while a guest uses the temporary
            // one.
            builder2.append(isLoggedIn ? RequestSession.sSessionId : RequestSession.sTmpSessionId);
            builder2.append("&");
            builder2.append("t");
            builder2.append("=");
            builder2.append(uid);
            builder2.append("&");
            final String devId;
            // When the looked-up user has no device id, "d=" is still sent but left empty.
            if ((devId = ChatManager.findUser(context, uid).deviceId) != null && devId.length() > 0) {
                builder2.append("d");
                builder2.append("=");
                builder2.append(devId);
                builder2.append("&");
            } else {
                builder2.append("d");
                builder2.append("=&");
            }


            final String keyword = this.keyword;


            if (keyword != null && keyword.length() != 0) {
                builder2.append("wd");
                builder2.append("=");
                builder2.append(URLEncoder.encode(keyword, "UTF-8"));
                builder2.append("&");

                // gt records whether a typed word came with the report: 2 when a non-empty keyword
                // was given, and 1 otherwise.
                gt = 2;
            } else {
                gt = 1;
            }

            builder2.append("gt");
            builder2.append("=");
            builder2.append(gt);
            builder2.append("&");
            builder2.append("lan");
            builder2.append("=");
            final String lan = AppUtils.getLanguageCode();
            builder2.append(lan);
            builder2.append("&");

            AppUtils.appendAppParams(context, builder2);

            // The session key exists only after login, so guests fall back to encryptPayload and
            // add A=1 to mark that form.
            if (isLoggedIn) {
                builder.append("?ed=").append(EncryptedRequest.encryptParam(builder2.toString()));
            } else {
                final String encodedPayload = EncryptedRequest.encryptPayload(builder2.toString());
                builder.append("?ed=").append(encodedPayload).append("&A=1");
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
