/*
 * Lets the user pick one local MP3 in a dialog and start it as mixed audio in a voice room.
 * onCreate queries MediaStore on ServerUrls.workerPool and posts the list to mListData.
 * onViewCreated observes that list and builds a MusicsAdapter, whose row clicks reach
 * onMusicSelected through MusicCheckedForwarder. Checking, confirming and cancelling are each
 * reported to the parent fragment manager under RESULT_REQUEST_KEY. SetupAudioVM is a separate
 * view model that publishes the last of a burst of selections one second after the first.
 */
package common.customview;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.voice.AgoraRtcManager;
import com.dorraro.voice.ChatRoomController;

import app.billing.AppUtils;
import callback.UpdateCallback;
import app.chatutil.ServerUrls;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import live.alohanow.chatroom.R;

public class MusicLocalListDialog extends DialogFragment {
    /**
     * Each bundle under this key carries one of three things: KEY_DATA with the checked track's
     * content URI; KEY_CLOSE, which is true after confirm and false on cancel with nothing
     * checked; or neither key.
     */
    public static final String RESULT_REQUEST_KEY = "localmusic";
    public static final String KEY_DATA = "data";
    public static final String KEY_CLOSE = "close";

    /**
     * Column order does not matter, since loadMusicList looks up each column by name.
     */
    private static final String[] MUSIC_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            OpenableColumns.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION
    };

    /**
     * Filled from a worker thread with postValue. Because LiveData keeps its latest value, an
     * observer attached after loading finishes still receives the list.
     */
    private final MutableLiveData<ArrayList<MusicData>> mListData = new MutableLiveData<>();
    /**
     * Holds the checked track's name and content URI string, or null when nothing is checked;
     * onConfirmClick and onCancel both branch on it.
     */
    private String[] mSelectedData = null;

    interface OnItemCheckedListener {
        void onItemChecked(boolean checked, MusicData musicData);
    }

    static class MusicData {
        public final String path;
        public final String artist;
        public final String duration;
        public final String name;
        public final Uri uri;

        public MusicData(String path, String artist, String duration, String tilte, Uri uri) {
            this.path = path;
            this.artist = artist;
            this.duration = duration;
            this.name = tilte;
            this.uri = uri;
        }
    }

    static class MusicsAdapter extends RecyclerView.Adapter<MusicsAdapter.MyViewHolder> {
        private final Activity mContext;
        private final ArrayList<MusicData> musicList;
        private final OnItemCheckedListener mListener;
        /**
         * Index of the single checked row, or -1 for none.
         */
        private int checkedPostion = -1;

        /***
         * @param selectedItem name of the item to show as checked
         */
        MusicsAdapter(Activity context, ArrayList<MusicData> musicList, String selectedItem, OnItemCheckedListener listener) {
            this.mContext = context;
            this.musicList = musicList;
            this.mListener = listener;
            setHasStableIds(true);
            if (!TextUtils.isEmpty(selectedItem)) {
                for (int i = 0; i < this.musicList.size(); i++) {
                    if (TextUtils.equals(selectedItem, this.musicList.get(i).name)) {
                        this.checkedPostion = i;
                        break;
                    }
                }
            }
        }

        @Override
        public long getItemId(int position) {
            if (position == RecyclerView.NO_POSITION) {
                return 0;
            }
            // Ids come from the path's hash, which stays the same for a track across rebinds, as
            // setHasStableIds expects.
            return musicList.get(position).path.hashCode();
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            MusicData m = musicList.get(position);
            holder.pathTv.setText(m.name);
            holder.artistTv.setText(m.artist);
            holder.durationTv.setText(m.duration);
            if (position != checkedPostion) {
                holder.checkIv.setImageResource(R.drawable.gift_ic_check_box_blank);
            } else {
                holder.checkIv.setImageResource(R.drawable.gift_ic_check_box_check);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.item_music_detail, null, false);
            final MyViewHolder myViewHolder = new MyViewHolder(itemView);
            itemView.setOnClickListener(v -> onItemClicked(myViewHolder, v));
            return myViewHolder;
        }

        void onItemClicked(MyViewHolder holder, View v) {
            // A holder that is not bound returns NO_POSITION (-1), so such clicks are dropped.
            final int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition >= 0) {
                boolean isChecked;
                // Clicking the checked row clears the selection; clicking any other row moves it
                // there. The whole list is redrawn so the old row's box resets, and then the
                // listener learns the new state and the row it concerns.
                if (this.checkedPostion == adapterPosition) {
                    this.checkedPostion = -1;
                    isChecked = false;
                } else {
                    this.checkedPostion = adapterPosition;
                    isChecked = true;
                }
                this.notifyDataSetChanged();
                this.mListener.onItemChecked(isChecked, this.musicList.get(adapterPosition));
            }
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView pathTv;
            TextView artistTv;
            TextView durationTv;
            ImageView checkIv;

            public MyViewHolder(final View itemView) {
                super(itemView);
                pathTv = itemView.findViewById(R.id.path_tv);
                artistTv = itemView.findViewById(R.id.artist_tv);
                durationTv = itemView.findViewById(R.id.duration_tv);
                checkIv = itemView.findViewById(R.id.checkIv);
            }
        }
    }

    /**
     * Debounces selections. The first non-null call starts a one-second Timer and sets pending to
     * true; later calls only replace pendingData; when the timer fires, the latest selection is
     * posted. Example: picks at 0, 300 and 700 ms yield a single post of the 700 ms pick at about
     * 1000 ms.
     */
    public static class SetupAudioVM extends ViewModel {
        private final MutableLiveData<MusicData> mData = new MutableLiveData<>();
        private final MutableLiveData<java.lang.Boolean> mPending = new MutableLiveData<>();
        public Timer mTimer = null;
        private MusicData pendingData = null;

        public static SetupAudioVM fromFragment(final Fragment fragment) {
            return new ViewModelProvider(fragment).get(SetupAudioVM.class);
        }

        public synchronized void setupAudio(final MusicData data) {
            // A null argument cancels any pending post and publishes a MusicData with empty
            // strings and a null uri, so observers see an explicit clear.
            if (data == null) {
                pendingData = null;
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mPending.postValue(false);
                mData.postValue(new MusicData("", "", "", "", null));
            } else {
                pendingData = data;
                // publish only the latest selection once the delay has passed
                if (mTimer == null) {
                    mPending.postValue(true);
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This locks the same monitor as setupAudio. If a null call ran after
                            // the timer fired but before this lock was taken, it has already
                            // nulled mTimer, so this returns without posting.
                            synchronized (SetupAudioVM.this) {
                                if (mTimer == null) {
                                    return;
                                }
                                mData.postValue(pendingData);
                                mPending.postValue(false);
                                // Cancelling from inside its own task lets this run finish and
                                // ends the timer thread. Nulling mTimer means the next selection
                                // starts a fresh timer.
                                mTimer.cancel();
                                mTimer = null;
                            }
                        }
                    }, 1000);
                }
            }
        }

        @Override
        protected void onCleared() {
            super.onCleared();
            // Stops a pending post once the owner is gone.
            if (mTimer != null) {
                mTimer.cancel();
            }
        }

        public LiveData<MusicData> getAudioData() {
            return mData;
        }

        public LiveData<Boolean> isPending() {
            return mPending;
        }
    }

    /**
     * Uses READ_MEDIA_AUDIO on Android 13 and later and READ_EXTERNAL_STORAGE before that. If the
     * permission is not granted, the dialog is not shown, and the callback, if one is given,
     * receives -2 and the permission name, leaving the request to the caller.
     */
    public static void showMusicLocalListDialog(FragmentActivity activity, final UpdateCallback onPermissionGranted) {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_AUDIO;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (onPermissionGranted != null) {
                onPermissionGranted.onUpdate(-2, permission);
            }
        } else {
            (new MusicLocalListDialog()).show(activity.getSupportFragmentManager(), "MusicLocalListDialog");
        }
    }

    public static String getStringForTime(long timeMs) {
        // Integer division drops fractions: 3,725,000 ms is 3725 s and gives "01:02:05", while
        // 65,000 ms has no hours and gives "01:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        if (hours == 0) {
            return (new Formatter()).format("%02d:%02d", minutes, seconds).toString();
        }
        return (new Formatter()).format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    private static ArrayList<MusicData> loadMusicList(final Context context) {
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver contentResolver = context.getContentResolver();
        // Only rows MediaStore flags as music are returned; a null cursor yields an empty list.
        final Cursor cursorMusic = contentResolver.query(collection, MUSIC_PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        ArrayList<MusicData> musicDataList = new ArrayList<>();
        if (cursorMusic != null) {
            if (cursorMusic.moveToFirst()) {
                do {
                    long id = cursorMusic.getLong(cursorMusic.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    // The content URI is built from the row id, and it is this URI, not the file
                    // path, that a selection passes on.
                    Uri musicUri = ContentUris.withAppendedId(collection, id);
                    String name = cursorMusic.getString(cursorMusic.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    String artist = cursorMusic.getString(cursorMusic.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    artist = artist == null ? "" : artist.trim();
                    // MediaStore's placeholder for a missing artist is shown as blank.
                    if (artist.equals(MediaStore.UNKNOWN_STRING)) {
                        artist = "";
                    }
                    String path = cursorMusic.getString(cursorMusic.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = cursorMusic.getLong(cursorMusic.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String stringTime = getStringForTime(duration);
                    // Keeps only names ending in .mp3, in any letter case, with a duration over
                    // 1000 ms. The displayed name is the file name with ".mp3" removed by replace.
                    if (name.toLowerCase(Locale.ENGLISH).endsWith(".mp3") && duration > 1000) {
                        musicDataList.add(new MusicData(path, artist, stringTime, name.replace(".mp3", ""), musicUri));
                    }
                } while (cursorMusic.moveToNext());
            }
            cursorMusic.close();
        }
        return musicDataList;
    }

    /**
     * Routes adapter checks back to the dialog, so the adapter holds only the listener interface.
     */
    private static class MusicCheckedForwarder implements OnItemCheckedListener {
        private final MusicLocalListDialog mHandler;

        MusicCheckedForwarder(MusicLocalListDialog outer) {
            this.mHandler = outer;
        }

        @Override
        public void onItemChecked(boolean checked, MusicData musicData) {
            mHandler.onMusicSelected(checked, musicData);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        final Bundle result = new Bundle();
        // With nothing checked, the bundle carries KEY_CLOSE set to false; with a track checked,
        // it is empty and carries neither key.
        if (mSelectedData == null) {
            result.putBoolean(KEY_CLOSE, false);
        }
        getParentFragmentManager().setFragmentResult(RESULT_REQUEST_KEY, result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the view exists, and the result waits in mListData until
        // onViewCreated observes it.
        loadListData(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes the window from dimension resources and clears its background so the layout's own
        // background shows.
        getDialog().getWindow().setLayout(getContext().getResources().getDimensionPixelSize(R.dimen.dialog_member_width),
                getContext().getResources().getDimensionPixelSize(R.dimen.dialog_member_height));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        view.findViewById(R.id.btn_close).setOnClickListener(this::cancelDialog);

        final RecyclerView listView = ((RecyclerView) view.findViewById(R.id.music_rv));
        listView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        final ProgressBar loadingBar = ((ProgressBar) view.findViewById(android.R.id.progress));
        final OnItemCheckedListener listener = new MusicCheckedForwarder(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this::onConfirmClick);
        final TextView hint = (TextView) view.findViewById(android.R.id.hint);

        // Observing with the view lifecycle stops updates once the view is destroyed.
        this.mListData.observe(getViewLifecycleOwner(), musicList -> showList(hint, listView, listener, musicList));
    }

    private void populateMusicList(final Context content) {
        mListData.postValue(loadMusicList(content));
    }

    void cancelDialog(View v) {

        // Cancelling, unlike dismissing, runs onCancel, which reports the close to the parent.
        getDialog().cancel();
    }

    void onMusicSelected(boolean checked, MusicData musicData) {
        final Bundle result = new Bundle();
        if (checked) {
            // Each check or uncheck is reported at once: checking sends the URI under KEY_DATA,
            // and unchecking sends an empty bundle.
            mSelectedData = new String[]{musicData.name, musicData.uri.toString()};
            result.putString(KEY_DATA, musicData.uri.toString());
        } else {
            mSelectedData = null;
        }
        getParentFragmentManager().setFragmentResult(RESULT_REQUEST_KEY, result);
    }

    void onConfirmClick(View v) {
        // With a track chosen, mixing starts only if the voice engine has joined; otherwise an
        // error toast is shown and the dialog stays open with the selection kept. With nothing
        // chosen, the dialog simply closes.
        if (mSelectedData != null) {
            final ChatRoomController roomManager = ChatRoomController.getInstance(getContext(), false);
            final AgoraRtcManager agoraRtcManager = roomManager.getVoiceEngineInstance();
            if (!agoraRtcManager.joined) {
                AppUtils.showShortToast(R.string.error_need_take_mic, getActivity());
                return;
            }
            agoraRtcManager.startAudioMixing2(mSelectedData[0], mSelectedData[1]);
        }
        final Bundle result = new Bundle();
        result.putBoolean(KEY_CLOSE, true);
        getParentFragmentManager().setFragmentResult(RESULT_REQUEST_KEY, result);
        dismiss();
    }

    void showList(TextView textView, RecyclerView listView,
                          OnItemCheckedListener listener, ArrayList<MusicData> musicList) {
        final int size = musicList.size();
        // An empty list puts the no-data text in the hint view and sets no adapter. Otherwise the
        // hint is hidden and the list starts with no row checked.
        if (size == 0) {
            textView.setText(live.alohanow.R.string.error_no_data);
        } else {
            textView.setVisibility(View.GONE);
            listView.setAdapter(new MusicsAdapter(this.getActivity(), musicList, "", listener));
        }
    }

    void loadListData(final Context context) {
        // The MediaStore query runs on the worker pool, off the main thread.
        ServerUrls.workerPool.execute(() -> populateMusicList(context));
    }
}
