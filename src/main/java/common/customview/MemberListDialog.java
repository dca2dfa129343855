/*
 * Shows a room's users, followers and admins as three swipeable list pages with matching tabs, and
 * lets the room owner or an admin remove followers and grant or revoke admin status. onViewCreated
 * builds a PagerAdapter that owns one list adapter per page, then wires LiveData sources into
 * them. Follower pages are fetched by loadFollowList into mFollowData, and a switchMap turns the
 * accumulated ids into user objects for the follower list. Admin ids from the controller are
 * resolved the same way for the admin list. Row actions from the lists return through
 * OnMemberActionCallback to a single handler in onViewCreated, which removes a follower or opens a
 * confirmation before changing admin status.
 */
package common.customview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import app.chatroom.RoomDataManager;

import app.billing.AppUtils;

import chat.adapter.MemberAdapter;

import app.request.ChatroomListRequest;
import app.request.DialogTaskRunnable;
import app.request.SetAdminRequest;

import model.RoomInfo2;
import model.SeatManager;
import model.UserInfo2;

import util.Pair2;

import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import live.alohanow.chatroom.R;

import app.chatutil.GlideRequestOptions;

import app.chatutil.ServerUrls;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;

/**
 * 成员列表页
 */
public class MemberListDialog extends DialogFragment {


    /**
     * 布局代码
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager places the returned view in
        // the dialog itself.
        return inflater.inflate(R.layout.dialog_member_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes the dialog window from two dimension resources. getDialog() is expected to be
        // non-null, which holds when the fragment is shown as a dialog, as showDialog does.
        getDialog().getWindow().setLayout(
            getResources().getDimensionPixelSize(R.dimen.dialog_member_width),
            getResources().getDimensionPixelSize(R.dimen.dialog_member_height)
        );
        // A transparent window background lets the layout draw its own background in place of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //关闭按钮
        view.findViewById(R.id.btn_close).setOnClickListener(it -> dismiss());

        //布局代码
        ViewPager2 viewPager = view.findViewById(R.id.rv_member_list);
        // Pages swipe horizontally, one page per tab.
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // roomId comes from the controller's getCurrentUserId; showDialog does not open the dialog
        // when that value is null.
        ChatRoomController manager = ChatRoomController.getInstance(getActivity(), false);
        String roomId = manager.getCurrentUserId();
        // The flag is true only when roomId equals RoomDataManager.currentIconKey. It decides
        // which per-row buttons the follower and admin lists expose.
        PagerAdapter adapter = new PagerAdapter(roomId, TextUtils.equals(roomId, RoomDataManager.currentIconKey));
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Makes the first visit to page 1 start the follower load exactly once. Later pages
            // are requested by the scroll listener created in onCreateViewHolder.
            private boolean shouldLoad = true;
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && shouldLoad) {
                    shouldLoad = false;
                    loadFollowList(roomId);
                    // Members are fetched only when roomId equals currentIconKey or currentIconKey
                    // is an admin. The callback is empty, so results reach this dialog only
                    // through the member change events observed below.
                    if (TextUtils.equals(roomId, RoomDataManager.currentIconKey) ||
                            manager.isAdmin(RoomDataManager.currentIconKey)) {
                        RoomDataManager.fetchMembers(getActivity(), roomId, false, (code, data) -> {
                        });
                    }
                }
            }
        });

        // Any member change redraws the follower and admin rows, whose bind code calls
        // RoomDataManager.isMember to decide the block icon. Nothing is redrawn while no member
        // list is cached for roomId.
        RoomDataManager.getMemberChangeEvents().observe(getViewLifecycleOwner(), it -> {
            if (RoomDataManager.getMembers(roomId) != null) {
                adapter.mFollowListAdapter.notifyDataSetChanged();
                adapter.mAdminAdapter.notifyDataSetChanged();
            }
        });

        //布局代码
        final TabLayout tabLayout = view.findViewById(R.id.tv_title);
        // Links the tabs to the pages. Titles are computed when tabs are created, and the
        // observers below retitle them later.
        new TabLayoutMediator(tabLayout, viewPager, true, (tab, position) -> {
            if (position == 0) {
                // The unread value is read as a two-element String array of id and count, and the
                // count is shown only when the id matches roomId. For example, ["r1","12"] with
                // roomId "r1" puts 12 in the users tab title. A non-numeric count makes parseInt
                // throw.
                String[] userCount = (String[]) manager.getUnreadLiveData().getValue();
                if (userCount != null && TextUtils.equals(roomId, userCount[0])) {
                    tab.setText(getString(R.string.tab_users, Integer.parseInt(userCount[1])));
                }
            } else if (position == 1) {
                // The follower count shows 0 until room info has been loaded.
                RoomInfo2 roomInfo = (RoomInfo2) manager.getRoomLiveData().getValue();
                tab.setText(getString(R.string.tab_followers_num, roomInfo == null ? 0 : roomInfo.followerCount));
            } else if (position == 2) {
                tab.setText(R.string.ch_admin);
            }
        }).attach();

        // Keeps the follower tab title in step with each new room info value. The tab-count check
        // skips the update when the layout has no tabs.
        manager.getRoomLiveData().observe(getViewLifecycleOwner(), roomInfo -> {
            if (tabLayout.getTabCount() > 0) {
                tabLayout.getTabAt(1).setText(getString(R.string.tab_followers_num, roomInfo.followerCount));
            }
        });

        // mDataChangeEvent is posted by the static notifyDataSetChanged. It recomputes the users
        // tab title and redraws the whole member page.
        mDataChangeEvent.observe(getViewLifecycleOwner(), it -> {
            if (tabLayout.getTabCount() > 0) {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                String[] userCount = (String[]) manager.getUnreadLiveData().getValue();
                if (userCount != null && TextUtils.equals(roomId, userCount[0])) {
                    tab.setText(getString(R.string.tab_users, Integer.parseInt(userCount[1])));
                }
                adapter.mMemberAdapter.notifyDataSetChanged();
            }
        });

        // mUserDataEvent carries a single user id, so only that member row is refreshed. Empty ids
        // are ignored.
        mUserDataEvent.observe(getViewLifecycleOwner(), it -> {
            if (!TextUtils.isEmpty(it)) {
                adapter.mMemberAdapter.refreshItem(it);
            }
        });

        // Each new follow list in mFollowData maps to a fresh LiveData that receives the matching
        // user objects. switchMap stops listening to the previous one, so a slow lookup for an
        // older list is not delivered after a newer list arrives.
        Transformations.switchMap(mFollowData,
                (Function1<List<Pair2<String, long[]>>, LiveData<ArrayList<UserInfo2>>>) follows -> {
                    MutableLiveData<ArrayList<UserInfo2>> followUsers = new MutableLiveData<>();
                    // Id extraction and user lookup run on the worker pool, which is why the
                    // result is sent with postValue.
                    ServerUrls.workerPool.execute(() -> {
                        ArrayList<String> userIds = new ArrayList<>();
                        for (Pair2<String, long[]> follow : follows) {
                            userIds.add(follow.first);
                        }
                        // An empty follow list clears the page at once, without a lookup.
                        if (userIds.size() == 0) {
                            followUsers.postValue(new ArrayList<>());
                        } else {
                            getActivity();
                            RoomDataManager.loadUsers(userIds, (code, data) -> {
                                // A nonzero code or non-list data posts nothing, so the page keeps
                                // its previous rows.
                                if (code == 0 && data instanceof ArrayList) {
                                    followUsers.postValue((ArrayList<UserInfo2>) data);
                                }
                            });
                        }
                    });
                    return followUsers;
                }).observe(getViewLifecycleOwner(), list -> adapter.mFollowListAdapter.updateData(list));

        // Every row action from the follower and admin lists arrives here. The action is either
        // OP_REMOVE (0) or OP_MANAGE (1).
        adapter.setActionCallback((action, info) -> {
            if (action == OP_REMOVE) {
                FragmentActivity activity = getActivity();
                String userId = info.getUserId();
                // This callback may run on a worker thread after the request, or synchronously on
                // the main thread when offline, so all UI work below goes through runOnUiThread.
                UpdateCallback callback = (code, data) -> {
                    if (code == 0) {
                        List<Pair2<String, long[]>> cached = mFollowData.getValue();
                        if (cached != null) {
                            // The cached list is shared with worker threads, so a copy is edited
                            // and published instead of changing the cached list in place.
                            ArrayList<Pair2<String, long[]>> follows = new ArrayList<>(cached);
                            // Only the first matching follower is removed. Posting the shorter
                            // list makes the follower switchMap reload users for the remaining
                            // ids.
                            for (Pair2<String, long[]> follow : follows) {
                                if (TextUtils.equals(info.getUserId(), follow.first)) {
                                    follows.remove(follow);
                                    mFollowData.postValue(follows);
                                    break;
                                }
                            }
                        }
                    }
                    // If the fragment is no longer attached, neither the tab title nor the toast
                    // is updated.
                    Activity hostActivity = getActivity();
                    if (hostActivity != null) {
                        hostActivity.runOnUiThread(() -> {
                            if (code == 0) {
                                RoomInfo2 roomInfo = (RoomInfo2) manager.getRoomLiveData().getValue();
                                if (roomInfo != null) {
                                    // The follower count is decremented on the cached room info
                                    // object without a refetch, and tab 1 is retitled directly.
                                    roomInfo.followerCount--;
                                    tabLayout.getTabAt(1).setText(getString(R.string.tab_followers_num, roomInfo.followerCount));
                                    // Removing the follower whose id is currentIconKey also marks
                                    // roomId as not followed in the controller.
                                    if (TextUtils.equals(RoomDataManager.currentIconKey, info.getUserId())) {
                                        manager.setFollowed(roomId, false);
                                    }
                                }
                                // Removes the row right away. The list posted above later replaces
                                // the adapter's data as a whole.
                                adapter.mFollowListAdapter.notifyMemberRemove(info);
                            } else {
                                // Every nonzero code, including the offline path below, shows the
                                // same retry-later toast.
                                AppUtils.showShortToast(live.alohanow.R.string.error_try_later, getActivity());
                            }
                        });
                    }
                };
                // 19235: no network
                if (!AppUtils.isNetworkConnected(activity)) {
                    // When offline, the callback runs at once with this code, so the failure
                    // branch runs without sending a request.
                    callback.onUpdate(19235, null);
                } else {
                    // The removal request for roomId and userId runs on the worker pool and
                    // reports back through callback.
                    ServerUrls.workerPool.execute(new DialogTaskRunnable(roomId, userId, callback));
                }
            } else if (action == OP_MANAGE) {
                String userId = info.getUserId();
                // A tap is acted on only when the row is not currentIconKey's own row and roomId
                // equals currentIconKey. In every other case it is ignored. Admin status is read
                // at tap time, and the confirmation asks for the opposite status.
                if (!TextUtils.equals(RoomDataManager.currentIconKey, userId)
                        && TextUtils.equals(roomId, RoomDataManager.currentIconKey)) {
                    boolean isAdmin = manager.isAdmin(info.getUserId());
                    onAdminClick(getActivity(), manager, info, adapter, roomId, isAdmin);
                }
            }
        });

        // For each new set of admin ids, the list is built with roomId first and the admin ids
        // after it. Users are then loaded and resolved in that order, so the owner's row leads.
        // AdminListAdapter labels that row by matching mOwnerId.
        Transformations.switchMap(manager.getAdminIdsLiveData(),
                (Function1<Set<String>, LiveData<ArrayList<UserInfo2>>>) input -> {
                    MutableLiveData<ArrayList<UserInfo2>> userInfo2s = new MutableLiveData<>();
                    ArrayList<String> list = new ArrayList<>();
                    // roomId is left out when it is null or when
                    // RoomDataManager.isUpperCasePrefixed is true for it.
                    if (roomId != null && !RoomDataManager.isUpperCasePrefixed(roomId)) {
                        list.add(roomId);
                    }
                    list.addAll(input);

                    getActivity();
                    // Once the load returns, rows are taken from the local user cache rather than
                    // from the callback data.
                    RoomDataManager.loadUsers(list, new UpdateCallback() {
                        @Override
                        public void onUpdate(int code, Object data) {
                            // The result code is ignored.
                            resolveUserInfo(MemberListDialog.this, list, userInfo2s);
                        }
                    });
                    return userInfo2s;
                }).observe(getViewLifecycleOwner(), userInfo2s -> adapter.mAdminAdapter.updateData(userInfo2s));

        // Any "up_result" fragment result sent to the parent fragment manager closes this dialog.
        // The listener is tied to the view lifecycle, so it is removed along with the view.
        getParentFragmentManager().setFragmentResultListener("up_result", getViewLifecycleOwner(),
                (requestKey, result) -> {
                    if (TextUtils.equals("up_result", requestKey)) {
                        dismiss();
                    }
                });
    }

    /**
     * 数据刷新事件
     */
    private final MutableLiveData<Object> mDataChangeEvent = new MutableLiveData<>();

    /**
     * 用户信息改变事件
     */
    private final MutableLiveData<String> mUserDataEvent = new MutableLiveData<>();


    /**
     * Pager adapter with three pages, each one a RecyclerView. It keeps the three inner adapters
     * for its whole life, so switching pages keeps their data. Its constructor observes LiveData
     * with the view lifecycle owner, so it can be built only while the fragment's view exists, as
     * it is in onViewCreated.
     */
    class PagerAdapter extends RecyclerView.Adapter<PagerVH> {

        /**
         * The M room id.
         */
        private final String mRoomId;
        /**
         * The M action callback.
         */
        private OnMemberActionCallback mActionCallback = null;
        /**
         * Adapter for page 0, whose data is replaced through updateMemberList.
         */
        final MemberAdapter mMemberAdapter;

        final FollowListAdapter mFollowListAdapter;

        final AdminListAdapter mAdminAdapter;

        public PagerAdapter(String roomId, boolean isAnchor) {
            mRoomId = roomId;
            mMemberAdapter = new MemberAdapter(getActivity());
            // Observing with getViewLifecycleOwner ties this subscription to the dialog's view.
            // Calling the constructor before onViewCreated makes getViewLifecycleOwner throw.
            ChatRoomController.getInstance(getActivity(), false).getUserListLiveData().observe(getViewLifecycleOwner(), new RoomListObserver(1, this));
            // Room info refresh is requested right after subscribing to the user list.
            ChatRoomController.getInstance(getActivity(), false).refreshRoomInfo();
            mMemberAdapter.setItemClickListener(new ChatroomCallbackHandler(this));

            // The follower page gets remove rights when the viewer is the anchor or when
            // currentIconKey is an admin.
            boolean isAdmin = ChatRoomController.getInstance(getActivity(), false).isAdmin(RoomDataManager.currentIconKey);
            mFollowListAdapter = new FollowListAdapter(getActivity(), isAnchor || isAdmin, mRoomId);
            // The admin page is given only the anchor flag, so admins who are not the anchor get
            // no admin buttons there.
            mAdminAdapter = new AdminListAdapter(getActivity(), mRoomId, isAnchor);
        }

        /**
         * Gets owner.
         *
         * @return the owner
         */
        final MemberListDialog getOwner() {
            return MemberListDialog.this;
        }

        /**
         * Static handler for member page clicks. An id of -1 forwards OP_MANAGE for the cached
         * user to the action callback. Independently, the clicked view's id picks a seat toggle or
         * a mute toggle.
         */
        public static void onMemberItemClick(PagerAdapter ownerObj, View v, int id, String userId) {
            MemberListDialog owner = ownerObj.getOwner();
            ChatRoomController manager = ChatRoomController.getInstance(owner.getActivity(), false);
            SeatManager seatManager = manager.getSeatManager();
            if (id == -1) {
                OnMemberActionCallback callback = ownerObj.mActionCallback;
                if (callback != null) {
                    UserInfo2 u = RoomDataManager.getUser(userId);
                    // u is whatever RoomDataManager.getUser has cached for userId, and may be
                    // null.
                    callback.onAction(1, u);
                }
            }
            int viewId = v.getId();
            if (viewId == R.id.btn_role) {
                // A user already on a seat is sent back to the audience, and nothing else happens.
                if (seatManager.isOnSeat(userId)) {
                    manager.requestToAudience(null, userId);
                    return;
                }
                // -1 means no seat is free, and then nothing happens. A seat is taken only when
                // the host activity is a BaseChatRoomActivity.
                int seatIndex = seatManager.findEmptySeatIndex();
                if (seatIndex != -1 && owner.getActivity() instanceof BaseChatRoomActivity) {
                    ((BaseChatRoomActivity) owner.getActivity()).takeSeat(seatIndex);
                }
            } else if (viewId == R.id.btn_mute) {
                // Flips the user's current mute state as reported by the seat manager.
                manager.setUserMuted(userId, !seatManager.isMuted(userId));
            }
        }

        public static void updateMemberList(PagerAdapter ownerObj, ArrayList<UserInfo2> m) {
            // Replaces the member page rows with the given list.
            ownerObj.mMemberAdapter.updateData(m);
        }

        /**
         * Page 0 keeps the default view type 0, and pages 1 and 2 use their own index. This lets
         * onCreateViewHolder give the scroll listener only to those two pages and keeps holders
         * from being shared with the member page.
         */
        public int getItemViewType(int position) {
            if (position == 0) {
                return super.getItemViewType(position);
            } else {
                return position;
            }
        }

        /**
         * Sets action callback.
         *
         * @param callback the callback
         */
        public void setActionCallback(OnMemberActionCallback callback) {
            // The same callback goes to the follower and admin adapters. Member page clicks reach
            // it through mActionCallback in onMemberItemClick.
            mActionCallback = callback;
            mFollowListAdapter.setMemberActionCallback(callback);
            mAdminAdapter.setMemberActionCallback(callback);
        }

        @Override
        public void onBindViewHolder(MemberListDialog.PagerVH holder, int position) {
            if (position == 0) {
                // The position alone picks which inner adapter the page's RecyclerView shows.
                holder.mRv.setAdapter(mMemberAdapter);
            } else if (position == 1) {
                holder.mRv.setAdapter(mFollowListAdapter);
            } else if (position == 2) {
                holder.mRv.setAdapter(mAdminAdapter);
            }
        }

        @NonNull
        @Override
        public PagerVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of R.layout.list must be a RecyclerView, because PagerVH casts the item
            // view to one.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list, parent, false);
            PagerVH holder = new PagerVH(view);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            holder.mRv.setLayoutManager(manager);
            if (viewType == 0) {
                // The member page keeps no scroll listener, so scrolling it never loads followers.
                holder.mRv.clearOnScrollListeners();
            } else {
                // Whenever the scroll state changes and the last visible row reaches the last
                // follower row, the next follower page is requested. For example, with 20
                // followers loaded, last visible index 19 >= 19 triggers a load. loadFollowList
                // drops the call while a load is running or after the final page.
                holder.mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        if (manager.findLastVisibleItemPosition() >= (mFollowListAdapter.getItemCount() - 1)) {
                            loadFollowList(mRoomId);
                        }
                    }
                });
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            // The page count is fixed at three, matching tab positions 0 to 2 in the mediator.
            return 3;
        }
    }

    /**
     * The interface On member action callback.
     */
    interface OnMemberActionCallback {

        /**
         * On action.
         *
         * @param action the action
         * @param info   the info
         */
        void onAction(int action, UserInfo2 info);
    }

    /**
     * The follow list adapter.
     */
    static class FollowListAdapter extends RecyclerView.Adapter<ItemVH> {


        /**
         * Stays null until setMemberActionCallback is called. Until then, remove and add-admin
         * taps do nothing.
         */
        private OnMemberActionCallback mCallback = null;

        private final FragmentActivity mActivity;

        private final String mOwnerId;

        public void setMemberActionCallback(OnMemberActionCallback callback) {
            mCallback = callback;
        }

        /**
         * Replaced as a whole by updateData and shortened in place by notifyMemberRemove.
         */
        private ArrayList<UserInfo2> mDataList = new ArrayList<>();

        /**
         * True when the viewer is the anchor or an admin, as decided in PagerAdapter.
         */
        private final boolean isAnchor;

        public FollowListAdapter(FragmentActivity activity, boolean isAnchor, String ownerId) {
            mActivity = activity;
            this.isAnchor = isAnchor;
            this.mOwnerId = ownerId;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public void notifyMemberRemove(UserInfo2 u) {
            // The lookup relies on UserInfo2 equality. When the user is not in the list, nothing
            // changes and no notification is sent.
            int index = mDataList.indexOf(u);
            if (index >= 0) {
                mDataList.remove(index);
                notifyItemRemoved(index);
            }
        }

        /**
         * 更新数据
         *
         * @param datas 最新关注列表
         */
        public void updateData(ArrayList<UserInfo2> datas) {
            // The given list becomes this adapter's own, and notifyMemberRemove later edits it in
            // place.
            mDataList = datas;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ItemVH holder, int position) {
            UserInfo2 follow = mDataList.get(position);
            // A null entry is drawn with an empty name, the placeholder avatar and no crown.
            if (follow == null) {
                holder.tvName.setText("");
                holder.ivIcon.setImageResource(R.drawable.chatroom_avatar_cry);
                holder.svgaView.setImageDrawable(null);
            } else {
                String crownUrl = RoomDataManager.getCrownUrl(follow);
                // The crown image is cleared when there is no crown URL, because rows are
                // recycled.
                if (TextUtils.isEmpty(crownUrl)) {
                    holder.svgaView.setImageDrawable(null);
                } else {
                    Glide.with(holder.svgaView).load(crownUrl).into(holder.svgaView);
                }

                holder.tvName.setText(follow.getName());

                String avatarUrl = RoomDataManager.getAvatarUrl(follow);
                // Any exception from the avatar load is swallowed so that binding continues. The
                // icon then keeps whatever the recycled view last showed.
                try {
                    ((RequestBuilder) Glide.with(holder.ivIcon).load(avatarUrl).circleCrop())
                        .apply(new GlideRequestOptions()).into(holder.ivIcon);
                } catch (Exception e) {

                }

                // When mOwnerId is currentIconKey, every row shows the remove button. For any
                // other viewer with rights, the remove button is hidden on the owner's row and on
                // admins' rows. For example, an admin viewing a follower who is also an admin sees
                // no remove button.
                if (isAnchor) {
                    if (TextUtils.equals(mOwnerId, RoomDataManager.currentIconKey)) {
                        //房主
                        holder.mRemoveView.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.equals(follow.getUserId(), mOwnerId)
                            && !ChatRoomController.getInstance(mActivity, false).isAdmin(follow.getUserId())) {
                            holder.mRemoveView.setVisibility(View.VISIBLE);
                        } else {
                            holder.mRemoveView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.mRemoveView.setVisibility(View.GONE);
                }

                // The block icon is drawn at the end of the name only for viewers with rights when
                // RoomDataManager.isMember is true. Otherwise it is cleared so that recycled rows
                // do not keep it.
                if (isAnchor && RoomDataManager.isMember(mOwnerId, follow.getUserId())) {
                    holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_block, 0);
                } else {
                    holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The add-admin button appears only when mOwnerId is currentIconKey and the row is
                // not that user's own. It is hidden for users who are already admins.
                if (TextUtils.equals(mOwnerId, RoomDataManager.currentIconKey) &&
                        !follow.getUserId().equals(RoomDataManager.currentIconKey)) {
                    if (ChatRoomController.getInstance(mActivity, false).isAdmin(follow.getUserId())) {
                        holder.addAdminView.setVisibility(View.GONE);
                    } else {
                        holder.addAdminView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.addAdminView.setVisibility(View.GONE);
                }
            }
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_block_list, parent, false);
            ItemVH holder = new ItemVH(view);
            // The name aligns right in right-to-left layouts and left otherwise, and is always
            // vertically centered.
            int horizontalGravity = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT;
            holder.tvName.setGravity(horizontalGravity | Gravity.CENTER_VERTICAL);
            view.setOnClickListener(new CountryItemClickListener(1, this, holder));

            // isAnchor is fixed for the adapter, so every holder is wired the same way.
            // onBindViewHolder then shows or hides the buttons per row.
            if (isAnchor) {
                //房主
                holder.mRemoveView.setVisibility(View.VISIBLE);

                holder.mRemoveView.setOnClickListener(new FollowItemClickListener(0, this, holder));

                holder.addAdminView.setOnClickListener(new RoomItemClickListener(0, this, holder));
            }


            return holder;
        }

        public static void onProfileClick(FollowListAdapter ownerObj, ItemVH hs, View v) {
            // A negative binding position means the row is no longer bound, and the tap is
            // ignored.
            int adapterPosition = hs.getBindingAdapterPosition();
            if (adapterPosition >= 0) {
                UserProfileDialog.showDialog(ownerObj.mActivity.getSupportFragmentManager(), ownerObj.mDataList.get(adapterPosition));
            }
        }

        /**
         * Forwards OP_MANAGE (1) for the tapped follower. Whether it becomes a grant or a revoke
         * is decided from the user's admin status at tap time.
         */
        public static void onAddAdminClick(FollowListAdapter ownerObj, ItemVH holder, View v) {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition < 0) {
                return;
            }
            UserInfo2 u = ownerObj.mDataList.get(adapterPosition);
            OnMemberActionCallback callback = ownerObj.mCallback;
            if (callback != null) {
                callback.onAction(1, u);
            }
        }

        /**
         * Asks for confirmation with the follower's name and only then sends OP_REMOVE (0). u is
         * captured at tap time, so the confirmation acts on that user even if the list changes
         * while the alert is open.
         */
        public static void onRemoveClick(FollowListAdapter ownerObj, ItemVH hs, View v) {
            int adapterPosition = hs.getBindingAdapterPosition();
            if (adapterPosition < 0) {
                return;
            }
            UserInfo2 u = ownerObj.mDataList.get(adapterPosition);
            AlertUtil.showAlertDialog(ownerObj.mActivity,
                ownerObj.mActivity.getString(R.string.remove_follower_notice, u.getName()),
                ownerObj.mActivity.getString(live.alohanow.R.string.group_news_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        OnMemberActionCallback callback = ownerObj.mCallback;
                        if (callback != null) {
                            callback.onAction(0, u);
                        }
                    }
                });
        }
    }

    /**
     * The type Admin list adapter.
     */
    static class AdminListAdapter extends RecyclerView.Adapter<ItemVH> {

        private final FragmentActivity mActivity;
        /**
         * Filled only by updateData from the admin switchMap, with the owner first when included.
         */
        private ArrayList<UserInfo2> mDataList = new ArrayList<>();
        private OnMemberActionCallback mCallback;

        private final String mOwnerId;

        private final boolean isAnchor;

        public AdminListAdapter(FragmentActivity activity, String ownerId, boolean isAnchor) {
            mActivity = activity;
            mOwnerId = ownerId;
            this.isAnchor = isAnchor;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * Update data.
         *
         * @param datas the datas
         */
        public void updateData(ArrayList<UserInfo2> datas) {
            mDataList = datas;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ItemVH holder, int position) {
            // No null check is needed here: the only source, resolveUserInfo, never adds a null
            // entry.
            UserInfo2 follow = mDataList.get(position);

            String crownUrl = RoomDataManager.getCrownUrl(follow);
            if (TextUtils.isEmpty(crownUrl)) {
                holder.svgaView.setImageDrawable(null);
            } else {
                Glide.with(holder.svgaView).load(crownUrl).into(holder.svgaView);
            }

            holder.tvName.setText(follow.getName());

            String avatarUrl = RoomDataManager.getAvatarUrl(follow);
            try {
                ((RequestBuilder) Glide.with(holder.ivIcon).load(avatarUrl).circleCrop())
                    .apply(new GlideRequestOptions()).into(holder.ivIcon);
            } catch (Exception e) {

            }

            // On the owner's row, the remove view is reused as a text label showing the anchor
            // string with no background. This means bt_action must be a TextView in
            // item_block_list.
            if (TextUtils.equals(mOwnerId, follow.getUserId())) {
                //房主
                holder.mRemoveView.setVisibility(View.VISIBLE);
                ((TextView) holder.mRemoveView).setText(R.string.anchor);
                holder.mRemoveView.setBackground(null);
                holder.addAdminView.setVisibility(View.GONE);
            } else {
                // On every other row, only an anchor viewer sees the add-admin view, which
                // onCreateViewHolder gives a remove-admin icon. Other viewers see neither button.
                if (isAnchor) {
                    holder.mRemoveView.setVisibility(View.GONE);
                    holder.addAdminView.setVisibility(View.VISIBLE);
                } else {
                    holder.addAdminView.setVisibility(View.GONE);
                    holder.mRemoveView.setVisibility(View.GONE);
                }
            }

            // Same block icon rule as the follower list, applied only when the anchor is viewing.
            if (isAnchor && RoomDataManager.isMember(mOwnerId, follow.getUserId())) {
                holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_block, 0);
            } else {
                holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_block_list, parent, false);
            final ItemVH holder = new ItemVH(view);
            int horizontalGravity = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT;
            holder.tvName.setGravity(horizontalGravity | Gravity.CENTER_VERTICAL);

            view.setOnClickListener(new AdminItemClickListener(this, holder, 0));

            // On this page, the add-admin button shows a remove icon, because tapping it on an
            // existing admin leads to the revoke confirmation.
            if (isAnchor) {
                holder.addAdminView.setImageResource(R.mipmap.ic_admin_remove);
                holder.addAdminView.setOnClickListener(new MusicItemClickListener(0, this, holder));
            }
            return holder;
        }

        public void setMemberActionCallback(OnMemberActionCallback callback) {
            mCallback = callback;
        }

        /**
         * Forwards OP_MANAGE (1). The handler then sees the user as an admin and shows the revoke
         * confirmation.
         */
        public static void onAdminActionClick(AdminListAdapter owner, ItemVH holder, View v) {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition < 0) {
                return;
            }
            UserInfo2 u = owner.mDataList.get(adapterPosition);
            OnMemberActionCallback callback = owner.mCallback;
            if (callback != null) {
                callback.onAction(1, u);
            }
        }

        /**
         * Opens the profile of the bound row and ignores taps on rows that are no longer bound.
         */
        public static void onProfileClick(AdminListAdapter owner, ItemVH hs, View v) {
            int adapterPosition = hs.getBindingAdapterPosition();
            if (adapterPosition >= 0) {
                UserProfileDialog.showDialog(owner.mActivity.getSupportFragmentManager(), owner.mDataList.get(adapterPosition));
            }
        }
    }

    /**
     * Caches the views of one item_block_list row. The name and avatar use the framework ids text1
     * and icon, so the layout must declare those ids.
     */
    static class ItemVH extends RecyclerView.ViewHolder {
        /**
         * The Tv name.
         */
        public final TextView tvName;
        /**
         * The Iv icon.
         */
        public final ImageView ivIcon;
        /**
         * The View.
         */
        public final CustomSVGAView2 svgaView;
        /**
         * The M remove view.
         */
        public final View mRemoveView;
        /**
         * The Add admin view.
         */
        public final ImageView addAdminView;

        /**
         * Instantiates a new Item vh.
         *
         * @param itemView the item view
         */
        public ItemVH(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(android.R.id.text1);
            ivIcon = itemView.findViewById(android.R.id.icon);
            svgaView = itemView.findViewById(R.id.iv_crown);
            mRemoveView = itemView.findViewById(R.id.bt_action);
            addAdminView = itemView.findViewById(R.id.bt_add_admin);
        }
    }

    /**
     * The type Pager vh.
     */
    private static class PagerVH extends RecyclerView.ViewHolder {
        private final RecyclerView mRv;

        public PagerVH(View itemView) {
            super(itemView);
            // The whole page item is the RecyclerView itself, with no wrapper view.
            mRv = (RecyclerView) itemView;
        }
    }

    /**
     * The constant OP_REMOVE.
     */
    private static final int OP_REMOVE = 0;
    /**
     * The constant OP_MANAGE.
     */
    private static final int OP_MANAGE = 1;

    /**
     * Shows a confirmation alert whose text depends on isAdmin. True gives the remove-admin
     * message with a remove button, and false gives the set-admin message with an add button.
     * Confirming runs onConfirmAdminChange with the same isAdmin value.
     */
    private static void onAdminClick(final Activity activity, ChatRoomController manager, final UserInfo2 u,
                                     final PagerAdapter adapter, final String roomId, final boolean isAdmin) {
        DialogInterface.OnClickListener listener = (dialog, which) ->
            onConfirmAdminChange(activity, roomId, u, isAdmin, manager, adapter, dialog, which);
        int alertMsgId = isAdmin ? R.string.ch_remove_admin : R.string.ch_set_admin;
        int confirmButtonTextId = isAdmin ? live.alohanow.R.string.group_news_remove : live.alohanow.R.string.add;
        AlertUtil.showAlertDialog(activity, activity.getString(alertMsgId), activity.getString(confirmButtonTextId), listener);
    }

    /**
     * Rebuilds the list from RoomDataManager.getUser in the order of the ids; ids without a user
     * are left out.
     */
    public static void resolveUserInfo(MemberListDialog dialog, List<String> ids, MutableLiveData<ArrayList<UserInfo2>> out) {
        // Results are sent with postValue, so this can run from any thread, including a load
        // callback.
        ArrayList<UserInfo2> dataList = new ArrayList<>();
        for (String userId : ids) {
            UserInfo2 userInfo2 = RoomDataManager.getUser(userId);
            if (userInfo2 != null) {
                dataList.add(userInfo2);
            }
        }
        out.postValue(dataList);
    }

    /**
     * Redraws the member and follower pages, whose admin-dependent buttons may have changed.
     * Exceptions are caught and printed so that a failed redraw does not propagate.
     */
    static void refreshAdapter(PagerAdapter adapter) {
        try {
            adapter.mMemberAdapter.notifyDataSetChanged();
            adapter.mFollowListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On code 0, the controller records the new status, which is the opposite of isAdmin, and the
     * pages are redrawn on the UI thread. Code 122 shows the max-reached toast and 412 the invalid
     * toast. Any other code, including the offline code, shows nothing.
     */
    static void onAdminChangeResult(ChatRoomController manager, String roomId, UserInfo2 u, boolean isAdmin,
                                    Activity activity, PagerAdapter adapter, int code, Object data) {
        if (code == 0) {
            manager.onAdminUpdate(roomId, u, !isAdmin);
            // runOnUiThread is needed because this result arrives on a worker thread after a
            // network request.
            activity.runOnUiThread(() -> refreshAdapter(adapter));
        } else if (code == 122) {
            AppUtils.showShortToast(R.string.ch_error_max_reached, activity);
        } else if (code == 412) {
            AppUtils.showShortToast(live.alohanow.R.string.error_invalid, activity);
        }
    }

    static void onConfirmAdminChange(Activity activity, String roomId, UserInfo2 u, boolean isAdmin,
                                             ChatRoomController manager, PagerAdapter adapter,
                                             DialogInterface dialog, int which) {
        String userId = u.getUserId();
        // The request asks for the opposite of the status read at click time, and on success
        // onAdminUpdate is given the same value.
        boolean makeAdmin = !isAdmin;
        UpdateCallback callback = (code, data) -> onAdminChangeResult(manager, roomId, u, isAdmin, activity, adapter, code, data);
        // 19235: no network
        if (!AppUtils.isNetworkConnected(activity)) {
            callback.onUpdate(19235, null);
        } else {
            // The admin request runs on the worker pool, and its result reaches
            // onAdminChangeResult through callback.
            ServerUrls.workerPool.execute(() -> SetAdminRequest.setAdmin(roomId, userId, makeAdmin, callback));
        }
    }

    /**
     * 在对话框中显示用户列表
     */
    public static void showDialog(FragmentActivity activity) {
        // Nothing is shown while the controller has no current user id, so onViewCreated always
        // gets a roomId at show time. The dialog is added under the tag "member_list".
        ChatRoomController manager = ChatRoomController.getInstance(activity, false);
        if (manager.getCurrentUserId() == null) {
            return;
        }
        //显示成员列表对话框
        new MemberListDialog().show(activity.getSupportFragmentManager(), "member_list");
    }

    /**
     * Notify data set changed.
     *
     * @param activity the activity
     */
    public static void notifyDataSetChanged(FragmentActivity activity) {
        // Posts a refresh to every MemberListDialog in the activity's fragment manager, and does
        // nothing when none is shown. postValue makes this callable from any thread. Several posts
        // before the main thread runs are merged into one delivery.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof MemberListDialog) {
                MemberListDialog dialog = (MemberListDialog) f;
                dialog.mDataChangeEvent.postValue(new Object());
            }
        }
    }

    /**
     * Notify item changed by user id.
     *
     * @param activity the activity
     * @param userId   the user id
     */
    public static void notifyItemChangedByUserId(FragmentActivity activity, String userId) {
        // Sends userId to every shown MemberListDialog. With postValue, if several ids are posted
        // before the main thread runs, only the last one is delivered.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof MemberListDialog) {
                MemberListDialog dialog = (MemberListDialog) f;
                dialog.mUserDataEvent.postValue(userId);
            }
        }
    }

    /**
     * Loads the next page of followers, using the count already cached as the offset. It returns
     * early for an empty roomId, while a load is running, or after the final page has been seen. A
     * page of fewer than 20 entries is treated as the last. For example, with 40 cached and 13
     * returned, the request starts at 40, hasMoreFollowList becomes false and 53 entries are
     * published.
     */
    private void loadFollowList(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        if (isLoadingFollowList) {
            return;
        }
        if (!hasMoreFollowList) {
            return;
        }
        // The flag is set on the calling thread before the work is handed off, so a second trigger
        // such as a page change plus a scroll is dropped.
        isLoadingFollowList = true;

        ServerUrls.workerPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Pair2<String, long[]>> cache = mFollowData.getValue();
                int start = (cache == null ? 0 : cache.size());
                ChatroomListRequest request = new ChatroomListRequest(roomId, start);
                if (request.getJSONResult() == 0) {
                    try {
                        ArrayList<Pair2<String, long[]>> datas = request.parseRooms();
                        // An empty page ends paging and clears the loading flag without touching
                        // mFollowData.
                        if (datas.size() == 0) {
                            hasMoreFollowList = false;
                            isLoadingFollowList = false;
                            return;
                        } else if (datas.size() < 20) {
                            hasMoreFollowList = false;
                        }

                        // A new list is built so that the list already published to observers is
                        // never changed.
                        ArrayList<Pair2<String, long[]>> newData;
                        if (cache == null) {
                            newData = new ArrayList<>();
                        } else {
                            newData = new ArrayList<>(cache);
                        }

                        newData.addAll(datas);



                        //刷新关注列表
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mFollowData.setValue(newData);
                                isLoadingFollowList = false;
                            }
                        });

                    } catch (JSONException e) {
                        // After a parse failure the loading flag is cleared and hasMoreFollowList
                        // is left as it was, so a later scroll retries the same offset.
                        e.printStackTrace();
                        isLoadingFollowList = false;
                    }
                } else {
                    // A nonzero request result also clears the flag without ending paging, so the
                    // same page is requested again on the next trigger.
                    isLoadingFollowList = false;
                }
            }
        });
    }


    /**
     * The M follow data.
     */

    private final MutableLiveData<List<Pair2<String, long[]>>> mFollowData = new MutableLiveData<>();


    /**
     * The Is loading follow list.
     */

    private boolean isLoadingFollowList = false;
    /**
     * The Has more follow list.
     */

    private boolean hasMoreFollowList = true;
}
