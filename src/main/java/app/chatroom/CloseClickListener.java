/*
 * Finishes the room-effect preview activity when the attached view is clicked, without checking
 * which view it was.
 */
package app.chatroom;

import android.view.View;

import com.dorraro.voice.RoomEffectPreviewActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final RoomEffectPreviewActivity activity;

    public CloseClickListener(RoomEffectPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
