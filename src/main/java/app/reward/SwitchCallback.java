/*
 * UpdateCallback that dispatches on a type fixed at construction; what its two Object fields hold
 * depends on that type. Type 0 passes the result to RewardHelper.handleLoadResult. Any other type
 * wraps another callback: on code 0 it forwards the stored string instead of the object it
 * received, and otherwise it forwards the code with null.
 */
package app.reward;

import android.app.Activity;

import callback.UpdateCallback;

public final class SwitchCallback implements UpdateCallback {

    public final Object first;
    public final Object second;
    public final int type;

    public SwitchCallback(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onUpdate(int code, Object obj) {
        switch (this.type) {
            case 0:
                RewardHelper.handleLoadResult((RewardHelper) this.first, (Activity) this.second, code, obj);
                return;
            default:
                UpdateCallback callback = (UpdateCallback) this.first;
                String payload = (String) this.second;
                if (code == 0) {
                    callback.onUpdate(0, payload);
                } else {
                    callback.onUpdate(code, null);
                }
        }
    }
}
