/*
 * Observes the result of an animation load. It always dismisses the LoadAnimDialog first, then
 * stops if the host activity is gone or is itself an AnimListActivity. Otherwise, with restart
 * set, it opens AnimListActivity for a result with request code 153, carrying the name and data
 * extras. Without restart, it returns the name as an OK result and finishes the host.
 */
package app.callbacks2;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.billing.ActivityNavigator;
import app.billing.AnimationLoader;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class AnimListResultObserver implements androidx.lifecycle.Observer {

    public final AnimListActivity.LoadAnimDialog owner;
    public final boolean restart;
    public final String name;
    public final String data;

    public AnimListResultObserver(
            AnimListActivity.LoadAnimDialog owner,
            boolean restart,
            String name,
            String data
    ) {
        this.owner = owner;
        this.restart = restart;
        this.name = name;
        this.data = data;
    }

    @Override
    public final void onChanged(Object obj) {

        AnimationLoader res = (AnimationLoader) obj;

        int NO_RESULT = AnimListActivity.LoadAnimDialog.MODE_NONE;

        // Dismissing before reading the activity means the dialog closes even when the early
        // returns below skip all navigation.
        owner.dismiss();

        FragmentActivity activity = owner.getActivity();

        if (activity == null) return;
        if (activity instanceof AnimListActivity) return;

        if (restart) {

            Intent intent = new Intent(activity, AnimListActivity.class);

            intent.putExtra("live.aha.dt", name);
            intent.putExtra("live.aha.dt2", data);

            activity.startActivityForResult(intent, 153);

            ActivityNavigator.applyBackTransition(activity);

        } else {

            Intent intent = new Intent();

            intent.putExtra("live.aha.dt", name);

            activity.setResult(android.app.Activity.RESULT_OK, intent);

            activity.finish();
        }
    }
}
