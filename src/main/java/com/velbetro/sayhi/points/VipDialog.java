/*
 * Shows a bottom-anchored subscription dialog with a list of four benefits, a paged detail view of
 * the same four, and a price button that starts the VIP purchase. Tapping a list row hides the
 * list, shows the detail view and scrolls the pager to that row's page. The price comes from
 * BillingManager.productInfos under the "vip" key: if present it is bound at view creation,
 * otherwise a progress view stays up until an IntValue event arrives on the EventBus. The dialog
 * receives those events only between onStart and onStop.
 */
package com.velbetro.sayhi.points;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.IntValue;

import app.callbacks.InitializationAdapter;

import app.social.ui.ItemClickListener;

import dialogactions.DialogActionListener;
import dialogactions.VipBackKeyListener;

import live.alohanow.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipDialog extends DialogFragment {
    /**
     * State value passed to both close buttons' DialogActionListener.
     */
    public static final int DEFAULT_STATE = 0;
    /**
     * Kept from onViewCreated so event handling, which receives no view, can reach the progress
     * view and the price fields.
     */
    private View rootView;
    private BillingManager vipManager;
    /**
     * True while a purchase or price load is pending; loadVipData checks it so repeated taps do
     * not start a second purchase.
     */
    private boolean loading = false;

    /**
     * Needs onViewCreated to have run first, because vipManager is only assigned there. When not
     * loading, it asks the billing manager to start the VIP purchase for the host activity, then
     * sets the flag and shows progress; while loading, the call does nothing.
     */
    public static void loadVipData(VipDialog vipDialog, View buyButton) {
        if (!vipDialog.loading){
            BillingManager vipManager = vipDialog.vipManager;
            vipManager.purchaseVip(vipDialog.getActivity());
            vipDialog.setLoading(buyButton, true);
        }
    }

    public static void showVipDialog(FragmentManager supportFragmentManager) {
        final VipDialog dlg = new VipDialog();
        dlg.show(supportFragmentManager, "VipDlg");
    }

    /**
     * Fills the total-price title and the per-month buy button from the same product price string
     * and makes the title visible. The buy button gets its click handler here, so it has one only
     * once a price has been bound.
     */
    private void bindPrice(View rootView, BillingManager.ProductInfo productInfo) {
        TextView view = rootView.findViewById(R.id.vip_price_title);
        view.setText(getString(R.string.sub_price_total, productInfo.price));
        view.setVisibility(View.VISIBLE);
        TextView buyButton = rootView.findViewById(R.id.vip_price_now);
        buyButton.setText(getString(R.string.sub_price_per_month, productInfo.price));
        buyButton.setOnClickListener(new app.chatutil.ClickDispatcher(1, this, rootView));
    }

    /**
     * The flag is set before the view is touched, so it stays correct even when the progress view
     * lookup fails; such a failure is printed, not thrown.
     */
    public final void setLoading(View rootView, boolean loading) {
        this.loading = loading;
        try {
            rootView.findViewById(android.R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Back-key presses on the dialog go to VipBackKeyListener, which receives this fragment.
        dlg.setOnKeyListener(new VipBackKeyListener(this));
        return dlg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_vip, container, false);
    }

    /**
     * Runs on the main thread. On value 0 it stops progress and binds the price if the "vip"
     * product is now known; value 1 only stops progress; value 4 dismisses the dialog; other
     * values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntValue event){
        switch(event.value) {
            case 0:
                setLoading(rootView, false);
                if (BillingManager.productInfos.containsKey("vip")) {
                    BillingManager.ProductInfo productInfo =
                            BillingManager.productInfos.get("vip");
                    bindPrice(rootView, productInfo);
                }
                return;
            case 1:
                setLoading(rootView, false);
                return;
            case 4:
                // dismissAllowingStateLoss can run after the host's state has been saved, where
                // plain dismiss would throw.
                dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregister in onStop, so events reach the dialog only while it is started.
        EventBus.getDefault().register(this);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the content behind to 30% and pins the window to the bottom edge.
        params.dimAmount = 0.3f;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Color 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Height is 85% of the second value from getScreenSize, rounded; for example 2000 gives
        // Math.round(1700.0f) = 1700, while the width fills the parent.
        int i = AppUtils.getScreenSize(getActivity())[1];
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(i * 0.85f));
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Saved first so events arriving later can find the progress view and price fields.
        this.rootView = rootView;

        View simplifyView = rootView.findViewById(R.id.vip_simplify);
        View detailView = rootView.findViewById(R.id.vip_detail);

        rootView.findViewById(R.id.close1).setOnClickListener(new DialogActionListener(this, DEFAULT_STATE));
        rootView.findViewById(R.id.close2).setOnClickListener(new DialogActionListener(this, DEFAULT_STATE));
        rootView.findViewById(R.id.btn_back).setOnClickListener(new ItemClickListener(2, simplifyView, detailView));

        ViewPager2 vipPager = detailView.findViewById(R.id.vip_detail_pager);

        final DetailPagerAdapter detailPagerAdapter = new DetailPagerAdapter(getActivity());
        vipPager.setAdapter(detailPagerAdapter);

        // Links the tab layout to the pager with auto-refresh on, with InitializationAdapter(4) as
        // the per-tab configuration strategy.
        new TabLayoutMediator(
                detailView.findViewById(R.id.tab_layout),
                vipPager,
                true,
                new InitializationAdapter(4))
                .attach();

        RecyclerView list = rootView.findViewById(R.id.vip_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One object carries both views and the pager to the list adapter, which uses them when a
        // row is clicked.
        VipPagerViews vipPagerViews = new VipPagerViews(simplifyView, detailView, vipPager);

        final VipListAdapter adapter = new VipListAdapter(
                getActivity(),
                vipPagerViews);
        list.setAdapter(adapter);

        // Starts in the list view; onItemClicked swaps to the detail view.
        simplifyView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);

        // Must be assigned before loadVipData can run.
        vipManager = BillingManager.getInstance(
                getContext());
        // Price info may already be cached from an earlier load; if so it is bound now and
        // progress is hidden, otherwise progress shows until event 0 binds it.
        if (BillingManager.productInfos.containsKey("vip")) {
            setLoading(rootView, false);
            BillingManager.ProductInfo productInfo =
                    BillingManager.productInfos.get("vip");
            bindPrice(this.rootView, productInfo);
        } else {
            setLoading(rootView, true);
        }
    }

    /**
     * Supplies the four detail pages in the same order as VipListAdapter's rows, so a row position
     * selects the matching page.
     */
    private static final class DetailPagerAdapter extends RecyclerView.Adapter<DetailViewHolder> {
        private final LayoutInflater inflater;

        public DetailPagerAdapter(FragmentActivity activity) {
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public final void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            // Each lookup indexes a four-entry array by position, which getItemCount keeps in
            // 0..3.
            DetailViewHolder.getIcon(holder).setImageResource(
                    new int[]{
                            R.drawable.subscription_vip_sign3x,
                            R.drawable.subscription_theme3x,
                            R.drawable.subscription_private_room3x,
                            R.drawable.subscription_daily_bonus3x}[position]);
            DetailViewHolder.getTitle(holder).setText(
                    new int[]
                            {
                                    R.string.sub_sign_title,
                                    R.string.ha_theme,
                                    R.string.ha_lock,
                                    R.string.sub_bonus_title
                            }[position]);
            DetailViewHolder.getSubTitle(holder).setText(
                    new int[]
                            {
                                    R.string.sub_sign_info,
                                    R.string.ha_theme_info,
                                    R.string.ha_lock_info,
                                    R.string.sub_bonus_info
                            }[position]);

            int[] infoTitleResId = new int[][]
                    {
                            new int[]{R.string.sub_sign_benefit1, R.string.sub_sign_benefit2},
                            new int[]{R.string.ha_sub_theme_benefit1, R.string.ha_sub_theme_benefit2},
                            new int[]{R.string.ha_sub_lock_benefit1, R.string.ha_sub_lock_benefit2},
                            new int[]{R.string.sub_bonus_benefit1, R.string.ha_sub_bonus_benefit2}
                    }[position];
            // There are three description views but two benefits per page: at i = 2 the check 2 >
            // 2 fails, so the third view is hidden, and this holds on every page.
            TextView[] descViews = DetailViewHolder.getDescViews(holder);
            for (int i = 0; i < descViews.length; ++i) {
                TextView descView = descViews[i];
                if (infoTitleResId.length > i) {
                    descView.setText(infoTitleResId[i]);
                    descView.setVisibility(View.VISIBLE);
                } else {
                    descView.setVisibility(View.GONE);
                }
            }
        }

        @NonNull
        @Override
        public final DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DetailViewHolder(inflater.inflate(R.layout.item_vip_pager, parent, false));
        }

        @Override
        public final int getItemCount() {
            return 4;
        }
    }

    /**
     * Finds the page's icon, title, subtitle and three description views once, at creation.
     */
    private static final class DetailViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subTitle;
        private final TextView[] descViews;

        public DetailViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.vip_icon);
            this.title = itemView.findViewById(R.id.vip_detail_title);
            this.subTitle = itemView.findViewById(R.id.vip_detail_sub_title);
            this.descViews = new TextView[]{
                    itemView.findViewById(R.id.vip_detail_desc1),
                    itemView.findViewById(R.id.vip_detail_desc2),
                    itemView.findViewById(R.id.vip_detail_desc3)};
        }

        static TextView[] getDescViews(DetailViewHolder detailViewHolder) {
            return detailViewHolder.descViews;
        }

        static ImageView getIcon(DetailViewHolder detailViewHolder) {
            return detailViewHolder.icon;
        }

        static TextView getSubTitle(DetailViewHolder detailViewHolder) {
            return detailViewHolder.subTitle;
        }

        static TextView getTitle(DetailViewHolder detailViewHolder) {
            return detailViewHolder.title;
        }
    }

    /**
     * Builds the four summary rows, each with a title, subtitle and icon matching the detail page
     * at the same position.
     */
    static final class VipListAdapter extends RecyclerView.Adapter<ListViewHolder> {
        private final LayoutInflater inflater;
        private final VipPagerSource pagerSource;

        public VipListAdapter(FragmentActivity activity, VipPagerViews dialog) {
            this.inflater = LayoutInflater.from(activity);
            this.pagerSource = dialog;
        }

        /**
         * Takes the row's current adapter position, swaps the list view out for the detail view,
         * then posts a PagerScrollRunnable with that position to the pager, to run 20 ms later.
         * The pager source is cast to VipPagerViews, so any other implementation throws
         * ClassCastException, and a NO_POSITION of -1 is passed on unchanged.
         */
        public static void onItemClicked(VipListAdapter adapter, ListViewHolder holder) {
            adapter.getClass();
            int bindingAdapterPosition = holder.getBindingAdapterPosition();
            VipPagerSource pagerSource = adapter.pagerSource;
            VipPagerViews vipPagerViews = ((VipPagerViews) pagerSource);
            vipPagerViews.getClass();
            int defaultState = VipDialog.DEFAULT_STATE;
            vipPagerViews.simplifyView.setVisibility(View.GONE);
            vipPagerViews.detailView.setVisibility(View.VISIBLE);
            ViewPager2 pager = vipPagerViews.pager;
            pager.postDelayed(new PagerScrollRunnable(bindingAdapterPosition, pager), 20L);
        }

        @Override
        public final void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            ListViewHolder.getTitle(holder).setText(
                    new int[]
                            {
                                    R.string.sub_sign_title,
                                    R.string.ha_theme,
                                    R.string.ha_lock,
                                    R.string.sub_bonus_title
                            }[position]
            );
            ListViewHolder.getSubTitle(holder).setText(
                    new int[]
                            {
                                    R.string.sub_sign_info,
                                    R.string.ha_theme_info,
                                    R.string.ha_lock_info,
                                    R.string.sub_bonus_info
                            }[position]
            );
            ListViewHolder.getIcon(holder).setImageResource(
                    new int[]
                            {
                                    R.drawable.subscription_vip_sign3x,
                                    R.drawable.subscription_theme3x,
                                    R.drawable.subscription_private_room3x,
                                    R.drawable.subscription_daily_bonus3x
                            }[position]
            );
        }

        @NonNull
        @Override
        public final ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_vip_list, parent, false);
            ListViewHolder holder = new ListViewHolder(view);
            // Type 1 sends ClickDispatcher to onItemClicked; the listener is set once per holder
            // and reads the position at click time, so it stays correct after rebinding.
            view.setOnClickListener(new ClickDispatcher(this, holder, 1));
            return holder;
        }

        @Override
        public final int getItemCount() {
            return 4;
        }

        /**
         * Marker type with no methods; VipPagerViews is the implementation the dialog passes in.
         */
        interface VipPagerSource {
        }
    }

    /**
     * Finds its views by the platform ids icon, text1 and text2 within item_vip_list.
     */
    final static class ListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subTitle;

        public ListViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(android.R.id.icon);
            this.title = view.findViewById(android.R.id.text1);
            this.subTitle = view.findViewById(android.R.id.text2);
        }

        static TextView getSubTitle(ListViewHolder holder) {
            return holder.subTitle;
        }

        static ImageView getIcon(ListViewHolder holder) {
            return holder.icon;
        }

        static TextView getTitle(ListViewHolder holder) {
            return holder.title;
        }
    }
}
