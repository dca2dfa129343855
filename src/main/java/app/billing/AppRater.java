/*
 * Decides when to show a rate-this-app dialog and keeps its counters in the app's
 * SharedPreferences under APPIRATER_ keys. The constructor restores that state.
 * showRatePromptIfNeeded counts a use, saves, and runs a chain of checks before building the
 * dialog. The three listener classes change the declined or rated flags through the static helpers
 * and write them back with persistState.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.ThemeHelper;

import java.util.Date;

import live.alohanow.MainActivity;
import live.alohanow.R;

@SuppressLint("CommitPrefEdits")
public final class AppRater {

    private int sigEventCount;
    private Date firstUseDate;
    private int useCount;
    private Date reminderDate;
    private boolean ratedCurrentVersion;
    private boolean declinedToRate;
    private AppCompatActivity activity;
    private int currentVersion;

    public AppRater(MainActivity context) {
        activity = context;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // State is read only when the first-use key exists; on a fresh install every field keeps
        // its Java default (0, false, null) until the first save.
        if (prefs.contains("APPIRATER_FIRST_USE_DATE")) {
            long timeMills = prefs.getLong("APPIRATER_FIRST_USE_DATE", -1L);
            if (-1L != timeMills) {
                firstUseDate = new Date(timeMills);
            }
            timeMills = prefs.getLong("APPIRATER_REMINDER_REQUEST_DATE", -1L);
            if (-1L != timeMills) {
                reminderDate = new Date(timeMills);
            }
            useCount = prefs.getInt("APPIRATER_USE_COUNT", 0);
            sigEventCount = prefs.getInt("APPIRATER_SIG_EVENT_COUNT", 0);
            currentVersion = prefs.getInt("APPIRATER_CURRENT_VERSION", 0);
            ratedCurrentVersion = prefs.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false);
            this.declinedToRate = prefs.getBoolean("APPIRATER_DECLINED_TO_RATE", false);
        }
    }

    private void saveState() {
        SharedPreferences publicPrefs =
                activity.getSharedPreferences(activity.getPackageName(), 0);
        final SharedPreferences.Editor editor = publicPrefs.edit();
        // A null date is written as -1, the same value the constructor treats as absent.
        editor.putLong("APPIRATER_FIRST_USE_DATE", firstUseDate != null ? firstUseDate.getTime() : -1);
        editor.putLong("APPIRATER_REMINDER_REQUEST_DATE", reminderDate != null ? reminderDate.getTime() : -1);
        editor.putInt("APPIRATER_USE_COUNT", useCount);
        editor.putInt("APPIRATER_SIG_EVENT_COUNT", sigEventCount);
        editor.putInt("APPIRATER_CURRENT_VERSION", currentVersion);
        editor.putBoolean("APPIRATER_RATED_CURRENT_VERSION", ratedCurrentVersion);
        editor.putBoolean("APPIRATER_DECLINED_TO_RATE", declinedToRate);
        editor.apply();
    }

    public final void showRatePromptIfNeeded() {

        // Stays -1 if the package lookup fails, and that value is then saved as the current
        // version.
        int versionCode = -1;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignored...
        }
        currentVersion = versionCode;
        if (firstUseDate == null) {
            firstUseDate = new Date();
        }
        // The use is counted and saved before any check, so every call advances useCount even when
        // no dialog appears.
        useCount++;
        saveState();

        // now show it if needed
        Date now = new Date();

        boolean shouldPrompt = true;

        // 259200000 ms is three days: with first use at T, a call at T plus two days gives
        // 172800000, which is below the limit, so there is no prompt.
        if (shouldPrompt && now.getTime() - firstUseDate.getTime() < 259200000L) {
            shouldPrompt = false;
        }

        // Because useCount is already incremented, the tenth call is the first that can pass this
        // check.
        if (shouldPrompt && useCount < 10) {
            shouldPrompt = false;
        }

        if (shouldPrompt && sigEventCount < -1) {
            shouldPrompt = false;
        }

        if (shouldPrompt && declinedToRate) {
            shouldPrompt = false;
        }

        if (shouldPrompt && ratedCurrentVersion) {
            shouldPrompt = false;
        }

        // 86400000 ms is one day. The prompt is held back unless the reminder date lies at least a
        // day after now, so a reminder one hour in the past gives a negative difference and blocks
        // it.
        if (shouldPrompt && reminderDate != null && reminderDate.getTime() - now.getTime() < 86400000L) {
            shouldPrompt = false;
        }

        if (shouldPrompt) {
            final Dialog dialog = new Dialog(activity, R.style.dialog_special);
            AppUtils.setDialogDim(dialog, 0.75f);
            dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;

            final Resources r = activity.getResources();

            dialog.setContentView(R.layout.zappirater);
            // Title
            ThemeHelper.applyHighlightColors((TextView) dialog.findViewById(R.id.appirater_title));

            ((TextView) dialog.findViewById(R.id.appirater_message_area))
                    .setText(r.getString(R.string.APPIRATER_MESSAGE));
            final Button b2 = dialog.findViewById(R.id.appirater_rate_button);
            ThemeHelper.tintView(b2);
            b2.setText(r.getString(R.string.APPIRATER_RATE_BUTTON));

            // Close button
            final Button b4 = dialog.findViewById(R.id.appirater_cancel_button);
            ThemeHelper.tintView(b4);
            // Outside taps are ignored, so the dialog closes only through its buttons or a cancel
            // such as the back key, which the cancel listener records as a decline.
            dialog.setCanceledOnTouchOutside(false);

            b2.setOnClickListener(new RateButtonListener(this, dialog));

            b4.setOnClickListener(new LaterButtonListener(this, dialog));

            dialog.setOnCancelListener(new RateDialogCancelListener(this));

            dialog.show();
        }
    }

    // ------------------------------------------------------------------------------------------------
    // getters
    static AppCompatActivity getActivity(AppRater rater) {
        return rater.activity;
    }

    // ------------------------------------------------------------------------------------------------

    static void markDeclined(AppRater rater) {
        rater.declinedToRate = true;
    }

    // ------------------------------------------------------------------------------------------------

    static void markRated(AppRater rater) {
        rater.ratedCurrentVersion = true;
    }

    /**
     * Writes all current fields through apply, including flags just set by markDeclined or
     * markRated.
     */
    static void persistState(AppRater rater) {
        rater.saveState();
    }
}
