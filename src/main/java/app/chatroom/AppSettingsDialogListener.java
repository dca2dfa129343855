/*
 * Dialog button handler that opens the system app details settings page through the activity's
 * result launcher, so the launcher's callback runs when the user comes back. If the activity is
 * already finishing, the launch is skipped.
 */
package app.chatroom;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import com.dorraro.voice.BaseChatRoomActivity;

/** “去设置”按钮的点击监听器，跳转至应用详情页 */
public final class AppSettingsDialogListener implements DialogInterface.OnClickListener {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;
    /** 设置页 Intent 的启动器 */
    public final ActivityResultLauncher<Intent> launcher;

    public AppSettingsDialogListener(BaseChatRoomActivity activity, ActivityResultLauncher<Intent> launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        BaseChatRoomActivity activity = this.activity;
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The settings action needs a package: URI to know which app's details page to show; this
        // one names a fixed package rather than reading it from the context.
        Uri uri = Uri.fromParts("package", "live.alohanow", null);
        intent.setData(uri);
        // A finishing activity never launches the intent.
        if (activity.isFinishing()) {
            RoomDataManager.getSessionProvider();
        } else {
            launcher.launch(intent);
        }
    }
}
