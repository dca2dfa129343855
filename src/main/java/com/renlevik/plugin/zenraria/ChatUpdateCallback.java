/*
 * Moves an update code onto the UI thread by posting a DeferredAction that carries the owner, the
 * code and the activity. The object argument is ignored, and the update is dropped when the
 * fragment has no activity.
 */
package com.renlevik.plugin.zenraria;

import androidx.fragment.app.FragmentActivity;

import callback.UpdateCallback;

public final class ChatUpdateCallback
    implements UpdateCallback
{
    public final ZenraRiaFragment.FragmentHolder owner;

    public ChatUpdateCallback(ZenraRiaFragment.FragmentHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onUpdate(final int NO_OP_FLAG, Object object) {
        final FragmentActivity activity = owner.fragment.getActivity();
        if(activity != null) {
            activity.runOnUiThread(new DeferredAction(owner, NO_OP_FLAG, activity));
        }
    }
}
