/*
 * Finishes a successful rating fetch on the main thread. It stops the refresh spinner, redraws the
 * list from the appended items and shows RateDialogFragment with the intent's reason and the
 * activity's UpdateListener, replacing any earlier "rateDlg" fragment. Any exception is caught and
 * dropped, leaving the dialog unshown.
 */
package com.velbetro.sayhi;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialog2.RateDialogFragment;

final class UpdateUiRunnable implements Runnable {
    UpdateUiRunnable(RateListActivity activity) {
        this.activity = activity;
    }

    final RateListActivity activity;

    @Override
    public final void run() {
        try {
            final RateListActivity activity = this.activity;
            RateListActivity.getRefreshLayout(activity).setRefreshing(false);
            RateListActivity.getAdapter(activity).notifyDataSetChanged();

            final Intent i = activity.getIntent();
            // 4 is used when the intent carries no reason, as in RateListActivity.onCreate.
            final int reason = i.getIntExtra("live.aha.dt", 4);

            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("rateDlg");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            final String nickname = AccountSession.nickname;
            RateDialogFragment.newInstance(reason, RateListActivity.getUpdateListener(activity)
                    , nickname).show(ft, "rateDlg");
        } catch (Exception ignored) {
        }
    }
}
