package home;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import app.billing.ActivityNavigator;
import app.ui.callbacks.CallSettings;
import live.alohanow.MainActivity;
import live.alohanow.R;
import offsetscroll.VerticalViewPager;

/**
 * The main screen's vertical pager: page 0 is the home page with the logo animation, page 1 is
 * the "looking for new buddy" page; flipping to page 1 starts matching through CallSettings.
 * Both pages share one palette and logo style, which MatchFlipActivity reuses for its first page
 * (MainActivity.pageOffsets / pageExtent) so the match screen continues the same look.
 */
public final class MainPagerAdapter extends PagerAdapter {
    /** Palette of the pages: background, logo colour 1, logo colour 2, text. */
    public final int[] pageOffsets;
    /** Logo animation style (0..2) of the pages. */
    public final int pageExtent;
    /** The page view currently shown (set by the pager), or null. */
    public View currentPageView;

    private final MainActivity activity;
    private final CallSettings session;
    private final LayoutInflater inflater;
    private final SparseArray<View> pageViews = new SparseArray<>();

    public MainPagerAdapter(final MainActivity activity, final VerticalViewPager pager, final CallSettings session) {
        this.activity = activity;
        this.session = session;
        this.inflater = LayoutInflater.from(activity);
        this.pageOffsets = ActivityNavigator.nextPalette();
        this.pageExtent = ActivityNavigator.random.nextInt(3);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                final View page = pageViews.get(position);
                if (page != null) {
                    ActivityNavigator.showLogoAnimStyled(activity, page, pageExtent, pageOffsets[1], pageOffsets[2]);
                }
                // page 1 is the match page: flipping to it asks for a call
                if (position == 1 && MainPagerAdapter.this.session != null) {
                    MainPagerAdapter.this.session.requestCall(activity);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup vg, int position) {
        View page = pageViews.get(position);
        if (page == null) {
            page = inflater.inflate(R.layout.list_camera_match, vg, false);
            page.findViewById(R.id.iv_big_icon).setVisibility(View.INVISIBLE);
            final TextView tv = page.findViewById(R.id.tv_big_name);
            if (position == 1) {
                tv.setText(R.string.looking_for_new_buddy);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            page.findViewById(R.id.tv_big_hobby).setVisibility(View.GONE);
            page.findViewById(R.id.tv_big_zan).setVisibility(View.GONE);
            page.setBackgroundColor(pageOffsets[0]);
            tv.setTextColor(pageOffsets[3]);
            if (position == 0) {
                ActivityNavigator.showLogoAnimStyled(activity, page, pageExtent, pageOffsets[1], pageOffsets[2]);
            }
            pageViews.put(position, page);
        }
        vg.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup vg, int position, Object view) {
        vg.removeView((View) view);
        pageViews.remove(position);
        if (currentPageView == view) {
            currentPageView = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup vg, int position, Object object) {
        super.setPrimaryItem(vg, position, object);
        currentPageView = (View) object;
    }
}
