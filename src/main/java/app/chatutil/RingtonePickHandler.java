/*
 * Serves two roles, casting its two generic fields differently in each. As an activity result
 * callback, host is a settings fragment and target a Preference. A picked ringtone sets the
 * summary and becomes NotificationHelper's default sound. As a ResultCallback, host is a
 * ChatActivity and target an AlertDialog, and the code goes to DialogUpdateTask on the UI thread
 * while the message is ignored.
 */
package app.chatutil;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import androidx.activity.result.ActivityResultCallback;
import app.chat.DialogUpdateTask;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.SettingsNewActivity;

public final class RingtonePickHandler implements ResultCallback, ActivityResultCallback {

    public final Object host;
    public final Object target;

    public RingtonePickHandler(Object host, Object target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object obj) {

        SettingsNewActivity.SettingsFragment settingsFragment = (SettingsNewActivity.SettingsFragment) host;
        Preference preference = (Preference) target;
        ActivityResult activityResult = (ActivityResult) obj;
        int i = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;
        // A cancelled pick or a result without data leaves the preference untouched.
        if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
            Intent data = activityResult.getData();
            Uri uri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
            // A null URI, the silent choice in the system picker, clears the summary and leaves
            // the default sound unchanged.
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(settingsFragment.getActivity(), uri);
                // A URI that RingtoneManager cannot resolve gives an empty summary but is still
                // saved as the default sound.
                preference.setSummary(ringtone != null ? ringtone.getTitle(settingsFragment.getActivity()) : "");
                NotificationHelper.setDefaultSound(uri);
            } else {
                preference.setSummary("");
            }
        }
    }

    @Override
    public void onResult(int code, String message) {

        final ChatActivity chatActivity = (ChatActivity) host;
        final AlertDialog dialog = (AlertDialog) target;
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        chatActivity.runOnUiThread(new DialogUpdateTask(chatActivity, code, dialog, 1));
    }
}
