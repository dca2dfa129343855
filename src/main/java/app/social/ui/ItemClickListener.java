package app.social.ui;

import android.app.Activity;
import android.view.View;

import app.billing.ActivityNavigator;

import common.customview.MyViewHolder;
import common.customview.RelaxAnimView;

/**
 * One click listener for several screens; kind decides how first and second are cast.
 * 0: a chat row (ChatAdapter, MyViewHolder) is tapped. 2: the VIP dialog's back button shows the
 * list pane (first) again and hides the detail pane (second). 3: a tap on the logo animation
 * (RelaxAnimView, Activity) switches to the next animator.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ItemClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ChatAdapter.onItemClick((ChatAdapter) first, (MyViewHolder) second);
                break;
            case 2:
                ((View) first).setVisibility(View.VISIBLE);
                ((View) second).setVisibility(View.GONE);
                break;
            default:
                ActivityNavigator.setRandomAnimator((RelaxAnimView) first, (Activity) second);
                break;
        }
    }
}
