package com.melrabex.chatroulette.request;

import android.content.Context;

import app.billing.AppUtils;

import callback.UpdateCallback;

/** The server session: its id, a temporary id for calls, and the clock offset to the server. */
public final class RequestSession {

    /** No network. */
    public static final int NO_NETWORK = 19235;

    public static String sSessionId;
    public static String sTmpSessionId;
    /** Local clock minus server clock, in ms. */
    public static long sTSOffset;

    private static final String PREFS = "srmt";
    private static final String KEY_OFFSET = "tso";

    private RequestSession() {}

    public static void setSessionId(final String sessionId) {
        sSessionId = sessionId;
    }

    /** Sets the session and the clock offset; the offset is kept for later starts of the app. */
    public static void setSessionIdAndTimeStamp(final Context context, final String sessionId, final long offset) {
        sSessionId = sessionId;
        sTSOffset = offset;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_OFFSET, offset).apply();
    }

    public static long getTSOffset(final Context context) {
        if (sTSOffset == 0) {
            sTSOffset = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_OFFSET, 0);
        }
        return sTSOffset;
    }

    /**
     * True when a request can go out now; otherwise the callback (if any) hears 19235 without
     * network or 103 without a session.
     */
    public static boolean checkConnectivity(final Context context, final UpdateCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onUpdate(NO_NETWORK, null);
            }
            return false;
        }
        if (sSessionId == null) {
            if (callback != null) {
                callback.onUpdate(ApiRequest.ERROR_NO_SESSION, null);
            }
            return false;
        }
        return true;
    }
}
