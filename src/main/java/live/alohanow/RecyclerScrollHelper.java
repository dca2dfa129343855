/*
 * Reports how far a RecyclerView, or the first RecyclerView directly inside a container, is
 * scrolled, for the sliding-up panel library. LinearLayoutManager lists are measured by visible
 * item positions; other cases defer to the library's default.
 */
package live.alohanow;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.ScrollableViewHelper;

final class RecyclerScrollHelper extends ScrollableViewHelper {
    @Override
    public final int getScrollableViewScrollPosition(View scroll, boolean down) {
        if (scroll instanceof RecyclerView) {
            final RecyclerView rv = (RecyclerView) scroll;

            if (rv.getChildCount() > 0) {
                // A list with children but no adapter reports position 0.
                if (rv.getAdapter() == null) return 0;
                final RecyclerView.LayoutManager lm = rv.getLayoutManager();
                int index;
                // Scrolling down measures the distance from the top as the first visible item
                // index, for example 3 when item 3 is topmost.
                if (down) {
                    // Layout managers other than LinearLayoutManager fall back to the library's
                    // default computation.
                    if (!(lm instanceof LinearLayoutManager)) {
                        return super.getScrollableViewScrollPosition(scroll, down);
                    }
                    index = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                    // NO_POSITION becomes 1, a nonzero value, instead of the -1 sentinel.
                    if (index == RecyclerView.NO_POSITION) {
                        index = 1;
                    }
                } else {
                    if (!(lm instanceof LinearLayoutManager)) {
                        return super.getScrollableViewScrollPosition(scroll, down);
                    }
                    index = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        index = 1;
                    } else {
                        // Distance from the bottom is the number of items after the last visible
                        // one: with 20 items and item 15 last visible, 20 - 15 - 1 gives 4; item
                        // 19 gives 0.
                        index = rv.getAdapter().getItemCount() - index - 1;
                    }
                }
                return index;
            }
        } else if (scroll instanceof ViewGroup) {
            // use the first RecyclerView child of a container
            final ViewGroup vg = (ViewGroup) scroll;
            for (int i = 0; i < vg.getChildCount(); i++) {
                final View subView = vg.getChildAt(i);
                if (subView instanceof RecyclerView) {
                    scroll = subView;
                    break;
                }
            }
        }
        // Reached for an empty RecyclerView, for a view that is not a ViewGroup, or for a
        // container's first RecyclerView child (the container itself if it has none).
        return super.getScrollableViewScrollPosition(scroll, down);
    }
}
