/*
 * Forwards the request key and result Bundle to MemberListDialog.onUpResult when mode is 0, and
 * otherwise to MusicPresetDialog.onLocalMusicResult.
 */
package common.customview;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.DialogFragment;

public final class MemberListResultListener implements FragmentResultListener {
    public final int mode;
    public final DialogFragment dialog;

    public MemberListResultListener(DialogFragment dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        int mode = this.mode;
        DialogFragment dialog = this.dialog;
        // The held dialog is cast only when a result arrives, so it must be the type the mode
        // selects.
        switch (mode) {
            case 0:
                MemberListDialog.onUpResult((MemberListDialog) dialog, str, bundle);
                return;
            default:
                ((MusicPresetDialog) dialog).onLocalMusicResult(str, bundle);
                return;
        }
    }
}
