package app.chatutil;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;

import androidx.activity.result.ActivityResultCallback;

import com.velbetro.sayhi.SettingsNewActivity;

import common.customview.CustomAlertBuilder;

import live.alohanow.R;

/**
 * The target type depends on the entry point. onActivityResult casts it to MutableLiveData,
 * and onPreferenceClick casts it to SettingsFragment, so one instance serves only one role.
 */
public final class ClearHistoryListener implements Preference.OnPreferenceClickListener, ActivityResultCallback {

    public final Object target;

    public ClearHistoryListener(Object callback) {
        target = callback;
    }

    @Override
    public final void onActivityResult(Object obj) {

        MutableLiveData liveData = (MutableLiveData) target;
        ActivityResult activityResult = (ActivityResult) obj;
        int i = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;
        // Posts a new Object on every result, whatever its code.
        liveData.postValue(new Object());
    }

    @Override
    public final boolean onPreferenceClick(Preference prefs) {

        final Fragment settings = (SettingsNewActivity.SettingsFragment) target;

        int i = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;
        final FragmentActivity activity = settings.getActivity();

        // Asks for confirmation. Yes goes to ChoiceClickListener mode 1 with the activity; no goes
        // to SettingsClickListener.
        new CustomAlertBuilder(activity, 1)
                .setTitle(R.string.title_select_action)
                .setMessage(R.string.title_clear_history)
                .setPositiveButton(
                        R.string.yes,
                        new ChoiceClickListener(1, activity))
                .setNegativeButton(
                        R.string.no,
                        new SettingsClickListener())
                .show();
        return true;
    }
}
