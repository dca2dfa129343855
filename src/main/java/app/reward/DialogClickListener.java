/*
 * Click listener that dispatches on an integer type. Type 0 dismisses the PointsHintDialog target,
 * and any other type calls BaseChatRoomListActivity.createOrEnterMyRoom on the target.
 */
package app.reward;

import android.view.View;

import com.dorraro.voice.BaseChatRoomListActivity;

public final class DialogClickListener implements View.OnClickListener {

    public final Object target;
    public final int type;

    public DialogClickListener(Object target, int i) {
        this.type = i;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                PointsHintDialog showPointsHint = (PointsHintDialog) this.target;
                int i = PointsHintDialog.CALLBACK_STAGE;
                showPointsHint.getClass();
                // An exception from dismiss is printed and the handler returns, so a failed close
                // does not escape the click callback.
                try {
                    showPointsHint.dismiss();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                BaseChatRoomListActivity.createOrEnterMyRoom((BaseChatRoomListActivity) this.target);
        }
    }
}
