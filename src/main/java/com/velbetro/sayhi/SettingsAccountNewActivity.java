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
import androidx.lifecycle.r0_2;
import androidx.lifecycle.t0_2;
import androidx.preference.Preference;

import app.billing.ActivityNavigator;

import app.settings.SettingsListener;

import app.theme.ThemeHelper;

import app.chatutil.DeleteReasonsClickListener;
import chatutil.NoOpClickListener;
import app.chatutil.SessionPrefs;
import app.chatutil.WaitDialogListener;

import live.alohanow.R;

/**
 * Account settings screen that hosts AccountSettingsFragment and builds the delete-account and
 * clear-data dialogs.
 */
@SuppressLint("NewApi")
public class SettingsAccountNewActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_CODE = 0;
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflateThemedView(this, R.layout.layout_settings_new, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.W(toolbar.getContext().getText(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Both this activity and the fragment ask for AccountViewModel with the activity as owner.
        // The stored state is loaded here, before the fragment observes it.
        AccountViewModel deleteAccountState = new t0_2(this).a(AccountViewModel.class);
        deleteAccountState.loadDeleteAccountState(this);
        var fm = this.getSupportFragmentManager();
        if (fm.Y(R.id.content) == null) {
            androidx.fragment.app.i0_2 ft = fm.n();
            ft.c(new AccountSettingsFragment(), R.id.content);
            ft.g();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected final Dialog onCreateDialog(int id, Bundle args) {
        // Ids here must match the ids passed to showDialog; an unknown id gives null, so no dialog
        // is built.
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
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class AccountSettingsFragment extends androidx.preference.g_2 {
        public static final int DEFAULT_CODE = 0;
        @Override
        public final void f(String rootKey) {
            g(R.xml.preferences_account, rootKey);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Preference keys must match those declared in preferences_account.
            final Preference prefDelAcct = a("pre_delete_account");

            FragmentActivity activity = getActivity();
            AccountViewModel accountViewModel = new t0_2(activity).a(AccountViewModel.class);

            accountViewModel.getDeleteAccountState().i(getViewLifecycleOwner(), new PreferenceSummaryObserver(this, prefDelAcct, 0));
            prefDelAcct.d0(new RingtonePickerHandler(this, accountViewModel));
           a("pre_clear_all_data")
                   .d0(new androidx.core.view.x0_2(this));
           a("pre_screen_password")
                   .d0(new SettingsListener(this));
        }
    }

    /**
     * Whether an account deletion request is pending, stored in "rxs" under "aCcDel". It reads
     * false when nothing was ever saved.
     */
    public static final class AccountViewModel extends r0_2 {
        private androidx.lifecycle.v_2<Boolean> deleteAccountState = new androidx.lifecycle.v_2<>();

        public final androidx.lifecycle.v_2<Boolean> getDeleteAccountState() {
            return deleteAccountState;
        }

        public final void loadDeleteAccountState(Activity activity) {
            String[] languages = SessionPrefs.languages;
            this.deleteAccountState.m(activity.getSharedPreferences("rxs", 0)
                    .getBoolean("aCcDel", false));
        }

        /**
         * The value is written to preferences and then published, so a later load and current
         * observers see the same state.
         */
        public final void saveDeleteAccountState(androidx.fragment.app.FragmentActivity activity, boolean newState) {
            String[] languages = SessionPrefs.languages;
            activity.getSharedPreferences("rxs", 0).edit().putBoolean("aCcDel", newState).apply();
            this.deleteAccountState.m(newState);
        }
    }

}
