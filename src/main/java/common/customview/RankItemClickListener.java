package common.customview;

import android.view.View;
import android.widget.EditText;

/**
 * The constructor order is (index, target, second object). The second object is a RankItemVH for
 * index 0 and an EditText for any other index.
 */
public final class RankItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsEditText;

    public RankItemClickListener(int i, Object obj, Object obj2) {
        this.index = i;
        this.target = obj;
        this.targetAsEditText = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.targetAsEditText;
        Object obj2 = this.target;
        // Null fields pass both casts unchanged and reach the handler as null.
        switch (i) {
            case 0:
                RoomRankListDialog.RankListAdapter.dispatchItemClick((RoomRankListDialog.RankListAdapter) obj2, (RoomRankListDialog.RankItemVH) obj, view);
                break;
            default:
                RoomReportAbuseDialog.handleSubmitClick((RoomReportAbuseDialog) obj2, (EditText) obj, view);
                break;
        }
    }
}
