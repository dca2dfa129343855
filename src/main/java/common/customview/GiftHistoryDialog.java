/*
 * Shows a two-tab dialog of gift records, with the first tab for gifts sent and the second for
 * gifts received; each tab is a four-column grid backed by its own paged loader. Each
 * GiftListAdapter creates a DataFetchHelper, which requests records older than the last one it
 * holds on a worker thread. The helper then resolves missing user profiles through RoomDataManager
 * and posts a copy of its whole accumulated list to LiveData that the adapter observes. The
 * pager's scroll listener asks for more when the end is visible, and the helper's isLoading and
 * noMore flags drop calls while a page is in flight or after an empty page. Both adapters write
 * their sizes into a shared array so the empty hint follows the visible tab.
 */
package common.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.billing.AppUtils;
import app.billing.GestureExclusionUtils;
import callback.UpdateCallback;
import app.chatroom.RoomDataManager;
import app.chatutil.ServerUrls;
import app.gift.GiftConfig;
import app.gift.GiftUrls;
import model.UserInfo2;
import model.UserItem;
import app.request.UserListRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.alohanow.R;

public class GiftHistoryDialog extends DialogFragment {

    /**
     * Accumulates one direction of gift history page by page; TYPE_SEND true means the counterpart
     * shown per record is the receiver (toId), false means the sender (fromId).
     */
    static class DataFetchHelper {
        /**
         * Profile cache keyed by user id; it is static, so both tabs' helpers and later dialogs
         * share it, and nothing here removes entries.
         */
        private static Map<String, UserInfo2> mUserInfos = new HashMap<>();
        /**
         * Records fetched so far in arrival order; the last entry's time is the cursor for the
         * next request, so each page is appended at the end.
         */
        private final ArrayList<UserItem> mDataList = new ArrayList<>();
        /**
         * Set once an empty page arrives and never reset, so after that this helper stops fetching
         * for good.
         */
        private boolean noMore = false;
        /**
         * Guards against overlapping requests; every result path in the callbacks clears it again.
         */
        private boolean isLoading = false;
        private final Activity mActivity;
        private final boolean TYPE_SEND;
        private MutableLiveData<ArrayList<UserItem>> mLiveData =
                new MutableLiveData<>();

        public DataFetchHelper(Activity activity, boolean b) {
            mActivity = activity;
            TYPE_SEND = b;
        }

        public String getAvatar(UserItem userItem) {
            return RoomDataManager.getAvatarUrl(getUserData(userItem));
        }

        /**
         * Returns the counterpart's cached name, or an empty string until that profile is cached;
         * rows bound early get their name on the next posted list, which rebinds everything.
         */
        public String getName(UserItem userItem) {
            String id = TYPE_SEND ? userItem.toId : userItem.fromId;
            UserInfo2 userItem2 = mUserInfos.get(id);
            if (userItem2 == null) {
                return "";
            }

            return userItem2.getName();
        }


        /**
         * Sent records show the bare name, received records wrap it in the you_receive_gift
         * string; an uncached profile yields an empty name in both cases.
         */
        public String getText(UserItem userItem) {
            String id = TYPE_SEND ? userItem.toId : userItem.fromId;
            UserInfo2 userItem2 = mUserInfos.get(id);
            String x;
            if (userItem2 == null) {
                x = "";
            } else {
                x = userItem2.getName();
            }
            if (TYPE_SEND) {
                return x;
            }

            return mActivity.getString(R.string.you_receive_gift, x);
        }

        /**
         * Never returns null: an uncached id gets a placeholder built from type 0, the id and
         * empty strings, so avatar, crown and click handling still have an id.
         */
        public UserInfo2 getUserData(UserItem userItem) {
            String userId = TYPE_SEND ? userItem.toId : userItem.fromId;
            UserInfo2 userItem2 = mUserInfos.get(userId);
            if (userItem2 == null) {
                userItem2 = new UserInfo2(0, userId, "", "");
            }
            return userItem2;
        }

        /**
         * Returns false and does nothing while a request is pending or after the end was reached;
         * otherwise returns true, even when the offline branch reports failure at once.
         */
        public boolean loadData() {
            if (isLoading || noMore) {
                return false;
            }
            isLoading = true;
            // Cursor 0 requests the first page; with held records timed 500, 400 and 300, the next
            // request passes 300.
            long lastTimestamp = 0;
            if (mDataList.size() != 0) {
                lastTimestamp = mDataList.get(mDataList.size() - 1).time;
            }
            DataFetchUpdateCallback callback =
                    new DataFetchUpdateCallback(this,
                            lastTimestamp);
            Activity activity = mActivity;
            boolean type_send = TYPE_SEND;
            UpdateCallback mUpdateCallback = callback;
            long time = lastTimestamp;
            // Offline, the callback runs synchronously on this thread with a nonzero type, which
            // only clears isLoading, so a later scroll can retry.
            if (!AppUtils.isNetworkConnected(activity)) {
                // Not connected: report a failure code so loading stops
                mUpdateCallback.onUpdate(19235, null);
            } else {
                // The request runs on the shared worker pool, so callbacks may arrive off the main
                // thread; that is why results go out through postValue.
                ServerUrls.workerPool.execute(() -> {
                    UserListRequest.fetchUsers(type_send, time, mUpdateCallback);
                });
            }
            return true;
        }

        public LiveData<ArrayList<UserItem>> getLiveData() {
            return mLiveData;
        }

        /**
         * Handles one page result; mTimestamp keeps the cursor that produced the page, so an empty
         * first page can be told apart from a later one.
         */
        private static class DataFetchUpdateCallback implements UpdateCallback {
            private final DataFetchHelper mHelper;
            private final long mTimestamp;

            public DataFetchUpdateCallback(DataFetchHelper dataFetchHelper,
                                           long timestamp) {
                mHelper = dataFetchHelper;
                mTimestamp = timestamp;
            }

            @Override
            public void onUpdate(int type, Object data) {
                // Only type 0 with an ArrayList counts as success; anything else just clears
                // isLoading and leaves noMore alone, so the same page can be requested again.
                if (type == 0 &&
                        data instanceof
                                ArrayList) {
                    ArrayList<UserItem> list = (ArrayList<UserItem>) data;
                    if (list.size() == 0) {
                        mHelper.noMore = true;
                        mHelper.isLoading = false;

                        // An empty first page still publishes the empty list so the tab learns it
                        // has no items; an empty later page posts nothing because the list has not
                        // changed.
                        if (mTimestamp == 0) {
                            mHelper.mLiveData.postValue(new ArrayList<>(mHelper.mDataList));
                        }
                        return;
                    }
                    // Seeds the cache with an entry for the current icon key built from the room's
                    // fields, so that id is never passed to loadUsers.
                    if(!mUserInfos.containsKey(RoomDataManager.currentIconKey)) {
                        mUserInfos.put(RoomDataManager.currentIconKey,new UserInfo2(RoomDataManager.roomType, RoomDataManager.currentIconKey, RoomDataManager.chatRoomId, RoomDataManager.roomName));
                    }
                    // Gathers every id the cache lacks, from the new page and from records already
                    // held.
                    ArrayList<String> toUpdate = new ArrayList<>();
                    updateTargetUsers(toUpdate, list);
                    updateTargetUsers(toUpdate, mHelper.mDataList);
                    // When every profile is known, the page is appended and published at once;
                    // otherwise the append waits until the profiles arrive, so rows appear with
                    // names.
                    if (toUpdate.size() == 0) {
                        mHelper.mDataList.addAll(list);
                        mHelper.mLiveData.postValue(new ArrayList<>(mHelper.mDataList));
                        mHelper.isLoading = false;
                    } else {
                        UserDataUpdateCallback callback =
                                new UserDataUpdateCallback(mHelper, list);
                        RoomDataManager.loadUsers(toUpdate, callback);
                    }
                } else {
                    mHelper.isLoading = false;
                }
            }

            /**
             * Finishes a deferred page by caching whatever profiles arrived, then appending the
             * page even when the lookup failed, in which case rows use placeholder data.
             */
            private static class UserDataUpdateCallback implements UpdateCallback {
                private final DataFetchHelper mHelper;
                private final ArrayList<UserItem> mDataList;

                public UserDataUpdateCallback(DataFetchHelper helper,
                                              ArrayList<UserItem> dataList) {

                    mHelper = helper;
                    mDataList = dataList;
                }

                @Override
                public void onUpdate(int type, Object data) {
                    if (type == 0 && data instanceof ArrayList) {
                        ArrayList<UserInfo2> list = (ArrayList<UserInfo2>) data;
                        for (UserInfo2 item :
                                list) {
                            mUserInfos.put(item.getUserId(), item);
                        }
                    }
                    mHelper.mDataList.addAll(mDataList);
                    mHelper.mLiveData.postValue(new ArrayList<>(mHelper.mDataList));
                    mHelper.isLoading = false;
                }
            }

            /**
             * Checks both fromId and toId of each record, whatever the tab's direction, so both
             * parties end up in the shared cache.
             */
            private static void updateTargetUsers(List<String> usersToUpdate
                    , List<UserItem> dataToCheck) {
                for (UserItem item :
                        dataToCheck) {
                    if (!mUserInfos.containsKey(item.fromId)) {
                        usersToUpdate.add(item.fromId);
                    }
                    if (!mUserInfos.containsKey(item.toId)) {
                        usersToUpdate.add(item.toId);
                    }
                }
            }
        }
    }

    /**
     * Binds one tab's records; mType 0 is the sent tab and any other value is the received tab.
     * The constructor starts the first load and observes with the parent's view lifecycle owner,
     * so it must be built once the fragment view exists.
     */
    static class GiftListAdapter extends RecyclerView.Adapter<GiftListVH> {
        private final Activity mActivity;
        private final LayoutInflater mInflater;
        private final DataFetchHelper mDataFetcher;
        private final GiftItemCallback mCallback;
        private final int mType;
        /**
         * Replaced wholesale on each delivery by the copy the helper posted.
         */
        private ArrayList<UserItem> mDataList = new ArrayList<>();

        public GiftListAdapter(Fragment mParent, int mType,
                               GiftItemCallback mCallback) {
            this.mActivity = mParent.getActivity();
            this.mInflater = LayoutInflater.from(mActivity);
            this.mType = mType;
            this.mCallback = mCallback;
            this.mDataFetcher = new DataFetchHelper(mActivity, mType == 0);
            mDataFetcher.loadData();
            mDataFetcher.getLiveData().observe(mParent.getViewLifecycleOwner(),
                    list -> handleDataUpdate(this, list));
            // Ids are positions (see getItemId), which stay matched to their records because new
            // records are only appended at the end.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public void loadMore() {
            mDataFetcher.loadData();
        }


        /**
         * Swaps in the whole list and redraws everything; the subclasses in onViewCreated override
         * this to record the tab's size.
         */
        public void updateData(ArrayList<UserItem> list) {
            mDataList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull GiftListVH giftListVH, int i) {
            UserItem userItem = mDataList.get(i);
            Glide.with(mActivity).load(GiftUrls.getImageUrl(userItem.giftId)).into(giftListVH.icon);
            // Shows the per-gift value with integer division, e.g. total 150 and count 3 shows 50.
            giftListVH.text1.setText(""+(userItem.total/userItem.count));
            giftListVH.text2.setText(DateUtils.getRelativeTimeSpanString(mActivity, userItem.time));

            giftListVH.title.setText(mDataFetcher.getName(userItem));

            // A single gift shows no multiplier; a count of 5 fills the multiply string with 5.
            if (userItem.count == 1) {
                giftListVH.tvCount.setText("");
            } else {
                giftListVH.tvCount.setText(mActivity.getString(live.alohanow.chatroom.R.string.multiply, userItem.count));
            }
            String avatarUrl = mDataFetcher.getAvatar(userItem);
            Glide.with(mActivity).load(avatarUrl).circleCrop().into(giftListVH.icon1);

            // An empty crown URL clears the image, so a recycled holder does not keep the previous
            // row's crown.
            String crownUrl = RoomDataManager.getCrownUrl(mDataFetcher.getUserData(userItem));
            if (TextUtils.isEmpty(crownUrl)) {
                giftListVH.svgaView.setImageDrawable(null);
            } else {
                Glide.with(mActivity).load(crownUrl).into(giftListVH.svgaView);
            }
        }

        @NonNull
        @Override
        public GiftListVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = mInflater.inflate(live.alohanow.chatroom.R.layout.item_gift_history, viewGroup,
                    false);
            GiftListVH giftListVH = new GiftListVH(view);
            // One listener per holder; the row is looked up by position at click time, not at
            // creation.
            view.setOnClickListener(v -> onItemClicked(this, giftListVH, v));
            return giftListVH;
        }

        public static void handleDataUpdate(GiftListAdapter adapter, ArrayList
                userItems) {
            adapter.updateData(userItems);
        }

        public static void onItemClicked(GiftListAdapter adapter,
                                         GiftListVH
                                                 giftListVH, View view) {
            // A negative position means the holder is not bound to a row right now, so the click
            // is ignored.
            int position = giftListVH.getBindingAdapterPosition();
            if (position < 0) return;
            if (adapter.mCallback != null) {
                UserItem item = adapter.mDataList.get(position);
                UserInfo2 userData = adapter.mDataFetcher.getUserData(item);
                adapter.mCallback.onItemClick(adapter.mType, item,
                        userData);
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private static class GiftPagerVH extends RecyclerView.ViewHolder {
        public GiftPagerVH(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * One page per list adapter; each page is a RecyclerView that receives that tab's adapter when
     * bound.
     */
    private static class GiftPagerAdapter extends RecyclerView.Adapter<GiftPagerVH> {
        private final Activity mActivity;
        private final LayoutInflater mInflater;
        private final GiftListAdapter[] mAdapters;

        public GiftPagerAdapter(Activity mActivity,
                                GiftListAdapter[] mAdapters) {
            this.mActivity = mActivity;
            this.mInflater = LayoutInflater.from(mActivity);
            this.mAdapters = mAdapters;
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mAdapters.length;
        }

        @Override
        public void onBindViewHolder(@NonNull GiftPagerVH giftPagerVH, int i) {
            RecyclerView view = (RecyclerView) giftPagerVH.itemView;
            view.setAdapter(mAdapters[i]);
        }

        @NonNull
        @Override
        public GiftPagerVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            RecyclerView view = (RecyclerView) mInflater.inflate(live.alohanow.chatroom.R.layout.list,
                    viewGroup, false);
            GiftPagerVH holder = new GiftPagerVH(view);
            // Four columns per row.
            GridLayoutManager layoutManager = new GridLayoutManager(viewGroup.getContext(), 4);
            view.setLayoutManager(layoutManager);
            // On every scroll-state change, reaching the last item asks that tab to load more.
            // With 20 items, a last visible index of 19 meets 20 - 1, and an empty list gives -1
            // >= -1. Repeats while a request is pending are dropped by loadData.
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // The page holder's position picks which tab's adapter to extend; it is
                    // negative while unbound.
                    int currentPosition = holder.getBindingAdapterPosition();
                    if (currentPosition < 0) return;
                    if (layoutManager.findLastVisibleItemPosition() >= mAdapters[currentPosition].getItemCount() - 1) {
                        mAdapters[currentPosition].loadMore();
                    }
                }
            });
            return holder;
        }
    }

    /**
     * Holds the row views: icon is the gift image, icon1 the round avatar, and svgaView the crown
     * image.
     */
    static class GiftListVH extends RecyclerView.ViewHolder {
        private final TextView text1;
        private final TextView text2;
        private final ImageView icon;
        private final ImageView icon1;
        private final TextView title;
        private final TextView tvCount;
        private final CustomSVGAView2 svgaView;

        public GiftListVH(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(android.R.id.icon);
            this.icon1 = itemView.findViewById(android.R.id.icon1);
            this.title = itemView.findViewById(android.R.id.title);
            this.text1 = itemView.findViewById(android.R.id.text1);
            this.text2 = itemView.findViewById(android.R.id.text2);
            this.tvCount = itemView.findViewById(live.alohanow.chatroom.R.id.tv_count);
            this.svgaView = itemView.findViewById(live.alohanow.chatroom.R.id.iv_crown);
        }
    }

    /**
     * Receives the tab type, the tapped record and its profile, which getUserData keeps non-null.
     */
    private interface GiftItemCallback {
        void onItemClick(int type, UserItem item, UserInfo2 userInfo);
    }

    public GiftHistoryDialog() {
    }

    /**
     * Shows a fresh dialog under the tag "gifthistory" on the activity's support fragment manager.
     */
    public static void launch(FragmentActivity mActivity) {
        GiftHistoryDialog dialog = new GiftHistoryDialog();
        dialog.show(mActivity.getSupportFragmentManager(), "gifthistory");
    }

    @Override
    public View onCreateView(LayoutInflater i, @Nullable ViewGroup v,
                             @Nullable Bundle b) {
        return i.inflate(live.alohanow.chatroom.R.layout.dialog_gift_history, v, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Full screen width; the height is the dimension resource capped at the display height,
        // e.g. 600 against a display of 500 gives 500.
        int targetWidth = AppUtils.getScreenWidth(getActivity());
        int targetHeight = getContext().getResources()
                .getDimensionPixelSize(live.alohanow.chatroom.R.dimen.dialog_rank_list_height);
        targetHeight = Math.min(targetHeight, GestureExclusionUtils.getDisplayHeight(getActivity()));
        getDialog().getWindow().setLayout(targetWidth,
                targetHeight);
        // A transparent window lets the layout draw its own background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Fills in a default base URL for the gift config when none is set.
        if (TextUtils.isEmpty(GiftConfig.baseUrl)) {
            GiftConfig.baseUrl = "https://cdn.example/";
        }
        ViewPager2 mViewPager = view.findViewById(live.alohanow.chatroom.R.id.view_pager);
        mViewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // A row whose profile id equals the current icon key shows a toast instead of opening a
        // profile.
        GiftItemCallback mCallback = (type, userItem, userInfo) -> {
            if (TextUtils.equals(userInfo.getUserId(),RoomDataManager.currentIconKey)){
                AppUtils.showShortToast(R.string.this_is_yourself,getActivity());
                return;
            }
            UserProfileDialog.showDialog(getParentFragmentManager(),userInfo);
        };
        TextView mEmptyTV = view.findViewById(live.alohanow.chatroom.R.id.tv_empty);
        // Index 0 is the sent tab and index 1 the received tab, matching the page positions; -1
        // means that tab has not delivered yet, which keeps the hint hidden.
        int[] dataSize = new int[]{-1,-1};
        // Any post means the hint should be checked again; the payload is ignored.
        MutableLiveData<Object> mDataEvent=new MutableLiveData<>();
        // Both adapters start loading here, before the pager binds them; the overrides store each
        // list's size and trigger a check.
        GiftListAdapter adapter1 = new GiftListAdapter(this,
                0, mCallback) {
            @Override
            public void updateData(ArrayList<UserItem> list) {
                super.updateData(list);
                dataSize[0] = getItemCount();
                mDataEvent.postValue(new Object());
            }
        };
        GiftListAdapter adapter2 = new GiftListAdapter(this,
                1, mCallback) {
            @Override
            public void updateData(ArrayList<UserItem> list) {
                super.updateData(list);
                dataSize[1] = getItemCount();
                mDataEvent.postValue(new Object());
            }
        };

        mViewPager.setAdapter(new GiftPagerAdapter(getActivity(),
                new GiftListAdapter[]{adapter1, adapter2}));
        TabLayout mTabLayout = view.findViewById(live.alohanow.chatroom.R.id.tab_layout);
        // The mediator titles each tab through setTabTitle.
        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout,
                mViewPager, GiftHistoryDialog::setTabTitle);
        mediator.attach();
        view.findViewById(live.alohanow.chatroom.R.id.iv_close).setOnClickListener(this::onCloseClicked);

        // A page change also triggers a check, so the hint follows the newly shown tab.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mDataEvent.postValue(new Object());
            }
        });
        // Show the empty hint when the current page has no items
        mDataEvent.observe(getViewLifecycleOwner(),
                o -> mEmptyTV.setVisibility(dataSize[mViewPager.getCurrentItem()] == 0 ? View.VISIBLE : View.GONE));
    }

    /**
     * Position 0 is titled as sent gifts, and every other position as received gifts.
     */
    static void setTabTitle(@NonNull TabLayout.Tab tab, int position) {
        if (position == 0) {
            tab.setText(live.alohanow.chatroom.R.string.gifts_sent);
        } else {
            tab.setText(R.string.gifts_received);
        }
    }

    void onCloseClicked(View view) {
        dismiss();
    }
}
