package app.settings;

import android.content.Intent;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.gms.tasks.Task;
import com.velbetro.sayhi.ScreenPasswordActivity;
import com.velbetro.sayhi.SettingsAccountNewActivity;
import com.velbetro.sayhi.SettingsNewActivity;

import java.io.Serializable;

import app.analytics.AnalyticsStarter;
import app.chatutil.NotificationHelper;
import app.events.EventHandler;
import app.events.EventRecord;
import app.inject.DeferredValue;
import app.inject.ValueSupplier;
import app.tasks.DelayedSwipeRefresh;
import app.tasks.TaskContinuation;

/**
 * One listener serves several callbacks. Each method casts owner to the type that callback needs,
 * so owner must match the callback in use.
 */
public final class SettingsListener implements EventHandler, DeferredValue.ReadyHandler, TaskContinuation,
        Preference.d_2, Preference.c_2 {
    public final Object owner;
    public SettingsListener(Object owner) {
        this.owner = owner;
    }
    @Override
    public void handleEvent(EventRecord configSnapshot) {
        // owner must be an EventDispatcher.
        EventDispatcher.forward((EventDispatcher) owner, configSnapshot);
    }
    @Override
    public void onReady(ValueSupplier deferred) {
        ((AnalyticsStarter) deferred.get()).start();
    }
    @Override
    public void d(Serializable serializable) {
        // owner must be SettingsFragment. The new preference value arrives as a Boolean.
        Fragment fragment = (SettingsNewActivity.SettingsFragment) owner;
        Boolean enabled = (Boolean) serializable;
        NotificationHelper.setVibrationEnabled(enabled);
        if (enabled) {
            ((Vibrator) fragment.getContext().getSystemService("vibrator")).vibrate(new long[]{200L, 150L, 100L, 300L}, -1);
        }
    }
    @Override
    public void e(Preference preference) {
        // owner must be AccountSettingsFragment.
        Fragment fragment = (SettingsAccountNewActivity.AccountSettingsFragment) owner;
        Intent intent = new Intent(fragment.getActivity(), ScreenPasswordActivity.class);
        intent.putExtra("live.aha.dt7", "pre_screen_password");
        fragment.startActivity(intent);
    }
    @Override
    public Object then(Task task) {
        // The result or the error goes to the DelayedSwipeRefresh owner. If neither branch
        // matches, nothing is delivered. Always returns null.
        DelayedSwipeRefresh source = (DelayedSwipeRefresh) owner;
        if (task.p()) {
            source.deliverResult(task.l());
        } else if (task.k() != null) {
            source.deliverError(task.k());
        }
        return null;
    }
}
