/*
 * Holds an ExploreAnimFragment and a flag for the fragment's AnimSortCallback type, keeping both
 * as public final fields and declaring no methods of its own.
 */
package app.callbacks2;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

public final class ExploreCallback implements ExploreAnimListActivity.ExploreAnimFragment.AnimSortCallback {
    public final ExploreAnimListActivity.ExploreAnimFragment exploreActivity;
    public final boolean flag;

    public ExploreCallback(ExploreAnimListActivity.ExploreAnimFragment exploreActivity, boolean flag) {
        this.exploreActivity = exploreActivity;
        this.flag = flag;
    }


}
