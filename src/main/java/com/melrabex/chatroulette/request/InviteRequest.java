/*
 * Sends a referral code to the invite endpoint as an "ed" value encrypted with the session key.
 * The plain string is s=<session id>&f=<invitee>& followed by the app parameters. sendInvite runs
 * the request, and only a result of 0 removes the stored "referer" preference, so the same
 * referrer stays available after a failed call.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.billing.AppUtils;

import app.chatutil.SessionPrefs;

import util.StringUtils;

public final class InviteRequest extends ApiRequest {

    @Override
    protected final String getRequestURL() {
        return "https://rs.service.example/aha/ainv";
    }

    private InviteRequest(Context context, String invitee) {
        super(false, true);

        final StringBuilder builder = StringUtils.newBuilder("s=");
        builder.append(RequestSession.sSessionId);
        builder.append("&");
        // Numeric invitee values are sent unchanged, while any other value is sent with the
        // "live.alohanow_" prefix.
        if (AppUtils.isNumeric(invitee)) {
            builder.append("f=").append(invitee).append("&");
        } else {
            builder.append("f=live.alohanow_").append(invitee).append("&");
        }
        AppUtils.appendAppParams(context, builder);

        // If no session key has been loaded yet this stores an empty string.
        request.putString("ed", EncryptedRequest.encryptParam(builder.toString()));
    }

    public static void sendInvite(Context context, String refer) {
        try {
            final int result = new InviteRequest(context, refer).getJSONResult();

            // The "referer" key of the "rxs" preferences is also read by LoginRequest, so clearing
            // it here stops later logins from sending &f=.
            if (result == 0) {
                String[] prefNames = SessionPrefs.languages;
                // remove referer
              context.getSharedPreferences("rxs", 0).edit().remove("referer").apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
