/*
 * Queries one user id, sent as d with the app parameters encrypted into "ed", and turns a code-0
 * reply into a ProfileInfo. For logged-in users, load first records public status through
 * updateHaveMe. It then caches and saves the user and calls back. updateHaveMe keeps the in-memory
 * AvatarCache.blockedIds set and its stored JSON copy matched.
 */
package app.chat.request;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.content.Context;
import android.content.SharedPreferences;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.effect.AvatarCache;
import app.effect.ProfileInfo;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;
import callback.UpdateCallback;

import org.json.JSONArray;

/**
 * Fetches one user's profile, stores the user in AccountSession.userCache and through
 * ChatHelper.saveUser, and keeps the persisted "haveME" id set in step.
 */
public final class UserProfileRequest extends ApiRequest {

    @Override
    protected final String getRequestURL() {
        return ServerUrls.baseUrl + "aha.live/gp";
    }

    private UserProfileRequest(Context context, final String userIdToQuery) {
       super(true,true);

        final StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(userIdToQuery).append("&");
        AppUtils.appendAppParams(context, sb);

        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    public static void load(final Context context, final UpdateCallback cb, final String userIdToQuery) {
        try {
            final UserProfileRequest ur = new UserProfileRequest(context, userIdToQuery);
            final int code = ur.getJSONResult();
            ProfileInfo pi = null;
            if(code==0) {
                try {
                    pi = ProfileInfo.fromJson(ur.response);
                } catch (Exception ee){
                    ee.printStackTrace();
                }
                // A parse failure leaves pi null. That reaches cb as code 195, and no user is
                // cached or saved.
                if(pi == null) {
                    cb.onUpdate(195, null);
                    return;
                }

                if(AccountSession.isLoggedIn()) {
                    // The set is keyed by the queried id, while the cache below uses the id taken
                    // from the reply.
                    updateHaveMe(context, pi.isPublic(), userIdToQuery);
                }
                final String pid = pi.getUser().userId;
                AccountSession.userCache.put(pid, pi.getUser());
                ChatHelper.saveUser(context.getContentResolver(), pi.getUser());
                // Reached only after the cache and content resolver writes return. An exception
                // there is printed and cb is not called.
                cb.onUpdate(code, pi);
            } else {
                cb.onUpdate(code, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * yes adds userId, otherwise it is removed. Storage is rewritten only when the set actually
     * changed. The full set is written as a JSON array under "haveME" in the "rxs" preferences, so
     * a set of u1 and u2 gives ["u1","u2"] in the set's iteration order. apply commits the write
     * in the background.
     */
    public static void updateHaveMe(final Context context, final boolean yes, final String userId) {
        if (yes) {
            if (AvatarCache.blockedIds.add(userId)) {
                SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                JSONArray ja = new JSONArray();

                for (String str : AvatarCache.blockedIds) {
                    ja.put(str);
                }
                sp.edit().putString("haveME", ja.toString()).apply();
            }
        } else {
            if (AvatarCache.blockedIds.remove(userId)) {
                SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                JSONArray ja = new JSONArray();
                for (String str : AvatarCache.blockedIds) {
                    ja.put(str);
                }
                sp.edit().putString("haveME", ja.toString()).apply();
            }
        }
    }

    public static void loadAsync(final Context context, final UpdateCallback cb, final String userIdToQuery) {
        if(!RequestSession.checkConnectivity(context, cb)) return;
        // Without connectivity nothing is queued. Otherwise a ProfileRequestRunnable runs on the
        // shared executor.
        AccountSession.executor.execute(new ProfileRequestRunnable(context, userIdToQuery, cb, 1));
    }

}
