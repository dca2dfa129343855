package common.customview;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentResultListener;

import chat.adapter.MemberAdapter;

/**
 * The target is cast per method: a ChatroomManageDialog when a is called, and a
 * MemberListDialog.PagerAdapter when onItemAction is called.
 */
public final class ChatroomCallbackHandler implements MemberAdapter.OnItemActionListener, FragmentResultListener {

    public final Object target;

    public ChatroomCallbackHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        // The string goes before the bundle, the reverse of this method's parameters.
        ChatroomManageDialog.onUpResult((ChatroomManageDialog) this.target, str, bundle);
    }

    public final void onItemAction(View view, int i, String str) {
        MemberListDialog.PagerAdapter.onMemberItemClick((MemberListDialog.PagerAdapter) this.target, view, i, str);
    }
}
