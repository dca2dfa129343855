package common.customview;

import android.os.Bundle;

import androidx.fragment.app.f0;
import androidx.fragment.app.l_2;

/**
 * Mode 0 targets MemberListDialog and any other mode MusicPresetDialog. Both handlers take the key
 * before the bundle, the reverse of the order a receives them in.
 */
public final class MemberListResultListener implements f0 {
    public final int mode;
    public final l_2 dialog;

    public MemberListResultListener(l_2 dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void a(Bundle bundle, String str) {
        int mode = this.mode;
        l_2 dialog = this.dialog;
        switch (mode) {
            case 0:
                MemberListDialog.onUpResult((MemberListDialog) dialog, str, bundle);
                return;
            default:
                MusicPresetDialog.onLocalMusicResult((MusicPresetDialog) dialog, str, bundle);
                return;
        }
    }
}
