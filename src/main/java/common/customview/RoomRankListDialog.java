/*
 * Shows a dialog that loads a chat room's daily and weekly rank lists and shows them as two tabbed
 * pages of ranked users. onViewCreated builds one list adapter per period and a pager adapter that
 * holds both, then starts the rank request on the worker pool. The result flows from fetchRankList
 * to the callback in onViewCreated, which asks RoomDataManager to load any users not yet cached
 * and hands both lists to handleRankUpdate. That method fills the static user cache and then, on
 * the main thread, swaps the lists into the adapters and sets the pages' empty hints. Row binding
 * and item clicks both read that cache by user id.
 */
package common.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import callback.UpdateCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestParams;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.chatroom.RoomDataManager;
import app.billing.GestureExclusionUtils;
import model.UserInfo2;
import app.chatutil.ServerUrls;
import util.Pair2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import live.alohanow.chatroom.R;

import org.json.JSONArray;

public class RoomRankListDialog extends DialogFragment {

    /**
     * Argument key under which show stores the room id that onViewCreated reads back.
     */
    private static final String KEY_ID = "key";
    private String mRoomId;
    private ViewPager2 mViewPager;
    private Activity mContext;
    /**
     * Static, so the cache is shared by every dialog instance and adapter and outlives a single
     * dialog; later dialogs find users already cached and leave them out of the load request. Keys
     * are user ids as returned by getUserId.
     */
    private static Map<String, UserInfo2> mUserInfos = new HashMap<>();

    /**
     * The runnable is queued on the shared worker pool, so the request in fetchRankList runs off
     * the calling thread. The callback is also invoked from there.
     */
    private void getRankList(UpdateCallback cb) {
        ServerUrls.workerPool.execute(new MusicLocalRunnable(this, cb, 1));
    }

    // Called from the background runnable started in getRankList.
    public static void runFetchRankList(RoomRankListDialog dialog, UpdateCallback cb) {
        dialog.fetchRankList(cb);
    }

    /**
     * Sends the rank request and turns the "d" and "w" arrays of the response into two lists of
     * {id, points} pairs, reporting them to cb as one Pair2 with day first and week second.
     */
    private void fetchRankList(UpdateCallback cb) {
        ApiRequest req = null;
        try {
            req = new RankReq(mRoomId);
            int errorCode = req.getJSONResult();
            // Zero is the only code treated as success. For example, a "d" array of two entries
            // gives a day list of two String arrays, each holding the entry's "h" string and its
            // "pts" integer as text.
            if (errorCode == 0) {
                JSONArray dayList = req.response.getJSONArray("d");
                JSONArray weekList = req.response.getJSONArray("w");
                ArrayList<String[]> dayRankList = new ArrayList<>(dayList.length() + 1);
                for (int i = 0; i < dayList.length(); i++) {
                    var jData = dayList.getJSONObject(i);
                    // The server order is kept. RankListAdapter treats index 0 as rank 1, so this
                    // order is the shown ranking.
                    dayRankList.add(new String[]{jData.getString("h"), String.valueOf(jData.getInt("pts"))});
                }
                ArrayList<String[]> weekRankList = new ArrayList<>(weekList.length() + 1);
                for (int i = 0; i < weekList.length(); i++) {
                    var jData = weekList.getJSONObject(i);
                    weekRankList.add(new String[]{jData.getString("h"), String.valueOf(jData.getInt("pts"))});
                }
                cb.onUpdate(0, new Pair2<>(dayRankList, weekRankList));
            } else {
                // A non-zero code is passed with null data. The callback in onViewCreated acts
                // only on code 0 with Pair2 data, so the lists stay empty.
                cb.onUpdate(errorCode, null);
            }
        } catch (Exception e) {
            // Exceptions such as a missing array or key end up here. cb is not called on this
            // path.
            e.printStackTrace();
        }
    }

    /**
     * Request for one room's rank lists. The room id is sent under "k" together with the fixed "f"
     * parameter.
     */
    private static class RankReq extends ApiRequest {
        public RankReq(String roomId) {
            super(true, true);
            RequestParams req = this.request;
            RoomDataManager.requireSession();
            req.putString("f", "l");
            this.request.putString("k", roomId);
        }

        @Override
        protected String getRequestURL() {
            return "https://api.example/chatroom/grank";
        }
    }

    // Called from the fragment result listener registered in onViewCreated.
    public static void dispatchFragmentResult(RoomRankListDialog dialog, String request, Bundle result) {
        dialog.onResultUpdated(request, result);
    }

    /**
     * Only the "up_result" key closes the dialog. Any other request key is ignored.
     */
    private void onResultUpdated(String request, Bundle result) {
        if (TextUtils.equals("up_result", request)) {
            dismiss();
        }
    }

    // Called once the missing user infos have been loaded.
    public static void dispatchUsersLoaded(ArrayList<String[]> dayRankList, ArrayList<String[]> weekRankList, RankListAdapter adapter1, RankListAdapter adapter2, RankPagerAdapter vpAdapter, int errorCode, Object data) {
        handleRankUpdate(dayRankList, weekRankList, adapter1, adapter2, vpAdapter, errorCode, data);
    }

    /**
     * Caches each ranked user that RoomDataManager already holds, from both lists, before the UI
     * update is posted. This ordering lets the rebinds that follow find names, avatars and crowns
     * in mUserInfos. Ids that getUser cannot resolve stay uncached and are bound with the fallback
     * avatar.
     */
    private static void handleRankUpdate(ArrayList<String[]> dayRankList, ArrayList<String[]> weekRankList, RankListAdapter adapter1, RankListAdapter adapter2, RankPagerAdapter vpAdapter, int errorCode, Object data) {
        for (String[] info : dayRankList) {
            var user = RoomDataManager.getUser(info[0]);
            if (user != null) {
                mUserInfos.put(user.getUserId(), user);
            }
        }
        for (String[] info : weekRankList) {
            var user = RoomDataManager.getUser(info[0]);
            if (user != null) {
                mUserInfos.put(user.getUserId(), user);
            }
        }

        // RecyclerView adapter notifications must happen on the main thread, so the list swap and
        // hint update are posted to the main looper rather than run on the calling thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            adapter1.updateList(dayRankList);
            adapter2.updateList(weekRankList);
            // The flags are in page order, day then week, and match the order of the adapters
            // passed to RankPagerAdapter. An empty list shows its page's hint view.
            vpAdapter.updateHintView(new boolean[]{dayRankList.size() == 0, weekRankList.size() == 0});
        });
    }

    // Called from the close button's click listener.
    public static void dispatchCloseClick(RoomRankListDialog dialog, View btn) {
        dialog.onCloseClicked(btn);
    }

    private void onCloseClicked(View btn) {
        dismiss();
    }

    // Called from the tab configuration strategy of the TabLayoutMediator.
    public static void configureTab(TabLayout.Tab tab, int position) {
        setTabTitle(tab, position);
    }

    /**
     * Position 0 is the day page. Every other position gets the week title, and the pager has two
     * pages.
     */
    private static void setTabTitle(TabLayout.Tab tab, int position) {
        if (position == 0) {
            tab.setText(R.string.ch_last_24_hours);
        } else {
            tab.setText(R.string.ch_last_7_days);
        }
    }

    /**
     * The room id goes into the fragment arguments rather than a field. This way a dialog
     * recreated by the fragment manager still finds it in onViewCreated.
     */
    public static void show(FragmentActivity ctx, String roomId) {
        RoomRankListDialog dlg = new RoomRankListDialog();
        Bundle args = new Bundle();
        args.putString(KEY_ID, roomId);
        dlg.setArguments(args);
        dlg.show(ctx.getSupportFragmentManager(), "roomRankdlg");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.room_rank_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mRoomId = getArguments().getString(KEY_ID);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Width comes from a fixed dimension. Height is the smaller of the rank-list dimension and
        // the display height, so the dialog is capped on short screens.
        getDialog().getWindow().setLayout(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_member_width), Math.min(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_rank_list_height), GestureExclusionUtils.getDisplayHeight(mContext)));

        // The listener is bound to the view lifecycle owner, so it is removed with the view and
        // cannot dismiss a dialog whose view is gone.
        getParentFragmentManager().setFragmentResultListener("up_result", getViewLifecycleOwner(), new DialogCallbackHandler(this));
        view.findViewById(R.id.btn_close).setOnClickListener(new ChatroomClickListener(this, 3));

        // Looks the clicked id up only in the cache. A user who never got loaded opens no profile
        // and the click does nothing.
        OnItemClickListener listener = (userId) -> {
            var user = mUserInfos.get(userId);
            if (user != null) {
                UserProfileDialog.showDialog(((FragmentActivity) mContext).getSupportFragmentManager(), user);
            }
        };

        RankListAdapter dayAdapter = new RankListAdapter(mContext, listener);
        RankListAdapter weekAdapter = new RankListAdapter(mContext, listener);
        RankPagerAdapter vpAdapter = new RankPagerAdapter(mContext, new RankListAdapter[]{dayAdapter, weekAdapter});

        // Runs on the thread that fetchRankList runs on. On an error code or unexpected data
        // nothing further happens: the adapters keep their empty lists and the hints stay hidden.
        getRankList((errorCode, data) -> {
            if (errorCode == 0 && data instanceof Pair2) {
                Pair2<ArrayList<String[]>, ArrayList<String[]>> rankLists = (Pair2<ArrayList<String[]>, ArrayList<String[]>>) data;
                var dayList = rankLists.first;
                var weekList = rankLists.second;
                // The set removes duplicates, since a user can rank in both the day and the week
                // list. Only ids missing from the cache are requested.
                var uids = new HashSet<String>();
                for (String[] info : dayList) {
                    if (!mUserInfos.containsKey(info[0])) {
                        uids.add(info[0]);
                    }
                }
                for (String[] info : weekList) {
                    if (!mUserInfos.containsKey(info[0])) {
                        uids.add(info[0]);
                    }
                }
                ArrayList<String> sids = new ArrayList<>(uids);
                RoomDataManager.loadUsers(sids, new RoomRankUpdateListener(dayAdapter, dayList, weekAdapter, weekList, vpAdapter));
            }
        });

        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // The adapter has to be set before TabLayoutMediator.attach, which rejects a ViewPager2
        // without an adapter.
        mViewPager.setAdapter(vpAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, mViewPager, new RoomRankTabConfigurer()).attach();
    }

    private interface OnItemClickListener {
        void onItemClick(String userId);
    }

    /**
     * Row 0 is a podium header holding ranks 1 to 3. Every later row shows one user from rank 4
     * on, so adapter position p maps to list index p + 2 and displayed rank p + 3.
     */
    static class RankListAdapter extends RecyclerView.Adapter<RankItemVH> {
        private ArrayList<String[]> mDataList = new ArrayList<>();
        private final Activity mActivity;
        private final LayoutInflater mInflater;
        private final OnItemClickListener mItemListener;

        public RankListAdapter(Activity ctx, OnItemClickListener listener) {
            super();
            mActivity = ctx;
            mInflater = LayoutInflater.from(ctx);
            mItemListener = listener;
            // Ids are the positions themselves. This matches notifyDataSetChanged replacing the
            // whole list at once.
            setHasStableIds(true);
        }

        @Override
        public RankItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 comes only from position 0 (see getItemViewType). Its three child slots
            // are wired once here, with no per-bind state.
            if (viewType == 1) {
                RankItemVH vh;
                View v = mInflater.inflate(R.layout.item_gift_rank_header, parent, false);
                ViewGroup group = (ViewGroup) v;
                group.getChildAt(0).setOnClickListener(new RankClickListener(this, 0));
                group.getChildAt(1).setOnClickListener(new IndexedClickListener(this, 0));
                group.getChildAt(2).setOnClickListener(new RankListClickListener(this, 0));
                vh = new RankItemVH(v);
                return vh;
            } else {
                View view = mInflater.inflate(R.layout.item_gift_rank, parent, false);
                RankItemVH vh = new RankItemVH(view);
                int gravity = androidx.core.view.GravityCompat.START;
                int direction = parent.getLayoutDirection() == 1 ? 5 : 3;
                // Sets the name's horizontal gravity from the parent's layout direction, combined
                // with vertical centering.
                RankItemVH.getName(vh).setGravity(direction | Gravity.CENTER_VERTICAL);

                // One listener per holder. It resolves the position at click time, so it stays
                // correct after the holder is rebound.
                view.setOnClickListener(new RankItemClickListener(0, this, vh));

                return vh;
            }
        }

        @Override
        public void onBindViewHolder(RankItemVH vh, int position) {
            // Fills only as many podium slots as there are entries. With 2 entries, the rank 3
            // slot keeps whatever it showed before.
            if (position == 0) {
                if (mDataList.size() >= 1) {
                    bindItemTop3(vh.itemView, 1, mDataList.get(0));
                }
                if (mDataList.size() >= 2) {
                    bindItemTop3(vh.itemView, 2, mDataList.get(1));
                }
                if (mDataList.size() >= 3) {
                    bindItemTop3(vh.itemView, 3, mDataList.get(2));
                }
            } else {
                // Example: with 5 entries, position 1 binds index 3 as rank 4, and position 2
                // binds index 4 as rank 5.
                bindItem(vh, position + 3, mDataList.get(position + 2));
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            // Rows other than the header use the base class's default view type.
            return super.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a standard row. For a user missing from the cache, the name is empty, the avatar
         * is built from the id alone and the crown is cleared.
         */
        private void bindItem(RankItemVH vh, int rank, String[] itemData) {
            RankItemVH.getRank(vh).setText(String.valueOf(rank));
            RankItemVH.getPoints(vh).setText(itemData[1]);
            UserInfo2 info = mUserInfos.get(itemData[0]);
            String name = "";
            String avatar = null;
            if (info == null) {
                avatar = RoomDataManager.buildAvatarUrl(0, itemData[0], "");
                // The crown is cleared in both fallback branches because recycled holders would
                // otherwise keep the previous user's crown image.
                RankItemVH.getSvgaView(vh).setImageDrawable(null);
            } else {
                name = info.getName();
                avatar = RoomDataManager.getAvatarUrl(info);
                String crownUrl = RoomDataManager.getCrownUrl(info);
                if (TextUtils.isEmpty(crownUrl)) {
                    RankItemVH.getSvgaView(vh).setImageDrawable(null);
                } else {
                    Glide.with(mActivity)
                            .load(crownUrl)
                            .into(RankItemVH.getSvgaView(vh));
                }
            }
            RankItemVH.getName(vh).setText(name);
            ((RequestBuilder) Glide.with(mActivity)
                    .load(avatar)
                    .circleCrop())
                    .into(RankItemVH.getIcon(vh));
        }

        /**
         * Podium slots are laid out second, first, third. Rank 1 goes to child 1 in the middle,
         * rank 2 to child 0 and rank 3 to child 2; any other rank is ignored.
         */
        private void bindItemTop3(View parent, int rank, String[] itemData) {
            ViewGroup group = (ViewGroup) parent;
            View childAt = null;
            if (rank == 1) {
                childAt = group.getChildAt(1);
            } else if (rank == 2) {
                childAt = group.getChildAt(0);
            } else if (rank == 3) {
                childAt = group.getChildAt(2);
            } else {
                return;
            }
            TextView r = childAt.findViewById(android.R.id.text1);
            TextView tv2 = childAt.findViewById(android.R.id.title);
            TextView tv3 = childAt.findViewById(android.R.id.text2);
            ImageView iconView = childAt.findViewById(android.R.id.icon);
            CustomSVGAView2 svgaView = childAt.findViewById(android.R.id.icon1);
            r.setText(String.valueOf(rank));
            tv3.setText(itemData[1]);
            UserInfo2 info = mUserInfos.get(itemData[0]);
            String name = "";
            String avatar = null;
            if (info == null) {
                avatar = RoomDataManager.buildAvatarUrl(0, itemData[0], "");
                svgaView.setImageDrawable(null);
            } else {
                name = info.getName();
                avatar = RoomDataManager.getAvatarUrl(info);
                String crownUrl = RoomDataManager.getCrownUrl(info);
                if (TextUtils.isEmpty(crownUrl)) {
                    svgaView.setImageDrawable(null);
                } else {
                    Glide.with(mActivity)
                            .load(crownUrl)
                            .into(svgaView);
                }
            }
            tv2.setText(name);
            ((RequestBuilder) Glide.with(mActivity)
                    .load(avatar)
                    .circleCrop())
                    .into(iconView);
        }

        public void updateList(ArrayList<String[]> list) {
            // Keeps the caller's list reference and replaces the old list. Positions are then
            // recomputed from scratch by notifyDataSetChanged.
            this.mDataList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (mDataList.size() == 0) {
                return 0;
            } else if (mDataList.size() <= 3) {
                return 1;
            } else {
                return mDataList.size() - 2;
            }
        }

        // Entry points for the click listeners set in onCreateViewHolder.
        public static void dispatchItemClick(RankListAdapter adapter, RankItemVH vh, View v) {
            adapter.onItemClicked(vh, v);
        }

        public static void dispatchFirstItemClick(RankListAdapter adapter, View btn) {
            adapter.onFirstItemClicked(btn);
        }

        public static void dispatchSecondItemClick(RankListAdapter adapter, View btn) {
            adapter.onSecondItemClicked(btn);
        }

        public static void dispatchThirdItemClick(RankListAdapter adapter, View btn) {
            adapter.onThirdItemClicked(btn);
        }

        private void onSecondItemClicked(View btn) {
            // The podium click handlers check the list size first, so tapping an empty slot, for
            // example rank 2 when only one user ranked, does nothing.
            if (mDataList.size() >= 2) {
                var info = mDataList.get(1);
                mItemListener.onItemClick(info[0]);
            }
        }

        private void onFirstItemClicked(View btn) {
            if (mDataList.size() >= 1) {
                var info = mDataList.get(0);
                mItemListener.onItemClick(info[0]);
            }
        }

        private void onThirdItemClicked(View btn) {
            if (mDataList.size() >= 3) {
                var info = mDataList.get(2);
                mItemListener.onItemClick(info[0]);
            }
        }

        private void onItemClicked(RankItemVH vh, View v) {
            // The test pos > 0 excludes the header row and also NO_POSITION (-1), which a holder
            // reports while it is detached or pending an update.
            int pos = vh.getBindingAdapterPosition();
            if (pos > 0) {
                var info = mDataList.get(pos + 2);
                mItemListener.onItemClick(info[0]);
            }
        }
    }

    /**
     * Caches views by the android id constants. The podium slots in bindItemTop3 use the same ids.
     */
    static class RankItemVH extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final CustomSVGAView2 svgaView;
        private final TextView name;
        private final TextView rank;
        private final TextView points;

        public RankItemVH(View itemView) {
            super(itemView);
            icon = itemView.findViewById(android.R.id.icon);
            svgaView = itemView.findViewById(android.R.id.icon1);
            name = itemView.findViewById(android.R.id.title);
            rank = itemView.findViewById(android.R.id.text1);
            points = itemView.findViewById(android.R.id.text2);
        }

        static ImageView getIcon(RankItemVH vh) {
            return vh.icon;
        }

        static CustomSVGAView2 getSvgaView(RankItemVH vh) {
            return vh.svgaView;
        }

        static TextView getName(RankItemVH vh) {
            return vh.name;
        }

        static TextView getRank(RankItemVH vh) {
            return vh.rank;
        }

        static TextView getPoints(RankItemVH vh) {
            return vh.points;
        }
    }

    /**
     * Supplies one page per list adapter, each a vertical RecyclerView with an empty-state hint.
     */
    static class RankPagerAdapter extends RecyclerView.Adapter<RankPagerVH> {

        /**
         * Both hints start hidden until updateHintView reports the real sizes.
         */
        private boolean[] mListEmpty = new boolean[]{false, false};
        private final Activity mActivity;
        private final LayoutInflater mInflater;
        private final RankListAdapter[] mAdapters;

        public RankPagerAdapter(Activity ctx, RankListAdapter[] adapters) {
            super();
            mActivity = ctx;
            mInflater = LayoutInflater.from(ctx);
            mAdapters = adapters;
        }


        @Override
        public RankPagerVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.layout_list, parent, false);
            RankPagerVH vh = new RankPagerVH(view);
            vh.rv.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.VERTICAL, false));
            return vh;
        }

        @Override
        public void onBindViewHolder(RankPagerVH vh, int position) {
            vh.rv.setAdapter(mAdapters[position]);
            // INVISIBLE hides the hint but keeps its space in the page layout.
            vh.mHintView.setVisibility(mListEmpty[position] ? View.VISIBLE : View.INVISIBLE);
        }

        public void updateHintView(boolean[] listEmpty) {
            // The array is indexed by page position in onBindViewHolder, so it needs at least as
            // many entries as mAdapters.
            this.mListEmpty = listEmpty;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mAdapters.length;
        }
    }

    /**
     * Holds the page's list view and hint view, found by the android list and hint ids in
     * layout_list.
     */
    private static class RankPagerVH extends RecyclerView.ViewHolder {
        public final RecyclerView rv;
        public final View mHintView;

        public RankPagerVH(View itemView) {
            super(itemView);
            rv = itemView.findViewById(android.R.id.list);
            mHintView = itemView.findViewById(android.R.id.hint);
        }
    }
}
