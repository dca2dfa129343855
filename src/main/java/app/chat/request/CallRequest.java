/*
 * Builds an encrypted match request from gender, region, language and three flags, sends it and
 * hands the server's code and response to a callback. The constructor assembles one query string
 * (session id, then appendParams, then the app-wide parameters), encrypts it whole and stores it
 * in the request under "ed". load creates the request and runs it synchronously on the calling
 * thread.
 */
package app.chat.request;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.app.Activity;
import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;
import util.StringUtils;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;
import callback.UpdateCallback;

public final class CallRequest extends ApiRequest {

    /**
     * The gt argument is sent as g and country as a. appendParams ends with '&', so the app
     * parameters can follow it directly.
     */
    private CallRequest(final Context context, final int gt, final String country, final String language, final boolean df, final boolean video_only, final boolean country_only) {
        super(false, true);

        final StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&sn=1&");

        appendParams(sb, gt, country, language, df, video_only, country_only);

        AppUtils.appendAppParams(context, sb);

        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));

     }

    /**
     * level goes out as g and targetServer as a. Any exception is only printed, so if it is thrown
     * before the callback, cb is never called.
     */
    public static void load(final Activity context, final int level, final String targetServer, final boolean dfGender,final boolean videoOnly, final boolean countryOnly, final UpdateCallback cb) {
        try {
            CallRequest fr = new CallRequest(context, level, targetServer, SessionPrefs.getMatchLanguage(context), dfGender, videoOnly, countryOnly);
            final int code = fr.getJSONResult();
            cb.onUpdate(code, fr.response);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags are packed into k as bits: df sets 1 and video_only sets 2. So df with video_only
     * gives k=3, and neither gives k=0. gt is inverted: country_only true sends gt=0, false sends
     * gt=1. A null language or country is appended as the text "null".
     */
    public static void appendParams(StringBuilder sb, int gender, String country, String language, boolean df, boolean video_only, boolean country_only) {
        int t = 0;
        if(df) {
            t |= 1;
        }
        sb.append("g").append("=").append(gender);
        sb.append("&");
        sb.append("gt").append("=").append(country_only?0:1);
        sb.append("&");
        sb.append("lan").append("=");
        sb.append(language).append("&").append("a").append("=");
        sb.append(country).append("&");
        if(video_only) {
            t |= 2;
        }
        sb.append("k").append("=").append(t).append("&");
    }

    @Override
    protected final String getRequestURL() {
        final String base = ServerUrls.tempDir;
        return "https://cdn.example/app/aha/call";
    }
}
