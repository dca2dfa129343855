package live.alohanow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.profile.MyProfileActivity;

import common.customview.ChestButton;
import common.customview.CustomAlertBuilderList;
import common.customview.CustomAlertBuilderNew;
import common.customview.NewMsgDrawable;

import adapters.ClickTarget;
import app.callbacks2.ActivityUpdateListener;
import app.callbacks2.RewardRequestTask;
import app.callbacks2.RewardedAdLoader;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.callbacks.CallbackAdapter;
import app.callbacks.InitializationAdapter;
import app.chatutil.SessionPrefs;
import app.dialog2.Dialogs;
import app.dialog2.SmileyManager;
import app.effect.BackgroundTask;
import fragments.BuddyListFragment;
import fragments.HistoryFragment;
import fragments.HotListFragment;
import app.social.ui.DispatchRunnable;
import social.MainPagerAdapter;
import app.ui.callbacks.CallSettings;
import util.StringUtils;

/**
 * Drives the main screen around one activity: the sliding panel, the tab bar and pager, the header
 * line and the floating buttons. It keeps a strong reference to that activity.
 */
public final class MainPageController implements View.OnClickListener {

    private final View tmpView;
    private final MainActivity activity;
    private SlidingUpPanelLayout slidingLayout;
    private final View headLine;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private PopupMenu popupMenu;
    private final MainPagerAdapter pagerAdapter;
    private final FloatingActionButton chatroomButton;

    /**
     * Scrolls the tab strip so the tab for the pager position sits centred. Each page moves the
     * strip by half the pager width. For example, a 1080 px pager at position 1 with offset 0.5
     * gives newScrollX = 1.5 * 540 = 810, plus (540 - tabWidth) / 2 of slack.
     */
    public static void centerTabView(ViewPager2 vpager, int position, float offset, View tabView) {
        int viewPagerWidth = vpager.getWidth();

        float pageSnapWidth = (float) viewPagerWidth / 2;

        float newScrollX = (position + offset) * pageSnapWidth;

        final ViewGroup parent = (ViewGroup) tabView.getParent();


        // Right-to-left strips take the positive distance and left-to-right strips take the
        // negative one, so the same distance is mirrored by its sign.
        if (((View) tabView.getParent()).getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            parent.scrollTo((int) (newScrollX + (pageSnapWidth - tabView.getWidth()) / 2f), 0);
        } else {
            parent.scrollTo(-(int) (newScrollX + (pageSnapWidth - tabView.getWidth()) / 2f), 0);
        }
    }

    /**
     * Blends the indicator colour and scales the tab icons from the pager's fractional position.
     * position must stay within 0..3, because lowerIndex indexes the four-entry colour table
     * directly.
     */
    private void updateTabIndicator(float offset, int position) {
        final int[] colors = new int[]{
                0xff08c193, 0xffff5a3f, 0xfffc6c89, 0xff7fd321
        };

        float totalPos = position + offset;

        // Floor keeps lowerIndex on the page left of the scroll. For example, 1.3 gives lowerIndex
        // 1, higherColor from entry 2 and fraction 0.3.
        int lowerIndex = (int) Math.round(Math.floor(totalPos));
        int lowerColor = colors[lowerIndex];
        // Clamped to 3 so the last tab blends with itself instead of reading past the table.
        int higherColor = colors[Math.min(lowerIndex + 1, 3)];
        float fraction = totalPos - lowerIndex;
        // blend the indicator color between the two tabs the pager is between
        int CurrentColor = ColorUtils.blendARGB(lowerColor, higherColor, fraction);

        final TabLayout tablayout = tabLayout;
        tablayout.setSelectedTabIndicatorColor(CurrentColor);
        for (int i = 0; i < tablayout.getTabCount(); i++) {
            final View tabView = tablayout.getTabAt(i).getCustomView();
            final View iconView = tabView.findViewById(R.id.tab_iv);
            // Tabs that are not being scrolled between rest at 0.75. Only the two neighbouring
            // tabs change size.
            if (i < lowerIndex || i > lowerIndex + 1) {
                iconView.setScaleX(0.75f);
                iconView.setScaleY(0.75f);
            } else {
                float scale;
                if (i == lowerIndex) {
                    scale = StringUtils.interpolate(1.0f, fraction, 0.25f, 0.75f);
                } else {
                    // The right-hand tab grows linearly from 0.75 to 1.0. For example, fraction
                    // 0.3 gives 0.825.
                    scale = 0.75f + fraction * 0.25f;
                }
                iconView.setScaleX(scale);
                iconView.setScaleY(scale);
            }
        }
    }


    /**
     * setupStatusBar runs first so content lays out under a transparent bar. Clearing
     * FLAG_FULLSCREEN then keeps the bar shown.
     */
    public MainPageController(final MainActivity activity) {
        setupStatusBar(activity);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View topBox = activity.findViewById(R.id.main_bottom_container);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) topBox.getLayoutParams();

        int statusBarHeight;
        // A missing status_bar_height resource gives 0. Any exception from the lookup falls back
        // to 25 dp.
        try {
            //default status bar height
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = 0;
            }
        } catch (Exception e) {
            statusBarHeight = AppUtils.dpToPx(activity, 25);
        }
        // The same height is used three times so the views line up with the bar: top margin here,
        // strip height below, and the cover's top padding.
        mlp.topMargin = statusBarHeight;
        topBox.setLayoutParams(mlp);

        final View statusBgView = activity.findViewById(R.id.status_color_view);
        ViewGroup.LayoutParams lp = statusBgView.getLayoutParams();
        lp.height = statusBarHeight;
        statusBgView.setLayoutParams(lp);


        activity.findViewById(R.id.cover).setPadding(0, statusBarHeight, 0, 0);


        this.activity = activity;

        final SlidingUpPanelLayout slidingLayout = activity.findViewById(R.id.sliding_layout);
        this.slidingLayout = slidingLayout;

        tabLayout = activity.findViewById(R.id.sliding_tabs);
        tmpView = activity.findViewById(R.id.tv_tmp);

        headLine = activity.findViewById(R.id.head_line);
        headLine.setOnClickListener(this);

        viewPager = activity.findViewById(R.id.viewpager);
        pagerAdapter = new MainPagerAdapter(activity);
        viewPager.setAdapter(pagerAdapter);

        // The true argument makes the mediator rebuild the tabs when the adapter's data changes.
        new TabLayoutMediator(tabLayout, viewPager, true, new InitializationAdapter(6)).attach();

        final FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        // Posted so it runs on a later UI-thread pass rather than inside the constructor.
        fab.post(new DispatchRunnable2(fab, 4));

        // Panel state changes tint the status bar and show or hide the buttons
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public final void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState prevState, SlidingUpPanelLayout.PanelState newState) {
                // If the current page has no fragment yet, the method returns early. That also
                // skips the tint, the show() call and the prevState handling below for this change.
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    final Fragment f = pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if (f == null) {
                        return;
                    }
                    final View v = f.getView();
                    slidingLayout.setScrollableView(v);
                    activity.getWindow().setStatusBarColor(barColor);
                    fab.show();
                } else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    scrollCurrentListToTop();
                    setBottomButtonsVisible(true);
                }
                // prevState is handled after newState. A move from COLLAPSED to EXPANDED therefore
                // ends with the bottom buttons hidden, and a move from EXPANDED to COLLAPSED ends
                // with hide() on the fab.
                if (prevState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    fab.hide();
                } else if (prevState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    setBottomButtonsVisible(false);
                }
            }

            // Read once when the listener is created. Both callbacks reuse it.
            final int barColor = ContextCompat.getColor(activity, R.color.colorPrimary);

            @Override
            public final void onPanelSlide(View panel, float slideOffset) {
                // Alpha follows the slide: offset 0 gives 0, offset 0.5 gives 128, offset 1 gives
                // 255.
                final int alpha = Math.round(255 * slideOffset);
                //color and alpha
                final int color = (barColor & 0xffffff) | (alpha << 24);
                activity.getWindow().setStatusBarColor(color);
            }
        });

        // Set scroll helpers for sliding panels

        slidingLayout.setScrollableViewHelper(new RecyclerScrollHelper());


        // TabSelectHandler acts only while the panel is collapsed.
        tabLayout.addOnTabSelectedListener(new TabSelectHandler(slidingLayout));

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // scrollCurrentListToTop only switches the current list from edit mode 1 to 0. It
                // runs on every scroll frame, so a swipe closes any open edit mode.
                scrollCurrentListToTop();
                onPageScrollUpdate(MainPageController.this, position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Pages whose fragment does not exist yet are ignored. Otherwise the panel gets
                // the new page's view, and buddy and history lists are redrawn.
                final Fragment f = pagerAdapter.getFragment(position);
                if (f == null) {
                    return;
                }
                final View v = f.getView();
                slidingLayout.setScrollableView(v);
                if (f instanceof BuddyListFragment) {
                    final BuddyListFragment p = (BuddyListFragment) f;
                    p.getAdapter().notifyDataSetChanged();
                } else if (f instanceof HistoryFragment) {
                    final HistoryFragment h = (HistoryFragment) f;
                    h.getAdapter().notifyDataSetChanged();
                }
                // An offset of 0 snaps the colour and icon scales to the selected tab.
                onPageScrollUpdate(MainPageController.this, position, 0);
            }
        });

        // Syncs the indicator with the starting page before any scroll callback arrives.
        updateTabIndicator(0, viewPager.getCurrentItem());

        fab.setOnClickListener(new FabClickListener(this));

        final FloatingActionButton genderB = (FloatingActionButton) activity.findViewById(R.id.bt_gender);
        genderB.setOnClickListener(this);
        final FloatingActionButton languageB = (FloatingActionButton) activity.findViewById(R.id.bt_language);
        languageB.setOnClickListener(this);

        activity.findViewById(R.id.bt_region).setOnClickListener(this);

        chatroomButton = (FloatingActionButton) activity.findViewById(R.id.bt_chatroom);

        chatroomButton.setOnClickListener(new ChatroomClickListener(activity));
        // Starts hidden. setChatroomVisible decides later whether it may appear.
        chatroomButton.setVisibility(View.GONE);
    }

    /**
     * Returns the current page's list adapter. It returns null for a missing fragment, an unlisted
     * fragment type, or any exception during lookup.
     */
    private ClickTarget getCurrentAdapter() {
        try {
            final Fragment f = pagerAdapter.getFragment(viewPager.getCurrentItem());
            final ClickTarget a;
            if (f == null) {
                return null;
            }
            if (f instanceof HotListFragment) {
                a = ((HotListFragment) f).getAdapter();
            } else if (f instanceof BuddyListFragment) {
                a = ((BuddyListFragment) f).getAdapter();
            } else if (f instanceof HistoryFragment) {
                a = ((HistoryFragment) f).getAdapter();
            } else {
                a = null;
            }
            return a;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static LinearLayoutManager createLayoutManager() {
        final SafeLinearLayoutManager lm = new SafeLinearLayoutManager(RecyclerView.VERTICAL);
        return lm;
    }

    /**
     * Lets the window draw its own status bar background under a transparent bar with content laid
     * out beneath it. Callers offset their top views by the bar height themselves.
     */
    public static void setupStatusBar(Activity ac) {
        ac.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ac.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        ac.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * tmpView must be laid out in a FrameLayout, or the cast throws.
     */
    public final void setBottomMargin(int bottomMargin) {
        final View v = tmpView;
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
        p.bottomMargin = bottomMargin;
        v.setLayoutParams(p);
    }

    public final void collapsePanel() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public final void onClick(View v) {
        final MainActivity activity = this.activity;
        final int id = v.getId();
        if (id == R.id.tv_points) {
            ChatHelper.openBuyPoints(activity);
        } else if (id == R.id.head_line) {
            // handleActivityResult returns false for request code 1000; it handles only 1 and
            // 1520.
            activity.startActivityForResult(new Intent(activity, MyProfileActivity.class), 1000);
            ActivityNavigator.applyBackTransition(activity);
        } else if (id == R.id.bt_region) {
            Dialogs.showRegionPicker(activity);
        } else if (id == R.id.bt_language) {
            Dialogs.showLanguagePicker(activity);
        } else if (id == R.id.bt_gender) {
            // Order matters. Index 0 and 1 go through the point check in showGenderDialog, while
            // index 2 is saved directly.
            CharSequence[] names = new CharSequence[]{
                    activity.getString(R.string.gender_male),
                    activity.getString(R.string.gender_female),
                    activity.getString(R.string.gender_either),
            };
            int mode = SessionPrefs.getMode();
            final CustomAlertBuilderList db = new CustomAlertBuilderList(activity, 1)
                    .setTopIcon(R.drawable.img_gender_filter_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

            // The 8 shown here must match the threshold in showGenderDialog.
            final Spanned title = Html.fromHtml(activity.getString(R.string.dialog_title_big_small,
                    activity.getString(R.string.gender_preference),
                    activity.getString(R.string.points_each_time, String.valueOf(8))));
            final SmileyManager smileys = SmileyManager.getInstance(activity);
            final SpannableStringBuilder titleText;
            // With smileys, the title is rebuilt through the formatter, and an empty title stays
            // blank. Without them, the HTML spans are used unchanged.
            if (smileys != null) {
                titleText = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(title)) {
                    titleText.append(smileys.toSpannable(title));
                }
            } else {
                titleText = new SpannableStringBuilder(title);
            }
            db.setTitle(titleText);

            // show() must come first so the item handler below can capture dialog and dismiss it.
            final AlertDialog dialog = db.show();
            db.setItems(names, (d1, which) -> {
                if (which == 0 || which == 1) {
                    showGenderDialog(this, which);
                } else {
                    SessionPrefs.setMode(which);
                }
                dialog.dismiss();
            }, mode);
        } else if (id == R.id.iv_chest) {
            ((ChestButton) v).setToPostdelayClose();
            // Either ad may be null. Both go to BackgroundTask on the shared executor.
            final RewardedAdLoader rwadLoader = activity.loader;
            RewardedInterstitialAd atrixad = rwadLoader.rewardedInterstitialAd;
            PAGRewardedAd padad = rwadLoader.pagRewardedAd;
            AccountSession.executor.execute(new BackgroundTask(this, padad, atrixad, 1));
        }
    }


    /**
     * Returns true only when the list was in edit mode 1 and has been set to 0. A missing adapter,
     * any other mode or an exception gives false.
     */
    public final boolean scrollCurrentListToTop() {
        try {
            ClickTarget a = getCurrentAdapter();
            if (a == null) {
                return false;
            }
            if (a.getEditMode() == 1) {
                a.setEditMode(0, 0);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public final boolean isPanelExpanded() {
        return slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Returns true when the request code is consumed. Code 1 clears pending call settings and
     * restores the tab bar and header. Code 1520 redraws the current buddy or history list.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode) {
        if (requestCode == 1) {
            if (CallSettings.getInstance() != null) {
                CallSettings.getInstance().clearPending();
            }
            activity.pager.setCurrentItem(0, resultCode == 1);
            setTabBarVisible(ContextCompat.getColor(activity, R.color.colorPrimary), true);
            setHeaderVisible(true);
            return true;
        } else if (requestCode == 1520) {
            final Fragment f = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (f instanceof BuddyListFragment) {
                ((BuddyListFragment) f).getAdapter().notifyDataSetChanged();
            } else if (f instanceof HistoryFragment) {
                ((HistoryFragment) f).getAdapter().notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }


    public final void syncSettings() {
        ChatHelper.countUnread(activity.getContentResolver());
    }


    /**
     * Showing requires a logged-in session and a non-empty channel other than "in", compared
     * ignoring case. If those fail, a show request leaves the button unchanged. Hiding always
     * applies.
     */
    public final void setChatroomVisible(boolean vis) {
        final FloatingActionButton b = chatroomButton;
        if (vis) {
            final String ch = AccountSession.channel;
            if (AccountSession.isLoggedIn()
                    && !TextUtils.isEmpty(ch) && !ch.equalsIgnoreCase("in")) {
                b.show();
            }
        } else {
            b.hide();
        }
    }


    /**
     * member 0 selects history, 1 selects buddy, and anything else selects the hot list. The bar
     * exists only after the stub is inflated on an open, so a close must follow an open.
     */
    public final void toggleEditBar(int member, boolean open) {
        final MainActivity activity = this.activity;
        View editBar = activity.findViewById(R.id.layout_edit);
        if (open) {
            final int pos = member;
            final int color;
            final int icon;
            final int text;
            if (pos == 0) {
                // These colours equal entries 0, 1 and 3 of the tab indicator table.
                color = 0xff08c193;
                icon = R.drawable.tab_history;
                text = R.string.history;
            } else if (pos == 1) {
                color = 0xffff5a3f;
                icon = R.drawable.tab_message;
                text = R.string.tab_buddy;
            } else {
                color = 0xff7fd321;
                icon = R.drawable.tab_hotlist;
                text = R.string.sub_tab_buddy_list_aha;
            }
            if (editBar == null) {
                editBar = ((ViewStub) activity.findViewById(R.id.stub_edit_history)).inflate();
            }
            ClickTarget adapter = getCurrentAdapter();

            View btEditMore = editBar.findViewById(R.id.bt_edit_more);

            // The menu is built once and stays anchored to the first bt_edit_more it was given.
            if (popupMenu == null) {
                popupMenu = new PopupMenu(activity, btEditMore);
                popupMenu.getMenuInflater().inflate(R.menu.menu_edit_more, popupMenu.getMenu());
            }

            // Rebound on every open so it targets the adapter current at this call.
            btEditMore.setOnClickListener(new DispatchClickListener(this, adapter, 1));


            final int current_pos = viewPager.getCurrentItem();

            // Mark-as-unread appears only on page 1. The more button shows only on pages 0 and 1.
            if (current_pos == 1) {
                popupMenu.getMenu().findItem(R.id.menu_mark_as_unread).setVisible(true);
                btEditMore.setVisibility(View.VISIBLE);
            } else {
                popupMenu.getMenu().findItem(R.id.menu_mark_as_unread).setVisible(false);
                if (current_pos == 0) {
                    btEditMore.setVisibility(View.VISIBLE);
                } else if (current_pos == 3) {
                    btEditMore.setVisibility(View.GONE);
                } else {
                    btEditMore.setVisibility(View.GONE);
                }
            }

            editBar.findViewById(R.id.iv_divider).setBackgroundColor(color);
            editBar.findViewById(R.id.iv_edit).setBackgroundResource(icon);
            ((TextView) editBar.findViewById(R.id.tv_edit_title)).setText(text);

            editBar.setVisibility(View.VISIBLE);
            editBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        } else {
            editBar.setVisibility(View.GONE);
            editBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
        }
    }


    /**
     * Both lookups tolerate a missing or differently typed view. The chatroom button goes through
     * setChatroomVisible's own checks.
     */
    public final void setBottomButtonsVisible(boolean vis) {
        final AppCompatActivity ac = activity;
        View v = ac.findViewById(R.id.bt_gender);

        if ((null != v) && (v instanceof FloatingActionButton)) {
            if (vis) {
                ((FloatingActionButton) v).show();
            } else {
                ((FloatingActionButton) v).hide();
            }
        }

        v = ac.findViewById(R.id.bt_language);
        if ((null != v) && (v instanceof FloatingActionButton)) {
            if (vis) {
                ((FloatingActionButton) v).show();
            } else {
                ((FloatingActionButton) v).hide();
            }
        }
        setChatroomVisible(vis);
    }


    /**
     * Casts without checks, so bt_gender and bt_language must both exist as FloatingActionButton.
     */
    public final void setHeaderVisible(boolean visible) {
        final View headerLine = this.headLine;
        final AppCompatActivity ac = this.activity;
        if (visible) {
            ViewPropertyAnimatorCompat viewProperty = ViewCompat.animate(headerLine);
            viewProperty.alpha(1f);
            viewProperty.start();
            ((FloatingActionButton) ac.findViewById(R.id.bt_gender)).show();
            ((FloatingActionButton) ac.findViewById(R.id.bt_language)).show();
            setChatroomVisible(true);
        } else {
            ViewPropertyAnimatorCompat viewProperty = ViewCompat.animate(headerLine);
            viewProperty.alpha(0f);
            viewProperty.start();
            ((FloatingActionButton) ac.findViewById(R.id.bt_gender)).hide();
            ((FloatingActionButton) ac.findViewById(R.id.bt_language)).hide();
            setChatroomVisible(false);
        }
    }

    /**
     * The background colour is applied in both states. tmpView is visible exactly while the tab
     * bar is hidden.
     */
    public final void setTabBarVisible(int color, boolean vis) {
        final SlidingUpPanelLayout panel = slidingLayout;
        final TabLayout tabBar = tabLayout;
        final View tmp = tmpView;
        final AppCompatActivity ac = activity;
        if (vis) {
            //show tab bar
            panel.setPanelHeight(ac.getResources().getDimensionPixelSize(R.dimen.main_tab_shadow_height));
            ((View) (tabBar.getParent())).setBackgroundColor(color);
            final ViewPropertyAnimatorCompat viewProperty = ViewCompat.animate(tabBar);
            viewProperty.translationY(0);
            viewProperty.start();
            tmp.setVisibility(View.GONE);
        } else {
            panel.setPanelHeight(0);
            ((View) (tabBar.getParent())).setBackgroundColor(color);
            final ViewPropertyAnimatorCompat viewProperty = ViewCompat.animate(tabBar);
            viewProperty.translationY(ac.getResources().getDimensionPixelSize(R.dimen.main_tab_visible_height));
            viewProperty.start();
            tmp.setVisibility(View.VISIBLE);
        }
    }


    public static void onPointsDialogConfirm(MainPageController controller, AlertDialog dialog) {
        ChatHelper.openBuyPoints(controller.activity);
        dialog.dismiss();
    }

    public static void submitBackgroundTask(MainPageController controller) {
        MainActivity a = controller.activity;
        boolean usePagAds = RewardedAdLoader.usePagAds;
        int g = AccountSession.gender;
        ActivityUpdateListener listener = new ActivityUpdateListener(a);
        AccountSession.executor.execute(new RewardRequestTask(g, a, listener));
    }

    public static void showMenuFor(MainPageController controller, ClickTarget adapter) {
        controller.popupMenu.setOnMenuItemClickListener(new CallbackAdapter(adapter, 5));
        controller.popupMenu.show();
    }

    /**
     * The PAG ad wins when both exist. The interstitial gets AdDismissListener for a reload after
     * dismissal. Any exception while showing is discarded.
     */
    public static void showRewardAd(MainPageController controller, PAGRewardedAd aaAd, RewardedInterstitialAd atrixAd) {
        MainActivity a = controller.activity;
        try {
            if (aaAd != null) {
                aaAd.show(a);
            } else if (atrixAd != null) {
                atrixAd.setFullScreenContentCallback(new AdDismissListener(controller));
                atrixAd.show(a, new RewardEarnedListener(controller));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sleeps the calling thread for 200 ms, so it must not run on the UI thread. The show itself
     * is posted to the UI thread.
     */
    public static void showAdDelayed(MainPageController controller, PAGRewardedAd aaAd, RewardedInterstitialAd atrixAd) {
        try {
            Thread.sleep(200);
            controller.activity.runOnUiThread(new DispatchRunnable(controller, aaAd, atrixAd, 5));
        } catch (Exception ignored) {
        }
    }

    /**
     * The unread count is computed on the calling thread and handed to the UI thread.
     */
    public static void fetchPoints(MainPageController controller) {
        MainActivity a = controller.activity;
        try {
            final int unreadMsg = ChatHelper.countUnread(a.getContentResolver());
            a.runOnUiThread(new TaskRunnable(unreadMsg, 1, controller));
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    public static void openAddBuddy(MainPageController controller) {
        ComponentActivity a = controller.activity;
        a.startActivityForResult(new Intent(a, AddBuddyActivity.class), 1002);
        ActivityNavigator.applyBackTransition(a);
    }

    /**
     * The badge lives on the second child of tab 1's view and is cleared when the count is 0. Any
     * failure, such as a missing tab view, is printed and ignored.
     */
    public static void updateBadge(MainPageController controller, int unreadMsg) {
        try {
            final MainActivity a = controller.activity;
            final NewMsgDrawable d = NewMsgDrawable.obtain(a, unreadMsg);
            final ViewGroup vGroup = (ViewGroup) controller.tabLayout.getTabAt(1).getCustomView();
            final ImageView v = (ImageView) vGroup.getChildAt(1);
            if (unreadMsg == 0) {
                v.setBackgroundDrawable(null);
            } else {
                v.setBackgroundDrawable(d);
            }
            final Fragment f = controller.pagerAdapter.getFragment(controller.viewPager.getCurrentItem());
            if (f instanceof HistoryFragment) {
                ((HistoryFragment) f).getAdapter().notifyDataSetChanged();
            } else if (f instanceof BuddyListFragment) {
                ((BuddyListFragment) f).getAdapter().notifyDataSetChanged();
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    static MainActivity getActivity(MainPageController asdf) {
        return asdf.activity;
    }

    static MainPagerAdapter getPagerAdapter(MainPageController asdf) {
        return asdf.pagerAdapter;
    }

    static ViewPager2 getViewPager(MainPageController asdf) {
        return asdf.viewPager;
    }

    /**
     * With fewer than 8 points, a buy-points dialog opens and the mode stays unchanged. With 8 or
     * more, the mode is set directly. The 8 must match the title built in onClick.
     */
    static void showGenderDialog(final MainPageController asdf, final int gender) {
        final MainActivity activity = asdf.activity;
        final String title = activity.getString(R.string.gender_preference);
        final String message = activity.getString(R.string.gender_preference_explain);
        ChatManager.getInstance();
        boolean enough = AccountSession.getPoints() >= 8;
        final StringBuilder buf = new StringBuilder();
        buf.append(message).append("\n\n").append(activity.getString(R.string.points_each_time, String.valueOf(8)));
        if (!enough) {
            final CustomAlertBuilderNew db = new CustomAlertBuilderNew(activity, 1)
                    .setTopIcon(R.drawable.img_points_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
            db.setTitle(title)
                    .setMessage(buf.toString());
            final AlertDialog d = db.show();
            db.setOnActionListener(R.string.buy_points, new ClickDispatcher(1, asdf, d));
        } else {
            // enough points: apply the gender preference
            SessionPrefs.setMode(gender);
        }
    }

    static void onPageScrollUpdate(MainPageController asdf, int position, float positionOffset) {
        asdf.updateTabIndicator(positionOffset, position);
    }
}
