/*
 * Dispatches a click either to a rank list item handler or to the report dialog's submit handler,
 * based on the index given at construction. Both objects are cast at click time.
 */
package common.customview;

import android.view.View;
import android.widget.EditText;

public final class RankItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsEditText;

    public RankItemClickListener(int index, Object target, Object targetAsEditText) {
        this.index = index;
        this.target = target;
        this.targetAsEditText = targetAsEditText;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                RoomRankListDialog.RankListAdapter.dispatchItemClick((RoomRankListDialog.RankListAdapter) this.target, (RoomRankListDialog.RankItemVH) this.targetAsEditText, view);
                break;
            // Every index but 0 treats the second object as the EditText. For index 0 it is a
            // RankItemVH.
            default:
                RoomReportAbuseDialog.handleSubmitClick((RoomReportAbuseDialog) this.target, (EditText) this.targetAsEditText, view);
                break;
        }
    }
}
