/*
 * Shows the saved favourites in a dialog list and plays each one's voice clip on demand. onCreate
 * queries the chat provider on the worker pool, parses each row's JSON note into a FavouriteItem
 * and posts the list to favourites. onViewCreated sizes the window, builds a VoicePlayer and an
 * EmptyAwareAdapter, and wires observers so the rows follow both the loaded list and the player's
 * state. VoicePlayer downloads a clip through Glide before preparing it, and resets or releases
 * its MediaPlayer as the view lifecycle pauses or ends. Removing a row publishes an "rfav"
 * fragment result carrying the item's created time.
 */
package com.renlevik.plugin.zenraria;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.billing.AppUtils;
import app.chatutil.GlideRequestManager;
import app.chatutil.ServerUrls;
import provider.ChatContract;
import app.theme.ThemeHelper;
import app.zenraria.ui.SwitchClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteDialogFragment extends DialogFragment {

    /**
     * One favourite built from a provider row: created comes straight from its column, while
     * content and key come from fields "d" and "k" of the JSON stored in the note column.
     */
    static final class FavouriteItem {
        public final String content;
        public final String key;
        public final long created;

        public FavouriteItem(Cursor cursor) throws JSONException {
            String note = cursor.getString(cursor.getColumnIndex("note"));
            this.created = cursor.getLong(cursor.getColumnIndex("created"));
            // A note that isn't valid JSON throws JSONException, which the loader in onCreate
            // catches to skip the row; a missing "d" or "k" becomes an empty string through
            // optString.
            JSONObject json = new JSONObject(note);
            this.content = json.optString("d");
            this.key = json.optString("k");
            json.optInt("gt");
            json.optString("n", "1");
        }
    }


    /**
     * Filled once from the background query in onCreate and observed by FavouritesObserver after
     * the view exists; postValue lets the worker thread set it.
     */
    private final androidx.lifecycle.MutableLiveData<ArrayList<FavouriteItem>> favourites = new androidx.lifecycle.MutableLiveData<>();

    public static final int DEFAULT_STATE = 0;

    /**
     * Plays at most one favourite clip at a time through a single MediaPlayer. current is the item
     * the state belongs to, and stateLiveData reports each state change to the adapter's observer.
     */
    static final class VoicePlayer {

        final Context context;
        private final Fragment fragment;

        // 1: fetching the clip, 3: playing, 4: idle
        int state = 4;
        public androidx.lifecycle.MutableLiveData<Integer> stateLiveData = new androidx.lifecycle.MutableLiveData<>();
        public FavouriteItem current = null;
        /**
         * Set once the player is released on ON_DESTROY; stopItem and toggle check it before
         * calling reset.
         */
        boolean released = false;
        final MediaPlayer player = new MediaPlayer();
        /**
         * Built with no looper, so it binds to the constructing thread, which is the main thread
         * because construction happens in onViewCreated; the Glide callbacks post their work
         * through it.
         */
        private final Handler handler = new Handler();

        /**
         * Must be constructed while the fragment's view exists, because getViewLifecycleOwner
         * throws when there is no view.
         */
        public VoicePlayer(Fragment fragment) {
            this.fragment = fragment;
            context = fragment.getContext();
            player.setOnCompletionListener(new CompletionListener(this, 0));
            player.setOnErrorListener(new ErrorListener(this, 0));
            player.setOnPreparedListener(new PreparedListener(fragment, this));
            fragment.getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventHandler(this));
        }

        /**
         * Returns to idle: forgets current, resets the player and posts 4 without checking
         * released; stopToIdle below does exactly the same steps.
         */
        public static void resetToIdle(VoicePlayer voicePlayer) {
            voicePlayer.state = 4;
            voicePlayer.current = null;
            voicePlayer.player.reset();
            voicePlayer.stateLiveData.postValue(voicePlayer.state);
        }

        /**
         * ON_PAUSE stops any playback or pending fetch and returns to idle. ON_DESTROY releases
         * the player for good and marks it released. Every other event is ignored.
         */
        public static void onLifecycleEvent(VoicePlayer voicePlayer, Lifecycle.Event event) {
            boolean paused = event.equals(Lifecycle.Event.ON_PAUSE);
            MediaPlayer mediaPlayer = voicePlayer.player;
            if (paused) {
                // When the player is already idle, the reset and the repeated post are skipped.
                if (voicePlayer.state != 4) {
                    voicePlayer.state = 4;
                    voicePlayer.current = null;
                    mediaPlayer.reset();
                    voicePlayer.stateLiveData.postValue(voicePlayer.state);
                }
            } else if (event.equals(Lifecycle.Event.ON_DESTROY)) {
                mediaPlayer.release();
                voicePlayer.released = true;
            }
        }

        /**
         * Takes the prepared player and starts it only if the fragment is still resumed; otherwise
         * it resets, so a clip never starts behind a paused screen. Either way the resulting state
         * is posted.
         */
        public static void onPrepared(VoicePlayer voicePlayer, Fragment fragment, MediaPlayer mediaPlayer) {
            if (fragment.isResumed()) {
                voicePlayer.state = 3;
                mediaPlayer.start();
            } else {
                voicePlayer.state = 4;
                voicePlayer.current = null;
                voicePlayer.player.reset();
            }
            voicePlayer.stateLiveData.postValue(voicePlayer.state);
        }

        public static void stopToIdle(VoicePlayer voicePlayer) {
            voicePlayer.state = 4;
            voicePlayer.current = null;
            voicePlayer.player.reset();
            voicePlayer.stateLiveData.postValue(voicePlayer.state);
        }

        /**
         * Stops only when item is the current one and the player isn't idle. Any other item, an
         * item with no key, or an idle player leaves everything unchanged. removeItem uses this so
         * that deleting the playing row also silences it.
         */
        public final void stopItem(FavouriteItem item) {
            if (item != null && !TextUtils.isEmpty(item.key) && item == current && state != 4) {
                current = null;
                state = 4;
                if (!released) {
                    player.reset();
                }
                stateLiveData.postValue(state);
            }
        }
        /**
         * Play/stop switch for a row: tapping the current item stops it, and tapping another item
         * switches to it. Items whose key is empty or "0" have no clip and are ignored, which
         * matches the hidden play icon in onBindViewHolder.
         */
        public final void toggle(FavouriteItem item) {
            if (item == null) {
                return;
            }
            final String key = item.key;
            if (TextUtils.isEmpty(key) || TextUtils.equals(key, "0")) {
                return;
            }
            // Same item tapped again: the player stops. While it is still downloading (state 1)
            // only the fields are cleared, because the player hasn't been given any data to reset.
            if (item == current) {
                if (state == 1) {
                    current = null;
                    state = 4;
                } else if (state == 2 || state == 3) {
                    current = null;
                    state = 4;
                    if (!released) {
                        player.reset();
                    }
                }
            } else {
                // Another item tapped while one downloads: only current changes, and state stays
                // 1, so a download for the new item starts below as well.
                if (state == 1) {
                    current = item;
                } else if (state == 2 || state == 3) {
                    current = item;
                    state = 1;
                    if (!released) {
                        player.reset();
                    }
                } else {
                    current = item;
                    state = 1;
                }
            }

            stateLiveData.postValue(state);

            // Only the fetch state starts a download. For example, tapping A while idle gives
            // current=A, state 1 and a request for A's full URL; tapping A again gives state 4 and
            // no request.
            if (state == 1) {
                // download the clip to a local file before playing it
                ((GlideRequestManager) com.bumptech.glide.Glide.with(this.fragment))
                        .asFile().load(ZenraRiaHelper.toFullUrl(key)).listener(new FileListener() {
                            @Override
                            public final boolean onLoadFailed(GlideException exception, Object model, Target<File> target, boolean isFirstResource) {
                                // The failure is handed to ResetPlayerTask on the handler's
                                // thread; returning false lets Glide continue its own failure
                                // handling.
                                handler.post(new ResetPlayerTask(this, item));
                                return false;
                            }

                            @Override
                            public final boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                // The downloaded file goes with its item to PreparePlayerTask on
                                // the handler's thread.
                                handler.post(new PreparePlayerTask(
                                        this,
                                        item,
                                        resource)
                                );
                                return false;
                            }
                        }).submit();
            }
        }

        /**
         * The download listener of one clip; its tasks reach the player through owner.
         */
        abstract class FileListener implements RequestListener<File> {
            final VoicePlayer owner = VoicePlayer.this;
        }

    }

    /**
     * Finds the row views by platform ids; the title's parent is cast, so the title must sit
     * directly inside a SimpleExpandableViewGroup.
     */
    static final class FavouriteViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final SimpleExpandableViewGroup expandableGroup;
        public final ImageView stateIcon;
        public final ImageView playIcon;
        public final View actionButton;

        public FavouriteViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(android.R.id.text1);
            this.expandableGroup = (SimpleExpandableViewGroup) this.titleView.getParent();
            this.stateIcon = itemView.findViewById(android.R.id.selectedIcon);
            this.playIcon = itemView.findViewById(android.R.id.button1);
            this.actionButton = itemView.findViewById(android.R.id.button2);
        }
    }

    /**
     * Binds favourites to rows and tracks which item is playing (playingItem, playState) and which
     * rows are expanded (selectedItems). Its static handlers are the targets of the row listeners
     * created in onCreateViewHolder.
     */
    static class FavouriteAdapter extends RecyclerView.Adapter<FavouriteViewHolder> {
        private final Fragment fragment;
        private final LayoutInflater inflater;

        private ArrayList<FavouriteItem> items = new ArrayList<>();

        /**
         * Set only through setPlayingState; together with playState it decides which row shows the
         * animated icon.
         */
        public FavouriteItem playingItem = null;
        public int playState = 4;
        /**
         * FavouriteItem doesn't override equals, so membership is by identity; onBindViewHolder
         * uses this set to restore expansion when a view holder is reused.
         */
        public final HashSet<FavouriteItem> selectedItems = new HashSet<>();
        private final VoicePlayer player;

        public FavouriteAdapter(Fragment fragment, VoicePlayer player) {
            this.fragment = fragment;
            this.player = player;
            this.inflater = fragment.getLayoutInflater();
        }

        /**
         * Only an EmptyAwareAdapter may be passed, because of the cast
         * below. The row is dropped and its clip is stopped if it was in progress.
         */
        public static void removeItem(FavouriteAdapter adapter, long created, FavouriteItem item) {
            Bundle bundle = new Bundle();
            // ResultListener.onFragmentResult reads this same key, Intent.EXTRA_REFERRER, and
            // compares it with its own item's timestamp.
            bundle.putLong("android.intent.extra.REFERRER", created);
            adapter.fragment.getParentFragmentManager().setFragmentResult("rfav", bundle);
            // The position is found again by identity rather than taken from the click. An item no
            // longer in the list gives -1, and the removal and notify are skipped.
            int index = adapter.items.indexOf(item);
            if (index >= 0) {
                adapter.items.remove(index);
                adapter.notifyItemRemoved(index);
            }
            adapter.player.stopItem(item);
            int size = adapter.items.size();
            EmptyAwareAdapter emptyAware = (EmptyAwareAdapter) adapter;
            // The empty-list text is only shown here, once the last row goes; it is never hidden
            // here.
            if (size == 0) {
                emptyAware.emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Position -1 means the holder is no longer bound, so the tap is ignored.
         */
        public static void onPlayClick(FavouriteAdapter adapter, FavouriteViewHolder holder) {
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                FavouriteItem item = adapter.items.get(position);
                adapter.player.toggle(item);
            }
        }

        /**
         * The deletion runs on the worker pool through ClearHistoryTask, with the row's created
         * time and item. Nothing happens if the fragment has lost its activity.
         */
        public static void onRemoveClick(FavouriteAdapter adapter, FavouriteViewHolder holder) {
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                FavouriteItem item = adapter.items.get(position);
                long created = item.created;
                FragmentActivity activity = adapter.fragment.getActivity();
                if (activity != null) {
                    ServerUrls.workerPool.execute(new ClearHistoryTask(adapter, activity, created, item));
                }
            }
        }

        /**
         * State 1 clears the arrow, 2 shows arrow_up and marks the row expanded, and 3 shows
         * arrow_down. Every state other than 2 removes the item from selectedItems.
         */
        public static void onExpandStateChanged(FavouriteAdapter adapter, FavouriteViewHolder holder, int state) {
            if (state == 1) {
                holder.stateIcon.setImageDrawable(null);
            } else if (state == 2) {
                holder.stateIcon.setImageResource(live.alohanow.R.drawable.arrow_up);
            } else if (state == 3) {
                holder.stateIcon.setImageResource(live.alohanow.R.drawable.arrow_down);
            }
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                HashSet<FavouriteItem> selected = adapter.selectedItems;
                if (state == 2) {
                    selected.add(adapter.items.get(position));
                } else {
                    selected.remove(adapter.items.get(position));
                }
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Refreshes rows with payload "1", so only the play icon is rebound. A null item clears
         * playingItem, but only while it is still in the list. The same item rebinds only when its
         * state changed. A new item rebinds both rows: with A playing at position 0 and a call for
         * B at position 2, rows 0 and 2 are rebound.
         */
        public final void setPlayingState(FavouriteItem item, int state) {
            if (item == null) {
                if (this.playingItem != null) {
                    int idx = this.items.indexOf(this.playingItem);
                    if (idx >= 0) {
                        this.playingItem = null;
                        this.notifyItemChanged(idx, "1");
                    }
                }
                return;
            }
            if (item == this.playingItem) {
                if (state != this.playState) {
                    this.playState = state;
                    int idx = this.items.indexOf(this.playingItem);
                    if (idx >= 0) {
                        this.notifyItemChanged(idx, "1");
                    }
                }
                return;
            }

            // The old row is notified after playingItem already points to the new item, so its
            // icon redraws as static.
            FavouriteItem oldItem = this.playingItem;
            if (oldItem != null) {
                int idx = this.items.indexOf(this.playingItem);
                this.playingItem = item;
                this.playState = state;
                if (idx >= 0) {
                    this.notifyItemChanged(idx, "1");
                }
            }
            this.playingItem = item;
            int idx = this.items.indexOf(item);
            this.playState = state;
            if (idx >= 0) {
                this.notifyItemChanged(idx, "1");
            }
        }
        /**
         * Full bind: sets the text, restores expansion from selectedItems, and uses the animated
         * icon only for the playing item while the player isn't idle.
         */
        @Override
        public void onBindViewHolder(FavouriteViewHolder holder, int position) {
            final FavouriteItem item = this.items.get(position);
            holder.titleView.setText(item.content);
            final boolean expanded = this.selectedItems.contains(item);
            holder.expandableGroup.setExpanded(expanded);

            if (item == this.playingItem && this.playState != 4) {
                // A fresh drawable is fetched and started on each bind, so a reused holder
                // animates from the start.
                final AnimationDrawable d = (AnimationDrawable) ThemeHelper.getDrawableById(this.fragment.getActivity(), live.alohanow.R.drawable.chat_audio_play);
                holder.playIcon.setImageDrawable(d);
                d.start();
            } else {
                holder.playIcon.setImageResource(live.alohanow.R.drawable.chat_audio_play_static);
            }

            String key = item.key;
            // Keys that are empty or "0" have no clip; INVISIBLE hides the icon but keeps its
            // space, so titles stay aligned.
            if (TextUtils.isEmpty(key) || TextUtils.equals(key, "0")) {
                holder.playIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(live.alohanow.zenraria.R.layout.item_favourite, parent, false);
            FavouriteViewHolder h = new FavouriteViewHolder(v);
            h.titleView.setOnClickListener(new com.renlevik.plugin.zenraria.TagClickListener(h, 0));
            h.expandableGroup.setExpandListener(new com.renlevik.plugin.zenraria.ResultListener(this, h));
            h.playIcon.setOnClickListener(new com.renlevik.plugin.zenraria.ActionClickListener(0,this, h));
            h.actionButton.setOnClickListener(new com.renlevik.plugin.zenraria.ClickActionListener(0, this, h));
            return h;
        }

        /**
         * Stores the caller's list itself and redraws every row; later removeItem calls therefore
         * change that same list.
         */
        public final void updateList(final ArrayList<FavouriteItem> list) {
            this.items = list;
            this.notifyDataSetChanged();
        }

        /**
         * Only the first payload is checked. An empty list or any other payload goes through
         * super, which runs the full two-argument bind.
         */
        @Override
        public void onBindViewHolder(FavouriteViewHolder holder, int position, List<Object> payloads) {
            // payload "1" only refreshes the play icon
            if (payloads.size() > 0 && payloads.get(0).equals("1")) {
                FavouriteItem item = this.items.get(position);
                if (item == this.playingItem && this.playState != 4) {
                    final AnimationDrawable d = (AnimationDrawable) ThemeHelper.getDrawableById(this.fragment.getActivity(), live.alohanow.R.drawable.chat_audio_play);
                    holder.playIcon.setImageDrawable(d);
                    d.start();
                } else {
                    holder.playIcon.setImageResource(live.alohanow.R.drawable.chat_audio_play_static);
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    /**
     * The dialog's adapter; it knows the empty-list text that removeItem shows.
     */
    static final class EmptyAwareAdapter extends FavouriteAdapter {
        /**
         * The empty-list text view that removeItem makes visible.
         */
        final View emptyView;

        EmptyAwareAdapter(Fragment fragment, VoicePlayer player, View emptyView) {
            super(fragment, player);
            this.emptyView = emptyView;
        }
    }

    /**
     * Starts loading before the view exists. The result is posted, and the observer registered in
     * onViewCreated picks it up whenever it arrives.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, live.alohanow.R.style.Theme_Transparent);

        Context context = this.getContext();
        if (context != null) {
            ServerUrls.workerPool.execute(() -> {

                // Selects rows with a fixed title value and myself "2", newest first by _id.
                Cursor cursor = context.getContentResolver().query(
                        ChatContract.CONTENT_URI,
                        null,
                        "title=? and myself=?",
                        new String[] { String.valueOf(420456104),  "2" },
                        "_id desc"
                );
                ArrayList<FavouriteItem> list = new ArrayList<>(cursor.getCount());
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    try {
                        FavouriteItem item = new FavouriteItem(cursor);
                        list.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Posted, not set, because this runs on a worker thread.
                favourites.postValue(list);
                cursor.close();
            });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Dims behind the dialog at 0.65 and lets a tap outside cancel it.
        AppUtils.setDialogDim(getDialog(), 0.65F);
        getDialog().setCanceledOnTouchOutside(true);

        final View root = inflater.inflate(
                live.alohanow.zenraria.R.layout.voice_mate_layout_favourite_list,
                container,
                false
        );
        root.setBackgroundResource(live.alohanow.zenraria.R.drawable.bkg_voice_mate);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // size the dialog window to the screen
        if (this.getActivity().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: screen width minus 30dp, with a fixed height of 600dp.
            this.getDialog().getWindow().setLayout(
                    AppUtils.getScreenWidth(this.getActivity()) - AppUtils.dpToPx(this.getActivity(), 30),
                    AppUtils.dpToPx(this.getActivity(), 600)
            );
        } else {
            // Landscape: a square whose side is the shorter display side minus 30dp; a 2340x1080
            // display gives 1080 minus 30dp each way.
            Display defaultDisplay = this.getActivity().getWindowManager().getDefaultDisplay();
            int[] size = new int[2];
            Point point = new Point();
            defaultDisplay.getSize(point);
            size[0] = point.x;
            size[1] = point.y;
            this.getDialog().getWindow().setLayout(
                    Math.min(size[0], size[1]) - AppUtils.dpToPx(this.getActivity(), 30),
                    Math.min(size[0], size[1]) - AppUtils.dpToPx(this.getActivity(), 30)
            );
        }
        final TextView emptyList = view.findViewById(live.alohanow.zenraria.R.id.tv_empty_list);
        final int marginTop = AppUtils.dpToPx(getActivity(), 80);

        // The config observer receives the empty-list text and an 80dp margin and is tied to the
        // view lifecycle.
        ZenraRiaHelper.configLiveData.observe(this.getViewLifecycleOwner(), new com.renlevik.plugin.zenraria.ConfigObserver(this, emptyList, marginTop));

        final RecyclerView list = view.findViewById(live.alohanow.zenraria.R.id.list_hotlist);

        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Created here because its constructor registers with the view lifecycle, so each new view
        // gets a new player.
        VoicePlayer voicePlayer = new VoicePlayer(this);
        EmptyAwareAdapter adapter = new EmptyAwareAdapter(this, voicePlayer, emptyList);
        // Player state changes reach the adapter through StateObserver; it is bound to the view
        // lifecycle, so it stops when the view is destroyed.
        voicePlayer.stateLiveData.observe(this.getViewLifecycleOwner(), new com.renlevik.plugin.zenraria.StateObserver(0, adapter, voicePlayer));

        // If the background query finished earlier, LiveData hands the already-posted list to this
        // observer as soon as it becomes active.
        this.favourites.observe(this.getViewLifecycleOwner(), new com.renlevik.plugin.zenraria.FavouritesObserver(emptyList, adapter));
        list.setAdapter(adapter);
        view.findViewById(live.alohanow.zenraria.R.id.bt_close).setOnClickListener(new SwitchClickListener(this, 0));
    }
}
