/*
 * Carries the arguments for update to the executor thread and calls UpdateProfileRequest.update
 * there.
 */
package app.chat.request;

import android.content.Context;

import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

public final class UpdateProfileRunnable implements Runnable {

    public final Context    srcCtx;
    /**
     * The field names, passed to update as fields.
     */
    public final List      names;
    /**
     * The values, passed to update as vals.
     */
    public final List fields;

    public final UpdateCallback cb;

    public UpdateProfileRunnable(final Context context, final ArrayList<String> names, final ArrayList<String> fields, UpdateCallback cb) {
        srcCtx = context;
        this.names = names;
        this.fields = fields;
        this.cb = cb;
    }
    @Override
    public void run() {
        UpdateProfileRequest.update(srcCtx, names, fields, cb);
    }
}
