/*
 * Stateless UpdateCallback that passes each status int and payload straight to
 * MemberListDialog$1.onLoadComplete.
 */
package common.customview;

import callback.UpdateCallback;

public final class MemberUpdateCallback implements UpdateCallback {

    @Override
    public final void onUpdate(int i10, Object obj) {
        MemberListDialog$1.onLoadComplete(i10, obj);
    }
}
