/*
 * Searches chat rooms by name and shows the matches in a paged list inside a dialog. Each
 * submitted query is posted to a LiveData, and Transformations.map turns it into a new
 * DataLoaderHelper, which starts fetching its first page at once. Two switchMap observers follow
 * only the newest helper's room list and load status. As a result, the adapter and the hint
 * reflect just the latest query. Scrolling to the last row asks that helper for the next page.
 * Tapping a row opens the room. A separate country picker dialog and adapter build their rows from
 * an asset of country codes, plus localized names from a local file or a background task.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorraro.voice.BaseChatRoomActivity;

import app.billing.AppUtils;
import app.chatroom.ImageLoadUtil;
import app.chatroom.RoomDataManager;
import app.chatutil.ServerUrls;
import app.db.ActionRunnable;
import com.melrabex.chatroulette.request.ApiRequest;

import model.RoomInfo;

import callback.UpdateCallback;

import live.alohanow.chatroom.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSearchDialog extends DialogFragment {

    /**
     * Creates a fresh instance on every call and shows it under the tag "room_search".
     */
    public static void showDialog(FragmentActivity activity) {
        new RoomSearchDialog().show(activity.getSupportFragmentManager(), "room_search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_room_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is sized at this point rather than in the layout: screen width minus 30dp, by
        // a fixed height from dimens. The transparent window background lets the layout draw its
        // own shape.
        window.setLayout(
                AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(getActivity(), 30),
                getResources().getDimensionPixelSize(R.dimen.dialog_search_height));

        MutableLiveData<String> queryData = new MutableLiveData<>();
        // Every value posted to queryData builds a new helper, so resubmitting the same text
        // restarts the search from the first page.
        LiveData<DataLoaderHelper> loaderData = Transformations.map(queryData, s -> new DataLoaderHelper(getContext(), s));

        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        TextView hint = view.findViewById(android.R.id.hint);
        EditText et = view.findViewById(R.id.et_input);
        if (AppUtils.isRtl(getActivity())) {
            et.setGravity(Gravity.RIGHT);
        } else {
            et.setGravity(Gravity.LEFT);
        }
        View bt = view.findViewById(R.id.bt_action);
        // Any editor action, Enter included, is routed to the search button. Returning true
        // consumes the event so the keyboard does not act on it too.
        et.setOnEditorActionListener((v, i1, keyEvent) -> {
            bt.performClick();
            return true;
        });
        RecyclerView rv = view.findViewById(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        RoomListAdapter adapter = new RoomListAdapter(getActivity());
        rv.setAdapter(adapter);
        rv.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // load the next page once the last item is shown
                        if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                            if (loaderData.getValue() != null) {
                                loaderData.getValue().loadData(getContext());
                            }
                        }
                    }
                });

        bt.setOnClickListener(v -> submitSearch(et, queryData, v));
        // Each new helper starts with an empty list, so a new query first clears the previous
        // results, then shows the rooms as pages arrive.
        Transformations.switchMap(loaderData, l -> l.mLiveData).observe(getViewLifecycleOwner(), roomInfos -> adapter.updateData(roomInfos));

        // The pair is [loading, empty]. Loading with no rooms shows the load_more text. Finished
        // with no rooms shows the no-result text and icon. Whenever rooms are present the hint is
        // hidden, whether or not a page is still loading.
        Transformations.switchMap(loaderData, l -> l.mLoadStatus).observe(getViewLifecycleOwner(), loadStatus -> {
            if (loadStatus[0]) {
                if (loadStatus[1]) {
                    hint.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    hint.setText(live.alohanow.R.string.load_more);
                    hint.setVisibility(View.VISIBLE);
                } else {
                    hint.setVisibility(View.GONE);
                }
            } else {
                if (loadStatus[1]) {
                    hint.setVisibility(View.VISIBLE);
                    hint.setText(R.string.ch_search_no_result);
                    hint.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.chatroom_avatar_cry, 0, 0);
                } else {
                    hint.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Blank input is ignored. postValue delivers the query on the main thread later, so the helper
     * is created there, not inside the click.
     */
    static void submitSearch(EditText et, MutableLiveData<String> queryData, View v) {
        String s = et.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            queryData.postValue(s);
        }
    }

    private void showCountryList(View anchor) {
        CountryListDialog dialog = new CountryListDialog(getActivity());
        dialog.show();
    }

    /**
     * Displays the helper's room snapshots and opens a room on tap.
     */
    static class RoomListAdapter extends RecyclerView.Adapter<RoomItemVH> {

        private ArrayList<RoomInfo> mData = new ArrayList<>();
        private final Activity mContext;
        private final LayoutInflater mInflater;

        RoomListAdapter(Activity context) {
            mContext = context;
            mInflater = context.getLayoutInflater();
            // Stable ids come from the room id's hash, so a row keeps its id when a later page
            // appends rooms after it.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            return mData.get(position).roomId.hashCode();
        }

        /**
         * Replaces the list reference instead of copying. The helper always posts a new ArrayList,
         * so this adapter never holds the helper's growing list.
         */
        public void updateData(ArrayList<RoomInfo> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RoomItemVH holder, int position) {
            RoomInfo room = mData.get(position);
            holder.tv.setText(room.name);
            holder.tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    room.locked == 1 ? R.drawable.ic_room_lock : 0, 0, 0, 0);

            // An empty or null status falls back to the welcome string. If that resource is
            // missing, a literal English text is shown instead.
            if (TextUtils.isEmpty(room.status)) {
                try {
                    holder.tvStatus.setText(R.string.welcome_everyone);
                } catch (Resources.NotFoundException e) {
                    holder.tvStatus.setText("Welcome everyone!");
                }
            } else {
                holder.tvStatus.setText(room.status);
            }
            holder.tvNumber.setText(String.valueOf(room.userCount));
            ImageLoadUtil.loadFlag(mContext, holder.iv, room.country);
            holder.tvLevel.setText(RoomInfo.getLevelText(mContext, room.level, RoomDataManager.isUpperCasePrefixed(room.roomId)));

            ImageLoadUtil.loadAvatar(mContext, room.roomId, room.avatar, holder.img);
        }

        @NonNull
        @Override
        public RoomItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.item_chatroom, parent, false);
            // The item background is cleared, so rows here show no background from the item
            // layout.
            v.setBackground(null);
            RoomItemVH roomItemVH = new RoomItemVH(mContext, v);
            roomItemVH.itemView.setOnClickListener(v1 -> onItemClick(roomItemVH, v1));
            return roomItemVH;
        }

        void onItemClick(RoomItemVH roomItemVH, View v1) {
            // getBindingAdapterPosition is -1 while the holder is unbound or a data change is
            // pending, so such clicks are dropped instead of indexing mData.
            int p = roomItemVH.getBindingAdapterPosition();
            if (p >= 0) {
                RoomInfo room = mData.get(p);
                BaseChatRoomActivity.openRoom(mContext, room.roomId, room.name, room.locked == 1, false);
            }
        }
    }

    /**
     * Shows every country code from the asset. Picking one closes the dialog, shows a toast, and
     * passes the code to RoomDataManager.onRoomLeft.
     */
    static class CountryListDialog extends Dialog {
        private final FragmentActivity mActivity;


        public CountryListDialog(FragmentActivity context) {
            super(context);
            mActivity = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.list);
            // The width is screen width minus 60dp, with the same fixed height as the search
            // dialog.
            getWindow().setLayout(AppUtils.getScreenWidth(mActivity) - AppUtils.dpToPx(mActivity, 60),
                    mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_search_height));
            RecyclerView rv = findViewById(R.id.gv_wall);
            rv.setLayoutManager(new LinearLayoutManager(mActivity));
            rv.setAdapter(new CountryListAdapter(mActivity, (i1, userData) -> {
                dismiss();
                AppUtils.showShortToast(mActivity, "set country:" + userData);
                RoomDataManager.onRoomLeft((String) userData);
            }));
        }
    }

    /**
     * Holds one query's paged results. pages are fetched on ServerUrls.workerPool and published
     * through LiveData with postValue, so observers receive them on the main thread.
     */
    static class DataLoaderHelper {
        /**
         * Receives a new copy of the accumulated rooms after each non-empty page.
         */
        public final MutableLiveData<ArrayList<RoomInfo>> mLiveData = new MutableLiveData<>();
        // [0]: loading in progress, [1]: no rooms loaded yet
        public final MutableLiveData<boolean[]> mLoadStatus = new MutableLiveData<>();
        /**
         * The accumulated rooms in server order. The last entry's sortTime is the cursor for the
         * next page.
         */
        private final ArrayList<RoomInfo> mRoomInfoList = new ArrayList<>();
        private final String mName;
        /**
         * Both flags are volatile because the worker task writes them and loadData reads them on
         * the caller's thread.
         */
        private volatile boolean isLoading = false;
        private volatile boolean hasMore = true;

        public DataLoaderHelper(Context context, String s) {
            mName = s;
            // setValue is used here, not postValue, so the empty list is in place before the first
            // page is posted.
            mLiveData.setValue(new ArrayList<>());
            loadData(context);
        }

        public void loadData(Context context) {
            // isLoading is set before the task is queued, which keeps at most one request in
            // flight per helper, so pages append in order. Once an empty page arrives, hasMore
            // stays false and later calls do nothing.
            if (!isLoading && hasMore) {
                isLoading = true;
                long ts;
                // The first page uses ts 0, which RoomSearchReq omits from the request. If the
                // last loaded room has sortTime 1500, the next request sends ts 1500.
                if (mRoomInfoList.size() == 0) {
                    ts = 0;
                } else {
                    ts = mRoomInfoList.get(mRoomInfoList.size() - 1).sortTime;
                }
                mLoadStatus.postValue(new boolean[]{true, mRoomInfoList.size() == 0});
                ServerUrls.workerPool.execute(() -> {
                    RoomSearchReq request = new RoomSearchReq(mName, ts);
                    int r = request.getJSONResult();
                    // A result of 0 is treated as success. Any other result, or a JSONException,
                    // leaves hasMore true, so the next scroll to the end retries the same cursor.
                    if (r == 0) {
                        try {
                            List<RoomInfo> list = request.getRoomList(context);
                            if (list.size() == 0) {
                                hasMore = false;
                            } else {
                                mRoomInfoList.addAll(list);
                                mLiveData.postValue(new ArrayList<>(mRoomInfoList));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    isLoading = false;
                    // Always posted, even after a failure, so the hint leaves its loading state.
                    // [1] is true only if no page has added rooms yet.
                    mLoadStatus.postValue(new boolean[]{false, mRoomInfoList.size() == 0});
                });
            }
        }
    }

    /**
     * Lists the country codes in asset order. Each row shows the localized name when known, the
     * code in parentheses, and a flag fetched by Glide.
     */
    static class CountryListAdapter extends RecyclerView.Adapter<CountryVH> {
        private final ArrayList<String> mCountryCodeList = new ArrayList<>();
        private final HashMap<String, String> COUNTRY_CODE_MAP = new HashMap<>();
        private final HashMap<String, String> COUNTRY_NAME_MAP = new HashMap<>();
        private final FragmentActivity mActivity;
        private final int mIconSize;
        private final UpdateCallback mCallback;

        public CountryListAdapter(FragmentActivity context, UpdateCallback callback) {
            mActivity = context;
            mCallback = callback;
            mIconSize = AppUtils.dpToPx(mActivity, 18);
            // When called with 0, posts notifyDataSetChanged to the main looper, so rows rebind
            // with whatever names the map holds by then.
            UpdateCallback mNameUpdate = (i, s) -> {
                if (i == 0) {
                    try {
                        new Handler(Looper.getMainLooper()).post(() -> notifyDataSetChanged());
                    } catch (Exception e) {
                        // ignore
                    }
                }
            };
            // One catch covers the whole constructor. Any failure is only printed, and the adapter
            // keeps whatever it had read so far.
            try {
                InputStream inputStream = context.getAssets().open("mobilecode");
                InputStreamReader dataInput = new InputStreamReader(inputStream);
                try (BufferedReader bufferedReader = new BufferedReader(dataInput)) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each asset line must hold a code and a second token separated by a
                        // single space. A line with fewer tokens throws at split[1], which ends
                        // reading at that line.
                        String split[] = line.split(" ");
                        String code = split[0];
                        String cname = split[1];
                        mCountryCodeList.add(code);
                        COUNTRY_CODE_MAP.put(code, cname);
                    }
                }

                // The names file is keyed by the first two letters of the default locale's
                // language.
                String language = Locale.getDefault().getLanguage().substring(0, 2);
                File nameFile = new File(ServerUrls.localDir, language);
                if (nameFile.exists()) {
                    InputStream nameInputStream = new FileInputStream(nameFile);
                    int length = (int) nameFile.length();
                    byte[] buffer = new byte[length];
                    int offset = 0;
                    int numRead = 0;
                    try {
                        // Reads until the buffer is full or the stream reports end of file,
                        // because a single read may return fewer bytes than asked.
                        while (offset < buffer.length
                                && (numRead = nameInputStream.read(buffer, offset, length - offset)) >= 0) {
                            offset += numRead;
                        }
                    } catch (IOException e) {
                        nameInputStream.close();
                        throw e;
                    }
                    // Only a completely read file is parsed. Its JSON object maps each code to a
                    // display name.
                    if (offset >= buffer.length) {
                        nameInputStream.close();
                        String nextName = new String(buffer,
                                StandardCharsets.UTF_8);
                        JSONObject jsonObject = new JSONObject(nextName);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            COUNTRY_NAME_MAP.put(key, (String) jsonObject.get(key));
                        }
                    } else {
                        // A short read closes the stream and throws. The outer catch then leaves
                        // the name map empty, and rows show only the code.
                        try {
                            nameInputStream.close();
                        } catch (Exception e) {
                            // ignore
                        }
                        throw new IOException("Could not completely read file " + nameFile.getName());
                    }
                } else {
                    // With no local file, the language, the name map and mNameUpdate go to
                    // ActionRunnable on the worker pool. Rows rebind when mNameUpdate is called
                    // with 0.
                    ServerUrls.workerPool.execute(new ActionRunnable(language, COUNTRY_NAME_MAP, mNameUpdate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mCountryCodeList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CountryVH holder, int position) {
            String code = mCountryCodeList.get(position);
            String name = COUNTRY_NAME_MAP.get(code);
            String cname = COUNTRY_CODE_MAP.get(code);
            // A code with no localized name shows as just "(code)".
            holder.tv.setText((name == null ? "" : name) + "(" + code + ")");
            String filePath = ServerUrls.tempDir;
            String url = "http://cdn.example/flag/" + mCountryCodeList.get(position).toLowerCase(Locale.ENGLISH);
            Glide.with(holder.tv)
                    .load(url)
                    .into(new CustomViewTarget<TextView, Drawable>(holder.tv) {

                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {
                            // Clearing removes the flag, so a recycled row does not keep the
                            // previous country's flag.
                            getView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // setCompoundDrawables uses the drawable's own bounds, so the flag is
                            // forced to an mIconSize square, 18dp, before it is attached.
                            resource.setBounds(0, 0, mIconSize, mIconSize);
                            getView().setCompoundDrawables(resource, null, null, null);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        }
                    });
        }

        @NonNull
        @Override
        public CountryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            CountryVH countryVH = new CountryVH(v);
            countryVH.itemView.setOnClickListener(v1 -> onCountryItemClick(countryVH, v1));
            return countryVH;
        }

        void onCountryItemClick(CountryVH countryVH, View v1) {
            int p = countryVH.getBindingAdapterPosition();
            if (p >= 0) {
                if (mCallback != null) {
                    // Reports the tapped code with update code 0 to the callback given at
                    // construction.
                    mCallback.onUpdate(0, mCountryCodeList.get(p));
                }
            }
        }
    }

    static class CountryVH extends RecyclerView.ViewHolder {
        public final TextView tv;

        public CountryVH(@NonNull View itemView) {
            super(itemView);
            // Finds text1, the only text view in the platform layout simple_list_item_1 inflated
            // for these rows.
            tv = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Builds one page request for the room-name search. The response is read after getJSONResult
     * has been called.
     */
    private static class RoomSearchReq extends ApiRequest {

        public RoomSearchReq(String text, long ts) {
            super(true, true);

            // requireSession is called before any parameter is added to the request.
            RoomDataManager.requireSession();
            request.putString("f", "l");
            if (ts != 0) {
                request.putLong(ts, "ts");
            }
            try {
                // The search text is URL-encoded as UTF-8 before it is stored. If the encoding
                // fails, the exception is printed and the request goes out without it.
                request.putString("n", URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns each entry of the "d" array into a RoomInfo, in response order. Returns null when
         * the response's "r" field is not 0.
         */
        public List<RoomInfo> getRoomList(Context context) throws JSONException {
            if (response.getInt("r") == 0) {
                JSONArray array = response.getJSONArray("d");

                ArrayList<RoomInfo> items = new ArrayList<>(array.length() + 1);
                for (int i = 0; i < array.length(); i++) {
                    RoomInfo roomInfo = new RoomInfo(context, array.getJSONObject(i));
                    items.add(roomInfo);
                }
                return items;
            }
            return null;
        }

        @Override
        protected String getRequestURL() {
            return "https://api.example/chatroom/search_name";
        }
    }

    static class RoomItemVH extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;
        ImageView img;
        TextView tvNumber;
        TextView tvLevel;
        TextView tvStatus;

        RoomItemVH(Context context, @NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tv = itemView.findViewById(R.id.tv_name);

            img = itemView.findViewById(R.id.iv_room);
            tvLevel = itemView.findViewById(R.id.iv_level);
            tvNumber = itemView.findViewById(R.id.tv_number);
            ImageView vp = itemView.findViewById(R.id.iv_voice_playing);
            // The voice-playing icon must be an AnimationDrawable. It is started once here, so
            // every row's indicator animates from creation on.
            AnimationDrawable ad = (AnimationDrawable) vp.getDrawable();
            ad.start();
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
