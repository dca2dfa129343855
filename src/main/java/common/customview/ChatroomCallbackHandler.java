package common.customview;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.f0;

import adapter.MemberAdapter;

/**
 * The target is cast per method: a ChatroomManageDialog when a is called, and a
 * MemberListDialog.PagerAdapter when onItemAction is called.
 */
public final class ChatroomCallbackHandler implements MemberAdapter.OnItemActionListener, f0 {

    public final Object target;

    public ChatroomCallbackHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public final void a(Bundle bundle, String str) {
        // The string goes before the bundle, the reverse of this method's parameters.
        ChatroomManageDialog.onUpResult((ChatroomManageDialog) this.target, str, bundle);
    }

    public final void onItemAction(View view, int i, String str) {
        MemberListDialog.PagerAdapter.onMemberItemClick((MemberListDialog.PagerAdapter) this.target, view, i, str);
    }
}
