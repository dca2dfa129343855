/*
 * Divider decoration that reserves divider space below every row except the last one.
 */
package app.gift;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

final class LastItemDecoration extends DividerItemDecoration {
    // no divider after the last item
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares against the item count from state, so with five counts only position 4 gets an
        // empty offset rect.
        if(parent.getChildAdapterPosition(view) == state.getItemCount()-1){
            outRect.setEmpty();
        }else{
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    public LastItemDecoration(FragmentActivity activity, int vertical) {
        super(activity,vertical);
    }
}
