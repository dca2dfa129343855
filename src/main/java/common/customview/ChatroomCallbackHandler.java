package common.customview;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentResultListener;

import chat.adapter.MemberAdapter;

/**
 * The target is cast per method: a ChatroomManageDialog when onFragmentResult is called, and a
 * MemberListDialog.PagerAdapter when onItemAction is called.
 */
public final class ChatroomCallbackHandler implements MemberAdapter.OnItemActionListener, FragmentResultListener {

    public final Object target;

    public ChatroomCallbackHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // The string goes before the bundle, the reverse of this method's parameters.
        ChatroomManageDialog.onUpResult((ChatroomManageDialog) this.target, requestKey, bundle);
    }

    public final void onItemAction(View view, int id, String userId) {
        MemberListDialog.PagerAdapter.onMemberItemClick((MemberListDialog.PagerAdapter) this.target, view, id, userId);
    }
}
