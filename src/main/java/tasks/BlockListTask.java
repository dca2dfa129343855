package tasks;

import android.app.Activity;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AccountSession;

import org.json.JSONArray;

import java.util.ArrayList;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import callback.UpdateCallback;

/**
 * Loads one page of the ids the signed-in user has blocked, starting at offset (kind 0, the only
 * kind: BlockListActivity). The callback gets 0 with an ArrayList&lt;String&gt; of ids, 19235 without
 * a network, 103 without a session, or the server's error code.
 */
public final class BlockListTask implements Runnable {
    private final Activity activity;
    private final int offset;
    private final UpdateCallback callback;
    private final int kind;

    public BlockListTask(Activity activity, int offset, UpdateCallback callback, int kind) {
        this.activity = activity;
        this.offset = offset;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!AppUtils.isNetworkConnected(activity)) {
            callback.onUpdate(19235, null);
            return;
        }
        if (!AccountSession.isLoggedIn()) {
            callback.onUpdate(103, null);
            return;
        }
        try {
            final BlockListRequest request = new BlockListRequest(offset);
            final int code = request.getJSONResult();
            if (code != 0) {
                callback.onUpdate(code, null);
                return;
            }
            final ArrayList<String> ids = new ArrayList<>();
            final JSONArray d = request.response.optJSONArray("d");
            if (d != null) {
                for (int i = 0; i < d.length(); i++) {
                    ids.add(d.getString(i));
                }
            }
            callback.onUpdate(0, ids);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdate(159, null);
        }
    }

    /** Api call: the blocked ids ("d", a JSON array) of the signed-in user from offset on. */
    static final class BlockListRequest extends ApiRequest {
        BlockListRequest(int offset) {
            super(true, true);
            request.putString("gt", "block_list");
            request.putInt(offset, "of");
        }

        @Override
        protected String getRequestURL() {
            return ServerUrls.baseUrl + "sop";
        }
    }
}
