/*
 * Handles the rating dialog's cancel button: records a decline, saves it, opens RateListActivity
 * with extra live.aha.dt set to 3, then closes the dialog.
 */
package app.billing;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.RateListActivity;

final class LaterButtonListener implements View.OnClickListener {
    final AppRater owner;
    final Dialog dialog;

    LaterButtonListener(AppRater owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final AppRater owner = this.owner;
        // The decline is saved before the new screen opens; once it is stored,
        // showRatePromptIfNeeded stops prompting.
        AppRater.markDeclined(owner);
        AppRater.persistState(owner);
        AppCompatActivity activity = AppRater.getActivity(owner);
        Intent intent = new Intent(activity, RateListActivity.class);
        intent.putExtra("live.aha.dt", 3);
        activity.startActivity(intent);

        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }

    }
}
