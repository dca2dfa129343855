/*
 * Shows crystal counts from KeyCache in ShowExchangeActivity's two text views. For action 0 it
 * moves to the UI thread and formats the first array value as the large count and the second as
 * the earned count.
 */
package com.velbetro.sayhi.chatroom;

import android.text.Html;

import callback.UpdateCallback;

import live.alohanow.R;

final class CrystalsListener implements UpdateCallback {
    final ShowExchangeActivity activity;

    CrystalsListener(ShowExchangeActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onUpdate(int action, final Object object) {
        if (action != 0) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A wrong object type or an array with fewer than two values throws here and
                    // is swallowed, so the texts keep their previous values.
                    final long[] crystals = (long[]) object;
                    activity.getCrystalsText()
                            .setText(Html.fromHtml(activity.getString(R.string.show_crystals_count, "<big><big><big>"+ crystals[0] + "</big></big></big>" )));
                    activity.getRedeemedText()
                            .setText(Html.fromHtml(activity.getString(R.string.show_crystals_earned_count, "<big>" + crystals[1] +"</big>")));

                } catch (Exception ignored) {
                }
            }
        });
    }
}
