/*
 * Account settings screen. The activity loads the pending account-deletion flag from shared
 * preferences into an activity-scoped view model and hosts a preference fragment that observes it.
 * The fragment wires the delete-account, clear-data and screen-password preferences to their
 * listeners. The activity builds the deletion and clear-data confirmation dialogs by id. Callbacks
 * such as AccountDeleteCallback save a new flag through the same view model, which writes it to
 * preferences and updates the observer.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.billing.ActivityNavigator;

import app.settings.SettingsListener;

import app.theme.ThemeHelper;

import app.chatutil.DeleteReasonsClickListener;
import app.chatutil.SessionPrefs;
import app.chatutil.WaitDialogListener;

import live.alohanow.R;

@SuppressLint("NewApi")
public class SettingsAccountNewActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_CODE = 0;
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflateThemedView(this, R.layout.layout_settings_new, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(toolbar.getContext().getText(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // ViewModelProvider(this) yields the same instance the fragment gets from its activity, so
        // loading here fills the value the fragment observes.
        AccountViewModel deleteAccountState = new ViewModelProvider(this).get(AccountViewModel.class);
        deleteAccountState.loadDeleteAccountState(this);
        var fm = this.getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only on first creation and two are never stacked.
        if (fm.findFragmentById(R.id.content) == null) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, new AccountSettingsFragment());
            ft.commit();
        }
    }

    /** Robolectric's showDialog asks this one-argument form (as ProfileOthersNewActivity does). */
    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    @SuppressLint("NewApi")
    protected final Dialog onCreateDialog(int id, Bundle args) {
        // Ids 33 and 1932 build the deletion and clear-data confirmations; any other id yields
        // null.
        return switch (id) {
            case 33 ->  // delete account
                    new AlertDialog.Builder(this).setTitle(R.string.delete_account)
                            .setMessage(R.string.delete_account_warning)
                            .setPositiveButton(R.string.yes, new DeleteReasonsClickListener(this))
                            .setNegativeButton(R.string.no, new NoOpClickListener())
                            .create();
            case 1932 ->   // clear all data
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.title_clear_all_data)
                            .setPositiveButton(R.string.yes, new WaitDialogListener(this))
                            .setNegativeButton(R.string.no, new NoOpClickListener())
                            .create();
            default -> null;
        };
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen through the navigation helper instead of
            // normal up navigation.
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class AccountSettingsFragment extends PreferenceFragmentCompat {
        public static final int DEFAULT_CODE = 0;
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences_account, rootKey);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final Preference prefDelAcct = findPreference("pre_delete_account");

            FragmentActivity activity = getActivity();
            // Scoped to the activity, not the fragment, so this is the instance the activity
            // already loaded.
            AccountViewModel accountViewModel = new ViewModelProvider(activity).get(AccountViewModel.class);

            // Observed with the view lifecycle, so updates stop when the fragment's view is
            // destroyed and resume with the current value when it is recreated.
            accountViewModel.getDeleteAccountState().observe(getViewLifecycleOwner(), new PreferenceSummaryObserver(this, prefDelAcct, 0));
            prefDelAcct.setOnPreferenceClickListener(new RingtonePickerHandler(this, accountViewModel));
           findPreference("pre_clear_all_data")
                   .setOnPreferenceClickListener(new ClearDataClickListener(this));
           findPreference("pre_screen_password")
                   .setOnPreferenceClickListener(new SettingsListener(this));
        }
    }

    /**
     * Holds the account-deletion flag stored under the boolean key "aCcDel" of preferences file
     * "rxs", with false when the key is absent.
     */
    public static final class AccountViewModel extends ViewModel {
        private MutableLiveData<Boolean> deleteAccountState = new MutableLiveData<>();

        public final MutableLiveData<Boolean> getDeleteAccountState() {
            return deleteAccountState;
        }

        public final void loadDeleteAccountState(Activity activity) {
            String[] languages = SessionPrefs.languages;
            // setValue must run on the main thread, as it does when called from onCreate.
            this.deleteAccountState.setValue(activity.getSharedPreferences("rxs", 0)
                    .getBoolean("aCcDel", false));
        }

        public final void saveDeleteAccountState(androidx.fragment.app.FragmentActivity activity, boolean newState) {
            String[] languages = SessionPrefs.languages;
            // apply writes asynchronously. postValue may be called off the main thread, as from
            // AccountDeleteCallback, and delivers the value on the main thread later.
            activity.getSharedPreferences("rxs", 0).edit().putBoolean("aCcDel", newState).apply();
            this.deleteAccountState.postValue(newState);
        }
    }

}
