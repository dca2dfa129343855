/*
 * Runnable that passes a view model, an application context, a key and two MutableLiveData objects
 * to AnimListViewModel.loadAnim when run, so the load can be scheduled on any executor or thread.
 * The live-data objects are handed over unchanged and in constructor order, and both the loading
 * and any posting are left to loadAnim.
 */
package app.callbacks2;

import android.app.Application;
import android.content.Context;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class AnimListLoadTask implements Runnable {

    public final AnimListActivity.AnimListViewModel owner;
    public final Context context;
    public final String key;
    public final androidx.lifecycle.MutableLiveData liveA;
    public final androidx.lifecycle.MutableLiveData liveB;

    public AnimListLoadTask(
            AnimListActivity.AnimListViewModel owner,
            Application context,
            String key,
            androidx.lifecycle.MutableLiveData liveA,
            androidx.lifecycle.MutableLiveData liveB
    ) {
        this.owner = owner;
        this.context = context;
        this.key = key;
        this.liveA = liveA;
        this.liveB = liveB;
    }

    @Override
    public final void run() {

        androidx.lifecycle.MutableLiveData a2 = liveA;
        androidx.lifecycle.MutableLiveData output = liveB;

        AnimListActivity.AnimListViewModel.loadAnim(
                owner,
                context,
                key,
                a2,
                output
        );
    }
}
