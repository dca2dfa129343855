/*
 * Caches a two-value key pair fetched with MembershipBenefitsRequest and hands it out through
 * getKeys. With no cache, getKeys checks connectivity and login, then runs fetchKeys on
 * AccountSession.executor. fetchKeys fills the cache and reports through the callback, and later
 * calls return the cached array directly.
 */
package chatroom.join;

import android.content.Context;

import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;

import app.api.MembershipBenefitsRequest;

import callback.UpdateCallback;

/**
 * Singleton class for global access
 **/
public final class KeyCache {

    /**
     * Holds d then k; null means not yet fetched, or cleared.
     */
    private long[] keys;

    public static KeyCache instance;

    public KeyCache() {
        keys = null;
    }

    /**
     * Updates only a pair that is already cached; a negative value in either argument clears the
     * cache, so the next getKeys fetches again.
     */
    public final void setKeys(long d, long k) {
        if (keys == null) {
            return;
        }
        if (d >= 0 && k >= 0) {
            keys[0] = d;
            keys[1] = k;
            return;
        }
        keys = null;
    }

    /**
     * returning null for Loading in progress or error.
     * if callback.onUpdate is not called, returning value means already cached,
     * and it may not be null ever.
     * <p>
     * onUpdate receives 0 for ok, other values for errors.
     */
    public final long[] getKeys(Context context, UpdateCallback callback) {
        if (keys != null) {
            return keys;
        }
        // Errors are reported through the callback before null is returned, and no fetch starts.
        if (!AppUtils.isNetworkConnected(context)) {
            callback.onUpdate(19235, null);
            return null;
        }
        if (!AccountSession.isLoggedIn()) {
            callback.onUpdate(103, null);
            return null;
        }
        AccountSession.executor.execute(new FetchKeysTask(this, callback));
        return null;
    }

    public static KeyCache getInstance() {
        if (instance == null) {

            instance = new KeyCache();
        }
        return instance;
    }

    public static void fetchKeys(KeyCache c, UpdateCallback callback) {
        try {
            final MembershipBenefitsRequest request = new MembershipBenefitsRequest();
            final int result = request.getJSONResult();
            if (result == 0) {
                c.keys = new long[]{request.response.getLong("d"), request.response.getLong("k")};
                callback.onUpdate(0, c.keys);
            } else {
                callback.onUpdate(result, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdate(-1, null);
        }
    }

}
