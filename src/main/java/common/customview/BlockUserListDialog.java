/*
 * Shows a room's member list as rows of names and avatars, and lets the user unblock a member
 * after a confirmation dialog. Control starts in onCreate, which fetches the room's member ids
 * into mUserListData as a pair of status and id list. In onViewCreated, a switchMap turns each id
 * list into display records of the form {id, name, avatar, gender}, using the static cache and
 * loading only uncached ids. An observer then fills the adapter or shows an empty or error hint. A
 * successful unblock removes the id from the current list and reposts it, which runs the same
 * pipeline again.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.chatroom.RoomDataManager;

import kotlin.jvm.functions.Function1;

import app.request.BlockRequest;

import model.UserInfo2;

import util.Pair2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import live.alohanow.chatroom.R;

public class BlockUserListDialog extends DialogFragment {
    private static final String KEY_ROOM = "room";
    /**
     * Static cache shared by every dialog instance, keyed by user id; each value is a {id, name,
     * avatar, gender-as-string} record, and entries are only added or overwritten.
     */
    private static HashMap<String, String[]> mUserCaches = new HashMap<>();

    private String mRoomId;
    /**
     * The first value is a status (0 for a successful fetch, -1 for a failure) and the second is
     * the id list; each post re-runs the switchMap set up in onViewCreated.
     */
    private final MutableLiveData<Pair2<Integer, ArrayList<String>>> mUserListData = new MutableLiveData<>();

    /**
     * Removes the id from the list object already held, in place, and reposts that same pair so
     * the rows are rebuilt without a refetch; a row can only be clicked once a non-null list has
     * been delivered.
     */
    void onUserUnblocked(String[] user, int resultCode, Object resultObject) {
        if (resultCode == 0) {
            Pair2<Integer, ArrayList<String>> pair = mUserListData.getValue();
            pair.second.remove(user[0]);
            mUserListData.postValue(pair);
        }
    }

    /**
     * On OK, sends BlockRequest.block with false for user[0] in this room, and the result is
     * routed to onUserUnblocked.
     */
    void showUnblockConfirmDialog(final String[] user) {
        AlertUtil.showAlertDialog(getActivity(), getString(R.string.ch_unblock_in_room),
                getString(live.alohanow.R.string.ok), (dialog, which) -> BlockRequest.block(getContext(),
                        mRoomId, user[0], false,
                        (resultCode, resultObject) -> onUserUnblocked(user, resultCode, resultObject)));
    }

    /**
     * Completion callback for RoomDataManager.loadUsers, which does not inspect resultCode or
     * resultObject; it refreshes the cache for every id in the list, then posts records in list
     * order with status 0.
     */
    static void fetchUserInfos(ArrayList<String> list, MutableLiveData<Pair2<Integer, ArrayList<String[]>>> future,
                                       int resultCode, Object resultObject) {

        for (String id : list) {
            UserInfo2 userInfo = RoomDataManager.getUser(id);
            if (userInfo != null) {
                mUserCaches.put(id, new String[]{id, userInfo.getName(), userInfo.getAvatar(),
                        String.valueOf(userInfo.getGender())});
            }
        }

        ArrayList<String[]> users = new ArrayList<>();
        for (String id : list) {
            users.add(getUserFromCache(id));
        }

        // Uses postValue because this callback is not guaranteed to run on the main thread.
        future.postValue(new Pair2<>(0, users));
    }

    /**
     * An unknown id such as "42" yields {"42", "", "", "0"}; the "0" keeps Integer.parseInt in
     * onBindViewHolder from failing, and the placeholder is not cached, so a later pass tries to
     * load that user again.
     */
    private static String[] getUserFromCache(String id) {
        if (mUserCaches.containsKey(id)) {
            return mUserCaches.get(id);
        }
        return new String[]{id, "", "", "0"};
    }

    private static class ItemVH extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final ImageView ivIcon;

        public ItemVH(View view) {
            super(view);

            tvName = view.findViewById(android.R.id.text1);
            ivIcon = view.findViewById(android.R.id.icon);
        }
    }

    /**
     * Adapter over the four-slot user records; a click hands the whole record to the listener.
     */
    private static class BlockListAdapter extends RecyclerView.Adapter<ItemVH> {
        private final Activity mContext;
        private ArrayList<String[]> mDataList = new ArrayList<>();
        private final LayoutInflater inflater;
        private final OnItemClickListener mListener;

        public BlockListAdapter(Activity c, OnItemClickListener listener) {
            mContext = c;
            setHasStableIds(true);

            inflater = LayoutInflater.from(c);
            mListener = listener;
        }

        /**
         * The stable id is the hashCode of the user id string, so a row keeps its id when the list
         * is reposted; NO_POSITION maps to 0.
         */
        public long getItemId(int pos) {
            if (pos == RecyclerView.NO_POSITION) {
                return 0;
            }
            return mDataList.get(pos)[0].hashCode();
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public void updateList(ArrayList<String[]> list) {
            // Keeps the caller's list reference rather than a copy, and redraws all rows.
            mDataList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ItemVH vh, int pos) {
            String[] data = mDataList.get(pos);
            vh.tvName.setText(data[1]);

            String id = data[0];
            // data[3] is the gender string and data[2] the avatar field; both, together with the
            // id, feed the avatar URL.
            String iconUrl = RoomDataManager.buildAvatarUrl(Integer.parseInt(data[3]), id, data[2]);

            Glide.with(vh.ivIcon).load(iconUrl).circleCrop().into(vh.ivIcon);
        }

        @Override
        public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_block_list, parent, false);
            ItemVH vh = new ItemVH(view);

            // The text alignment follows the parent's layout direction at the time the holder is
            // created.
            vh.tvName.setGravity((ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL
                    ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

            view.setOnClickListener(v -> {
                // The position is NO_POSITION (-1) while a row is being removed or rebound, and
                // pos >= 0 ignores clicks in that window.
                int pos = vh.getBindingAdapterPosition();
                if (pos >= 0 && mListener != null) {
                    mListener.onItemClick(mDataList.get(pos));
                }
            });

            return vh;
        }
    }

    /**
     * Takes a View so it can serve directly as the close button's click listener.
     */
    void closeDialog(View view) {
        dismiss();
    }

    private void loadData() {
        // On success, posts a new ArrayList copy of the member ids, so removals in onUserUnblocked
        // do not alter the list RoomDataManager holds; on failure, posts -1 with a null list.
        RoomDataManager.fetchMembers(getActivity(), mRoomId, true, (resultCode, resultObject) -> {
            if (resultCode == 0) {
                mUserListData.postValue(new Pair2<>(0, new ArrayList<String>(RoomDataManager.getMembers(mRoomId))));
            } else {
                mUserListData.postValue(new Pair2<>(-1, null));
            }
        });
    }

    /**
     * The room id travels in the arguments Bundle so that onCreate can read it back when the
     * fragment is recreated.
     */
    public static void showDialog(FragmentActivity act, String room) {
        BlockUserListDialog d = new BlockUserListDialog();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_ROOM, room);
        d.setArguments(bundle);

        d.show(act.getSupportFragmentManager(), "BlockUserListDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mRoomId = args.getString(KEY_ROOM);

        // Loading starts before any view exists; the result waits in mUserListData until
        // onViewCreated observes it.
        loadData();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_block_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window exists only once the dialog is started, so it is sized here; the transparent
        // background leaves the layout's own background visible.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_member_width),
                        getResources().getDimensionPixelSize(R.dimen.dialog_member_height));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(live.alohanow.R.string.block_list);

        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this::closeDialog);

        final TextView emptyView = view.findViewById(android.R.id.hint);
        RecyclerView listView = view.findViewById(R.id.rv_member_list);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        BlockListAdapter adapter = new BlockListAdapter(getActivity(), this::showUnblockConfirmDialog);
        listView.setAdapter(adapter);

        // This loading text stays until the first result reaches the observer.
        emptyView.setText(live.alohanow.R.string.pull_to_refresh_refreshing_label);

        // switchMap creates a fresh future for each id list and stops observing the previous one,
        // so a late result from an older load is dropped.
        Transformations.switchMap(mUserListData,
                (Function1<Pair2<Integer, ArrayList<String>>, LiveData<Pair2<Integer, ArrayList<String[]>>>>) input -> {
                    MutableLiveData<Pair2<Integer, ArrayList<String[]>>> future = new MutableLiveData<>();

                    // A failed fetch passes its status through with a null list, and an empty list
                    // becomes a successful empty result.
                    if (input.first != 0) {
                        future.setValue(new Pair2<>(input.first, null));
                    } else if (input.second == null || input.second.size() == 0) {
                        future.setValue(new Pair2<>(0, new ArrayList<>()));
                    } else {
                        ArrayList<String> pendingList = input.second;

                        // Only users missing from the cache need to be loaded
                        HashSet<String> loadingList = new HashSet<>(pendingList.size());
                        for (String id : pendingList) {
                            if (!mUserCaches.containsKey(id)) {
                                loadingList.add(id);
                            }
                        }

                        // Uncached ids are loaded first and fetchUserInfos later posts the
                        // records; when every id is cached, the records are built at once with
                        // setValue on the main thread.
                        if (loadingList.size() > 0) {
                            getActivity();
                            RoomDataManager.loadUsers(new ArrayList<>(loadingList),
                                    (resultCode, resultObject) -> fetchUserInfos(pendingList, future,
                                            resultCode, resultObject));
                        } else {
                            ArrayList<String[]> users = new ArrayList<>();
                            for (String id : pendingList) {
                                users.add(getUserFromCache(id));
                            }
                            future.setValue(new Pair2<>(0, users));
                        }
                    }

                    return future;
                })
                .observe(getViewLifecycleOwner(), input -> {
                    // There are three outcomes: with data, the hint is hidden and the rows are
                    // shown; on an empty success, the no-data text appears and the rows are
                    // cleared; on a failure, the error text appears and the previous rows stay.
                    if (input.first == 0 && input.second != null && input.second.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        adapter.updateList(input.second);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);

                        if (input.first == 0) {
                            emptyView.setText(R.string.error_no_data_cry);
                            adapter.updateList(new ArrayList<>());
                        } else {
                            emptyView.setText(live.alohanow.R.string.error_try_later);
                        }
                    }
                });
    }

    /**
     * Receives the clicked row's full {id, name, avatar, gender} record.
     */
    interface OnItemClickListener {
        void onItemClick(String[] user);
    }
}
