package social;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import fragments.BuddyListFragment;
import fragments.HistoryFragment;
import fragments.HotListFragment;
import live.alohanow.MainActivity;

/**
 * The tab pages of the main screen's bottom panel: 0 match history, 1 buddies (recent chats),
 * 2 hot list (friends).
 */
public final class MainPagerAdapter extends FragmentStateAdapter {
    private final MainActivity activity;

    public MainPagerAdapter(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return HistoryFragment.newInstance();
            case 1:
                return BuddyListFragment.newInstance();
            default:
                return HotListFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    /**
     * The page's fragment, or null while it has not been created. FragmentStateAdapter adds each
     * page's fragment to the activity's fragment manager under the tag "f" + item id.
     */
    public Fragment getFragment(int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
    }
}
