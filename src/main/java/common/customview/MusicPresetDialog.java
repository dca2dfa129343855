/*
 * Shows a dialog where the user previews looping background tracks from three server-supplied
 * categories and hands the chosen one to the room's voice engine for audio mixing. onCreate
 * fetches the key lists on a worker pool and posts them to listData. onViewCreated observes
 * listData, fills three MusicsAdapter instances, and shows them as ViewPager2 pages with tabs.
 * Tapping a row stores checkedKEY and musicUrl_play, downloads the file through Glide's cache,
 * then plays it with a single MediaPlayer back on the main thread; musicUrl_play and isStop let a
 * late download be dropped. OK downloads the selection again and starts mixing, Clear stops
 * mixing, and fragment results under "localmusic" play a picked local file or close the dialog.
 */
package common.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.ApiRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dorraro.voice.AgoraRtcManager;
import com.dorraro.voice.ChatRoomController;

import app.chatroom.RoomDataManager;
import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.theme.ThemeHelper;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import live.alohanow.chatroom.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicPresetDialog extends DialogFragment {
    /**
     * These values serve as tab positions, pager page indexes, indexes into listData's outer array
     * and the CDN folder choice, so all four must keep the same 0..2 order.
     */
    private static final int TYPE_DYNAMIC = 0, TYPE_HAPPY = 1, TYPE_SOOTHING = 2; //match the viewpager order.
    /**
     * URL of the latest preset selection; onLeftPlayComplete compares a finished download against
     * it, so clearing or replacing it makes any pending download skip playback.
     */
    private String musicUrl_play = "";
    /**
     * Key of the selected preset row, empty when none; onOkClicked does nothing unless it is
     * non-empty, and local-file playback empties it so OK never mixes a stale preset.
     */
    private String checkedKEY = "";
    private boolean isStop = false;//when fragment stopped, a finished download may call back, need to stop any play
    /**
     * Set true only once a player is prepared and false when it is released, so rows show the wave
     * animation while sound plays, not while the file downloads.
     */
    private boolean isPlaying = false;
    /**
     * Every path that starts playback first releases the previous player, or plays only while this
     * is null, so at most one player exists at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Loading overlay, assigned in onViewCreated; methods that touch it assume the view already
     * exists.
     */
    private RelativeLayout progressRl;
    /**
     * Outer array holds the three key lists in TYPE order; an empty outer array tells the observer
     * that parsing failed.
     */
    MutableLiveData<String[][]> listData = new MutableLiveData<>();
    private ViewPagerAdapter mPagerAdapter;

    /**
     * Picks the CDN folder by category, e.g. type 1 with key "x" gives ".../happy/x.mp3"; any
     * other type yields an empty string.
     */
    private static String getHttpLinkByKey(int type, String key) {
        if (type == TYPE_DYNAMIC) {
            return "https://cdn.example/0music/dynamic/" + key + ".mp3";
        }
        if (type == TYPE_HAPPY) {
            return "https://cdn.example/0music/happy/" + key + ".mp3";
        }
        if (type == TYPE_SOOTHING) {
            return "https://cdn.example/0music/soothing/" + key + ".mp3";
        }
        return "";
    }

    /**
     * Opens the local list and routes its callback, together with the permission launcher, to
     * onLocalPickerResult.
     */
    void openLocalMusicList(ActivityResultLauncher requester, View v) {
        MusicLocalListDialog.showMusicLocalListDialog(getActivity(),
                (which, input) -> onLocalPickerResult(requester, which, input));
    }

    /**
     * Any which other than -2 is ignored; otherwise input is cast to String and requested as a
     * permission, whose grant or denial is handled by the launcher built in onViewCreated.
     */
    static void onLocalPickerResult(ActivityResultLauncher launcher, int which, Object input) {
        if (which != -2) {
            return;
        }
        String tag = (String) input;
        launcher.launch(tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fetch music list from server
        ServerUrls.workerPool.execute(this::fetchMusicList);
    }

    /**
     * Runs on the worker pool and blocks on the request, sending the user id and the device
     * language code. Arrays "d1", "d2" and "d3" fill slots 0, 1 and 2, matching the TYPE
     * constants.
     */
    void fetchMusicList() {
        Locale loc = Locale.getDefault();
        GetMusicListReq req = new GetMusicListReq(RoomDataManager.getUserId(), loc.getLanguage());
        // Only result 0 is parsed; any other result posts nothing, so the lists stay empty and no
        // toast appears.
        if (req.getJSONResult() == 0) {
            String[][] arr = new String[3][];
            try {
                JSONArray jsonArr = req.response.getJSONArray("d1");
                String[] elements = new String[jsonArr.length()];
                for (int i = 0; i < jsonArr.length(); i++) {
                    elements[i] = jsonArr.getString(i);
                }
                arr[0] = elements;

                jsonArr = req.response.getJSONArray("d2");
                elements = new String[jsonArr.length()];
                for (int i = 0; i < jsonArr.length(); i++) {
                    elements[i] = jsonArr.getString(i);
                }
                arr[1] = elements;

                jsonArr = req.response.getJSONArray("d3");
                elements = new String[jsonArr.length()];
                for (int i = 0; i < jsonArr.length(); i++) {
                    elements[i] = jsonArr.getString(i);
                }
                arr[2] = elements;

                // postValue is required off the main thread; LiveData keeps the latest value, so
                // the observer still receives it when the view is created after this fetch
                // finishes.
                listData.postValue(arr);
            } catch (JSONException e) {
                e.printStackTrace();
                // An empty outer array, not null, so the observer can test its length and show the
                // retry toast.
                listData.postValue(new String[0][]);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.MusicDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_dialog_preset, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the fragment stopped so a preview download finishing later will not start
        // playback.
        isStop = true;
        // Releases the player but cancels no download; a download still in flight is blocked only
        // by the isStop check in onLeftPlayComplete.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            checkedKEY = "";
            progressRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set dialog width and height
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_rank_list_height);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Width wraps the content while the height comes from a fixed dimension; this must run
        // after the dialog exists, which onViewCreated guarantees.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);

        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);

        TabLayout mTabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        ViewPager2 mViewPager2 = (ViewPager2) view.findViewById(R.id.vp_photo_list);
        progressRl = view.findViewById(R.id.progress_rl);
        mViewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

        // One callback serves all three adapters, and rows compare only keys against the single
        // checkedKEY, so a playing key is highlighted wherever that key appears.
        MusicAdapterCallback callback = new MusicAdapterCallback() {
            @Override
            public String getCurrentPlayingKey() {
                return isPlaying ? checkedKEY : null;
            }

            @Override
            public void onItemSelect(int type, String key) {
                // Both fields are stored before the download starts, so tapping another row
                // quickly changes musicUrl_play and the earlier download is dropped when it
                // finishes.
                checkedKEY = key;
                musicUrl_play = getHttpLinkByKey(type, key);
                playMusicByKey(musicUrl_play);
            }
        };
        MusicsAdapter[] adapters = new MusicsAdapter[]{
                new MusicsAdapter(getActivity(), TYPE_DYNAMIC, null, callback),
                new MusicsAdapter(getActivity(), TYPE_HAPPY, null, callback),
                new MusicsAdapter(getActivity(), TYPE_SOOTHING, null, callback)
        };
        // Bound to the view lifecycle; arr[i] goes to adapters[i], so a non-empty array must hold
        // exactly three lists in TYPE order.
        listData.observe(getViewLifecycleOwner(), arr -> {
            if (arr.length == 0) {
                AppUtils.showShortToast(live.alohanow.R.string.error_try_later, getActivity());
                return;
            }
            for (int i = 0; i < adapters.length; i++) {
                adapters[i].updateDataList(arr[i]);
            }
        });

        mPagerAdapter = new ViewPagerAdapter(getActivity(), adapters);
        mViewPager2.setAdapter(mPagerAdapter);

        mViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {//page changed
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                //stop last play music while change page
                clearCurrentMusic();
                // also drop a selection whose download has not finished yet
                musicUrl_play = "";
                checkedKEY = "";
                progressRl.setVisibility(View.GONE);
            }
        });

        //tabLayout
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                mTabLayout,
                mViewPager2,
                false,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Page positions equal the TYPE constants, so each tab title follows the
                        // same order as the adapters array.
                        if (position == TYPE_DYNAMIC) {
                            tab.setText(getString(R.string.music_dynamic));// tab title text
                        } else if (position == TYPE_HAPPY) {
                            tab.setText(getString(R.string.music_happy));
                        } else if (position == TYPE_SOOTHING) {
                            tab.setText(getString(R.string.music_soothing));
                        }
                    }
                });
        tabLayoutMediator.attach();

        // registerForActivityResult must be called before the fragment is started; onViewCreated
        // runs before onStart, so registering here is allowed.
        ActivityResultLauncher requester = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> {
                    if (granted) {
                        MusicLocalListDialog.showMusicLocalListDialog(getActivity(), null);
                    } else {
                        AppUtils.showShortToast(live.alohanow.R.string.error_no_data, getActivity());
                    }
                });
        view.findViewById(R.id.local_btn)
                .setOnClickListener(v -> openLocalMusicList(requester, v));
        // Uses this fragment as lifecycle owner, so results are delivered only while it is at
        // least started and the listener is removed when it is destroyed.
        getParentFragmentManager().setFragmentResultListener("localmusic", this, this::onLocalMusicResult);

        //ok clicked
        view.findViewById(R.id.ok_btn).setOnClickListener(this::onOkClicked);
        //clear btn clicked
        view.findViewById(R.id.clear_btn).setOnClickListener(this::onClearClicked);
    }

    void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * A "close" entry set to true dismisses, and one set to false does nothing. Otherwise current
     * playback is stopped and checkedKEY cleared so OK won't mix a preset, then the "data" URI
     * plays if present.
     */
    void onLocalMusicResult(String key, Bundle result) {
        if (TextUtils.equals(key, "localmusic")) {
            if (result.containsKey("close")) {
                if (result.getBoolean("close")) {
                    dismiss();
                }
            } else {
                clearCurrentMusic();
                checkedKEY = "";
                if (result.containsKey("data")) {
                    try {
                        playMusic(Uri.parse(result.getString("data")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    void onClearClicked(View view) {
        // Stops any audio mixing on the room's voice engine, then closes the dialog.
        ChatRoomController.getInstance(getContext(), false).getVoiceEngineInstance().stopAudioMixing2();
        dismiss();
    }

    void onOkClicked(View view) {
        // Fields are copied into locals because the background task outlives the dismiss below and
        // must not see later changes.
        String key = checkedKEY;
        if (!TextUtils.isEmpty(key)) {
            FragmentActivity activity = getActivity();
            String url = musicUrl_play;
            // Glide's cache usually already holds the file from the preview, so this download is
            // normally quick; the dialog is dismissed without waiting for it.
            ServerUrls.workerPool.execute(() -> {//download file, cache to local
                Future<File> future = Glide.with(activity)
                        .downloadOnly()
                        .load(url)
                        .submit();
                try {
                    File file = future.get();
                    new Handler(Looper.getMainLooper())
                            .post(() -> {
                                //add music to room. If without mic, music cannot be played.
                                AgoraRtcManager rtcEngine = ChatRoomController.getInstance(activity, false).getVoiceEngineInstance();
                                // Mixing requires that the engine has joined; otherwise the user
                                // is told to take the mic and nothing is mixed.
                                if (!rtcEngine.joined) {
                                    AppUtils.showShortToast(R.string.error_need_take_mic, activity);
                                    return;
                                }
                                rtcEngine.startAudioMixing2(MusicsAdapter.getMusicName(key), Uri.fromFile(file).toString());
                            });
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    AppUtils.showShortToast(live.alohanow.R.string.error_try_later, activity);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }
        dismiss();
    }

    /**
     * Runs on the main thread after a preview download. It plays only if no player exists, the URL
     * is still the latest selection and the fragment is not stopped. E.g. tap A, then B: A's file
     * arrives while musicUrl_play holds B's URL, so A is skipped.
     */
    private void onLeftPlayComplete(String targetKey, File localFile) {
        if (mediaPlayer == null && TextUtils.equals(targetKey, musicUrl_play) && !isStop) {
            try {
                playMusic(localFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // release MediaPlayer
    public void clearCurrentMusic() {
        // Has no effect when no player exists, leaving checkedKEY and the overlay as they were.
        if (this.mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            this.mediaPlayer = null;
            // clear selected key
            checkedKEY = "";
            // hide loading progress
            progressRl.setVisibility(View.GONE);
            // stop playing animation
            isPlaying = false;
            // Rebinds every page so the wave animation disappears from whichever row showed it.
            mPagerAdapter.updateAdapter();
        }
    }

    private void playMusic(File targetFile) throws IOException {
        playMusic(Uri.fromFile(targetFile));
    }

    /**
     * The player loops and is prepared asynchronously; only once it is prepared are the overlay
     * hidden, sound started and isPlaying set, so the row animation appears when audio actually
     * plays.
     */
    private void playMusic(Uri uri) throws IOException {
        this.mediaPlayer = new MediaPlayer();
        // play
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.setDataSource(getActivity(), uri);
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(mp -> {
            //hide ring progress bar
            progressRl.setVisibility(View.GONE);
            mp.start();//start play music
            //set playing animation
            isPlaying = true;
            mPagerAdapter.updateAdapter();
        });
    }

    // DOWN CACHE and PLAY MUSIC
    private void playMusicByKey(String urlPath) {
        // Releases the previous player and drops its animation but keeps checkedKEY, which the
        // caller has just set to the new key.
        if (this.mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            this.mediaPlayer = null;
            // stop playing animation
            isPlaying = false;
            mPagerAdapter.updateAdapter();
        }
        // show loading progress
        this.progressRl.setVisibility(View.VISIBLE);
        // The download runs off the main thread because future.get() blocks; the file is handed
        // back through the main looper so the player and views are touched only on the main
        // thread.
        ServerUrls.workerPool.execute(() -> {
            //download file, cache to local
            Future<File> future = Glide.with(getActivity())
                    .downloadOnly()
                    .load(urlPath)
                    .submit(); // cached in cache
            try {
                File file = future.get();
                new Handler(Looper.getMainLooper()).post(() -> onLeftPlayComplete(urlPath, file));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the user id as "c" and the language code as "lan"; the response holds the "d1" to "d3"
     * arrays read by fetchMusicList.
     */
    public static class GetMusicListReq extends ApiRequest {
        public GetMusicListReq(String uid, String lan) {
            super(true, true);
            request.putString("c", uid);
            request.putString("lan", lan);
        }

        @Override
        protected String getRequestURL() {
            return "https://api.example/chatroom/music_list";
        }
    }

    /**
     * One page per category; binding a page only attaches that category's adapter, so the key
     * lists live in the adapters and survive page recycling.
     */
    public static class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.VPViewHolder> {
        private final Context mContext;
        private final MusicsAdapter[] mAdapters;

        ViewPagerAdapter(Context context, MusicsAdapter[] adapters) {
            mContext = context;
            mAdapters = adapters;
        }

        @Override
        public int getItemCount() {
            return mAdapters.length;
        }

        /**
         * All three are notified because the row whose animation changes may be on any page.
         */
        public void updateAdapter() {
            for (MusicsAdapter adapter : mAdapters) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull VPViewHolder holder, int position) {
            holder.musicsRv.setAdapter(mAdapters[position]);
        }

        @NonNull
        @Override
        public VPViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.music_vp_item, parent, false);
            VPViewHolder holder = new VPViewHolder(itemView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            // Each page's list scrolls vertically inside the horizontally paged ViewPager2.
            holder.musicsRv.setLayoutManager(linearLayoutManager);
            return holder;
        }

        static class VPViewHolder extends RecyclerView.ViewHolder {
            RecyclerView musicsRv;

            public VPViewHolder(@NonNull View itemView) {
                super(itemView);
                musicsRv = (RecyclerView) itemView.findViewById(R.id.music_rv);
            }
        }
    }

    public static class MusicsAdapter extends RecyclerView.Adapter<MusicsAdapter.musicViewHolder> {

        private final Context mContext;
        private final int musicType;
        private String[] musicKeys;
        private final MusicAdapterCallback mCallback;

        MusicsAdapter(Context context, int type, String[] keys, MusicAdapterCallback callback) {
            mContext = context;
            musicKeys = keys;
            musicType = type;
            mCallback = callback;
        }

        /**
         * Turns a key into a display name, e.g. "Ocean_Waves" becomes "Ocean Waves"; used for row
         * labels and the mixing track name.
         */
        public static String getMusicName(String key) {
            return key.replace("_", " ");
        }

        void onItemClicked(musicViewHolder holder, View v) {
            // avoid changing playing music if updating ui, getting index may be not valid
            int index = holder.getBindingAdapterPosition();
            if (index >= 0) {
                mCallback.onItemSelect(musicType, musicKeys[index]);
            }
        }

        @Override
        public int getItemCount() {
            // Keys are null until the fetched lists arrive, because each adapter is constructed
            // with null.
            if (musicKeys == null) {
                return 0;
            }
            return musicKeys.length;
        }

        /**
         * Replaces the whole list and redraws every row, since the new list can differ in length.
         */
        public void updateDataList(String[] keyArray) {
            musicKeys = keyArray;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(musicViewHolder holder, int position) {
            // set music name
            holder.musicItemTv.setText(getMusicName(musicKeys[position]));
            // set playing animation icon
            if (TextUtils.equals(mCallback.getCurrentPlayingKey(), musicKeys[position])) {
                // A drawable is fetched and started on each bind of the playing row, so the
                // animation restarts whenever the adapters are refreshed.
                AnimationDrawable drawable = (AnimationDrawable) ThemeHelper.getDrawableById(mContext, R.drawable.wave_playing);
                holder.mIconView.setImageDrawable(drawable);
                drawable.start();
            } else {
                holder.mIconView.setImageDrawable(null);
            }
        }

        @NonNull
        @Override
        public musicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.music_item, parent, false);
            musicViewHolder holder = new musicViewHolder(rootView);
            rootView.setOnClickListener(v -> onItemClicked(holder, v));
            return holder;
        }

        static class musicViewHolder extends RecyclerView.ViewHolder {
            // text1 in layout
            TextView musicItemTv;
            // icon in layout
            ImageView mIconView;

            public musicViewHolder(@NonNull View itemView) {
                super(itemView);
                // The item layout must use the framework ids text1 and icon for these lookups to
                // succeed.
                musicItemTv = (TextView) itemView.findViewById(android.R.id.text1);
                mIconView = (ImageView) itemView.findViewById(android.R.id.icon);
            }
        }
    }

    /**
     * Lets the static adapters read and change the dialog's playback state without holding the
     * dialog itself.
     */
    private interface MusicAdapterCallback {
        String getCurrentPlayingKey();

        void onItemSelect(int type, String key);
    }
}
