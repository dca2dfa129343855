package app.db;

import android.app.Activity;

import app.chat.request.SendDataRequest;
import app.effect.EffectItem;
import callback.UpdateCallback;

/**
 * Runs one of several jobs, chosen by kind. 1: looks a user up by username (first: the Activity,
 * second: the name, third: the UpdateCallback that gets the code and the user's JSON). 2: plays the sub-effect (variant) of an effect item
 * over the activity (first: the EffectItem, second: the Activity, third: the variant key).
 */
public final class ViewUpdateRunnable2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ViewUpdateRunnable2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                SendDataRequest.load((Activity) first, (UpdateCallback) third, (String) second);
                return;
            case 2:
                EffectItem.runPlugin((EffectItem) first, (Activity) second, (String) third);
                return;
        }
    }
}
