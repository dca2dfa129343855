package resourcenames;

import java.io.File;
import java.nio.file.Files;

import app.effect.UserProfile;

import live.alohanow.BlockListUpdater;
import live.alohanow.ChatRoomController;
import live.alohanow.VoiceShowActivity;

/**
 * Runs one of two small jobs, chosen by kind: 5 shows a user's card on the call panel; 6 reads a
 * recorded voice file and hands its bytes to the recorder on the UI thread.
 */
public final class DismissDialogTask implements Runnable {
    private final int kind;
    private final Object target;
    private final Object arg;

    public DismissDialogTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ChatRoomController.showUserCard((ChatRoomController) target, (UserProfile) arg);
                break;
            default: {
                final VoiceShowActivity.VoiceRecorderFragment fragment = (VoiceShowActivity.VoiceRecorderFragment) target;
                try {
                    final byte[] audio = Files.readAllBytes(((File) arg).toPath());
                    fragment.getActivity().runOnUiThread(new BlockListUpdater(1, fragment, audio));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
