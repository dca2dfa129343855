/*
 * Supplies ApiRequest with the URL for the gpt_tmp_list endpoint. The URL is built from the
 * config's language, the gender code, the account channel, the app version code and the server
 * time. Sending and response handling are left to ApiRequest.
 */
package com.renlevik.plugin.zenraria;

import android.content.Context;
import android.text.TextUtils;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;

final class TmpListRequest extends ApiRequest {
    /**
     * Only its language is read, and only when the URL is built.
     */
    final ZenraRiaHelper.ZenraRiaConfig params;
    final Context context;

    TmpListRequest(ZenraRiaHelper.ZenraRiaConfig params, Context context) {
        super(false, true);
        this.params = params;
        this.context = context;
    }

    /**
     * Rebuilt on each call, so the current channel, version code and server time are read at that
     * moment rather than at construction.
     */
    @Override
    protected final String getRequestURL() {
        final String lan = this.params.language;
        // Country falls back to "US" when AccountSession.channel is null or empty. The language is
        // appended exactly as stored in the config.
        return "https://cdn.example/g/gpt_tmp_list?lan=" + lan +
                "&g=" + ZenraRiaHelper.genderCode() +
                "&c=" + (TextUtils.isEmpty(AccountSession.channel) ? "US" : AccountSession.channel) +
                "&vn=" + AppUtils.getVersionCode(this.context) +
                "&type=" + 0 +
                "&vts=" + ChatManager.getServerTimeMillis() + "&f=l";
    }
}
