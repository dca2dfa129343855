/*
 * Runs a screen with a three-column grid of prompt cells. Tapping a cell fetches a text reply and
 * its audio for that prompt, then plays the audio. A tap reaches ZenraRiaLoader.request, which
 * runs fetchVoice on a worker pool. The result comes back on the main handler through onLoaded,
 * and any audio file is downloaded with Glide. The loader and VoicePlayer each publish small int
 * arrays on their own stateLiveData. Observers turn those arrays into a ZenraRiaItem on itemLive,
 * which applyState renders, and into grid highlights and play-button updates. Only
 * ZenraRiaLoader.request may start work, and its callbacks drop any result whose token no longer
 * matches the current request.
 */
package com.renlevik.plugin.zenraria;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import app.chatutil.GlideRequestBuilder;
import app.chatutil.GlideRequestManager;
import app.chatutil.ServerUrls;
import common.customview.NewMsgDrawable;
import provider.ChatContract;
import app.zenraria.ui.BottomMarginObserver;
import app.zenraria.ui.ClickChildOnUpdateListener;
import app.zenraria.ui.FavouriteOrFinishObserver;
import app.zenraria.ui.PlaybackSpeedHelper;
import app.zenraria.ui.PlaybackStateViewModel;
import app.billing.AppUtils;

import hearsilent.discreteslider.DiscreteSlider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import live.alohanow.R;

import org.json.JSONException;
import org.json.JSONObject;
import util.Pair2;

/**
 * Builds a fresh loader, player and set of LiveData on every view creation, and ties their
 * observers to the view lifecycle so they stop when the view is destroyed.
 */
public class ZenraRiaFragment2 extends Fragment {

    /**
     * Zero, used in several roles: the "nothing selected" state in updateSelection, the lowest
     * prompt type counted against the daily limit in fetchVoice, and the timestamp of a
     * not-logged-in item.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * applyState compares against this and runs the explode animation only when the new background
     * colour differs. Being static, it keeps its value across fragment instances.
     */
    static int lastColor;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(live.alohanow.zenraria.R.layout.fragment_voice_mate, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle b) {
        super.onViewCreated(view, b);

        // The loader's constructor at once starts a background read of the last saved reply, which
        // can fill the screen before any tap.
        final ZenraRiaLoader loader = new ZenraRiaLoader(this);
        final VoicePlayer player = new VoicePlayer(this);
        // Carries the item currently shown; every non-null value posted here is rendered by
        // applyState.
        final androidx.lifecycle.MutableLiveData<ZenraRiaFragment2.ZenraRiaItem> itemLive = new androidx.lifecycle.MutableLiveData<>();
        // Raw LiveData whose values go to ProgressObserver, which is given the adapter.
        final androidx.lifecycle.MutableLiveData refreshLive = new androidx.lifecycle.MutableLiveData<>();
        // Carries the favourite flag (applyState posts a Boolean) to the favourite button's
        // observer.
        final androidx.lifecycle.MutableLiveData favouriteLive = new androidx.lifecycle.MutableLiveData<>();
        // Carries a float[] whose first element is a playback speed, read by the slider lambda
        // below.
        final androidx.lifecycle.MutableLiveData speedLive = new androidx.lifecycle.MutableLiveData<>();

        final RecyclerView recyclerView = view.findViewById(android.R.id.list);
        // Three columns. ZenraRiaAdapter sets each cell's height to a third of the screen width,
        // which makes the cells square.
        final int spanCount = 3;
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        final ZenraRiaGridAdapter zenraRiaAdapter = new ZenraRiaGridAdapter(this, player, loader);
        recyclerView.setAdapter(zenraRiaAdapter);

        refreshLive.observe(getViewLifecycleOwner(), new ProgressObserver(zenraRiaAdapter));

        final DiscreteSlider slider = view.findViewById(live.alohanow.zenraria.R.id.seekbar);
        // Four positions, 0 to 3, which the listener below maps to speeds 0.5, 1.0, 1.5 and 2.0.
        slider.setCount(4);
        slider.setValueLabelFormatter(new SpeedLabelFormatter());

        slider.setOnValueChangedListener(new DiscreteSlider.OnValueChangedListener() {
            @Override
            public final void onValueChanged(int progress, boolean fromUser) {
                // For example, position 2 gives 2 * 0.5 + 0.5 = 1.5x.
                final float speed = (progress * 0.5f + 0.5f);
                player.setSpeed(speed);
                // The speed is saved per mate id only once the config pair has loaded; before that
                // only the player changes.
                final Pair2 pair = (Pair2) ZenraRiaHelper.configLiveData.getValue();
                if (pair != null) {
                    ZenraRiaHelper.saveSpeed(ZenraRiaFragment2.this.getContext(),
                            ((ZenraRiaHelper.ZenraRia) pair.second).id, speed);
                }
            }
        });

        // The slider opens at the player's speed: position = speed / 0.5 - 1, the inverse of the
        // formula above.
        speedLive.observe(getViewLifecycleOwner(), (value) -> slider.setProgress(Math.round(((float[]) value)[0] / 0.5f) - 1));

        final ViewGroup controls = view.findViewById(live.alohanow.zenraria.R.id.layout_bottom);
        final BottomMarginObserver observer = new BottomMarginObserver(controls);
        // The view model is scoped to the activity, so the bottom margin follows a value that
        // other fragments of the same activity can share.
        new androidx.lifecycle.ViewModelProvider(getActivity()).get(PlaybackStateViewModel.class).getRightLive().observe(getViewLifecycleOwner(), observer);

        // The roles of layout_bottom's children are fixed by index: 0 play/pause, 1 action, 2
        // speed slider toggle, 3 favourite, 4 export, 5 send.
        final ImageView playPauseButton = (ImageView) controls.getChildAt(0);
        final ImageView favouriteButton = (ImageView) controls.getChildAt(3);
        favouriteLive.observe(getViewLifecycleOwner(), new FavouriteOrFinishObserver(favouriteButton, 1));
        ScrollView summary = view.findViewById(android.R.id.summary);
        final TextView textView = view.findViewById(android.R.id.text1);
        final View iv_explode = view.findViewById(live.alohanow.zenraria.R.id.iv_explode);

        // Called with whatever item is posted, including null, which applyState ignores.
        itemLive.observe(getViewLifecycleOwner(), (item) -> {
            applyState(this, controls, summary, textView, view, iv_explode, favouriteLive, player, slider, item);
        });

        // Loader state arrays go to VoiceStateObserver, which holds the loader, the player,
        // itemLive and refreshLive, and so links loading results to display and playback.
        loader.stateLiveData.observe(getViewLifecycleOwner(), new VoiceStateObserver(this, itemLive, refreshLive, loader, player));

        // Player state arrays ({state, loading}) drive the play/pause button.
        player.stateLiveData.observe(getViewLifecycleOwner(), new PlayButtonObserver(this, itemLive, loader, refreshLive, playPauseButton));

        final androidx.core.view.MenuProvider provider = new androidx.core.view.MenuProvider() {
            @Override
            public final void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                // Menu id 1 opens the favourites dialog.
                final MenuItem item1 = menu.add(0, 1, 0, R.string.favourite);
                item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item1.setIcon(live.alohanow.zenraria.R.drawable.voice_mate_favourite_list);

                // Menu id 2 toggles sound. Its icon is read from the saved setting each time the
                // menu is created, and switched by hand in onMenuItemSelected.
                final MenuItem item2 = menu.add(0, 2, 0, R.string.sound);
                item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (ZenraRiaHelper.isSoundEnabled(getActivity())) {
                    item2.setIcon(live.alohanow.zenraria.R.drawable.voice_mate_sound_on);
                } else {
                    item2.setIcon(live.alohanow.zenraria.R.drawable.voice_mate_sound_off);
                }
            }

            @Override
            public final boolean onMenuItemSelected(@NonNull MenuItem item) {
                final int itemId;
                // Menu ids 1 and 2 are the ones added in onCreateMenu() above.
                if ((itemId = item.getItemId()) == 1) {
                    if (AccountSession.isLoggedIn()) {
                        // Logged-out users get no dialog, but the click is still consumed by
                        // returning true.
                        new FavouriteDialogFragment().show(getActivity().getSupportFragmentManager(), "vmfavdlg");
                    }
                    return true;
                }
                if (itemId == 2) {
                    // Turning sound off also pauses playback; turning it back on does not resume.
                    // VoicePlayer checks the same setting before it starts any audio.
                    if (ZenraRiaHelper.isSoundEnabled(getActivity())) {
                        ZenraRiaHelper.setSoundEnabled(getActivity(), false);
                        item.setIcon(live.alohanow.zenraria.R.drawable.voice_mate_sound_off);
                        player.pause();
                    } else {
                        ZenraRiaHelper.setSoundEnabled(getActivity(), true);
                        item.setIcon(live.alohanow.zenraria.R.drawable.voice_mate_sound_on);
                    }
                }
                // Id 2 also ends here, so after toggling sound the selection is reported as not
                // handled, the same as for any unknown id.
                return false;
            }

            @Override
            public final void onMenuClosed(@NonNull Menu menu) {

            }

            @Override
            public final void onPrepareMenu(@NonNull Menu menu) {

            }
        };

        // Bound to the view lifecycle at RESUMED, so the items are added while the view is resumed
        // and removed when it falls below that state or is destroyed.
        getActivity().addMenuProvider(provider, getViewLifecycleOwner(), androidx.lifecycle.Lifecycle.State.RESUMED);

        controls.getChildAt(0).setOnClickListener(new PlayClickListener(this, itemLive, player));
        controls.getChildAt(1).setOnClickListener(new ClickActionListener(2, this, itemLive));
        controls.getChildAt(2).setOnClickListener(new SliderToggleListener(slider, speedLive, player));
        favouriteButton.setOnClickListener(new SendClickListener(this, itemLive, favouriteLive));

        // The permission result goes to ClickChildOnUpdateListener with the controls; the launcher
        // is handed to the export listener below.
        final ActivityResultLauncher exportDataResult = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ClickChildOnUpdateListener(controls));

        controls.getChildAt(4).setOnClickListener(new ExportAudioClickListener(this, itemLive, exportDataResult));
        controls.getChildAt(5).setOnClickListener(new SendAudioClickListener(this, itemLive));

        // A "rfav" result from the parent fragment manager updates the current item and the
        // favourite flag through ResultListener.
        getParentFragmentManager().setFragmentResultListener("rfav", getViewLifecycleOwner(), new ResultListener(itemLive, favouriteLive));

        // An "init_mute" result reaches the player through ResultListener2.
        getParentFragmentManager().setFragmentResultListener("init_mute", getViewLifecycleOwner(), new ResultListener2(player));

        // Each change of the shared config pair goes to UpdateObserver, which holds the adapter
        // and the loader.
        ZenraRiaHelper.configLiveData.observe(getViewLifecycleOwner(), new UpdateObserver(this, zenraRiaAdapter, loader));

        // ChatHelper's refresh signal is passed to PermissionObserver, which is given the adapter.
        ChatHelper.refreshSignal.observe(getViewLifecycleOwner(), new PermissionObserver(this, zenraRiaAdapter));

    }

    /**
     * Fixed grid of prompt cells. The order of itemTypes is the on-screen order. Type 9 is the
     * custom cell, -2 is the "about me" cell, and the other values are prompt types shared with
     * ZenraRiaLoader.request.
     */
    static class ZenraRiaAdapter extends RecyclerView.Adapter<ZenraRiaFragment2.ZenraRiaViewHolder> {

        final Fragment fragment;
        private final LayoutInflater inflater;
        final FragmentActivity activity;

        /**
         * Set once in the constructor and never reordered, which lets the position double as a
         * stable item id.
         */
        private int[] itemTypes;
        /**
         * -1 means no cell is marked. Together with selectedState it says which cell animates:
         * state 1 animates and shows the loading view, state 2 animates only, and 0 marks nothing.
         */
        private int selectedPosition = -1;
        private int selectedState = -1;
        /**
         * When true, the custom cell draws a NewMsgOverlayDrawable badge over its icon.
         */
        private boolean highlighted = false;


        public ZenraRiaAdapter(final Fragment fragment) {

            this.fragment = fragment;

            inflater = fragment.getLayoutInflater();

            this.activity = fragment.getActivity();

            itemTypes = new int[]{1, 2, 3, 4, 9, 6, 5, 8, -2};

            setHasStableIds(true);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemCount() {
            return itemTypes.length;
        }

        /**
         * View type 1 is used only for the custom cell (type 9), which inflates a separate layout;
         * every other cell uses type 0.
         */
        @Override
        public final int getItemViewType(final int position) {
            if (itemTypes[position] == 9) {
                return 1;
            }
            return 0;
        }

        @NonNull
        @Override
        public final ZenraRiaViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View view;
            if (viewType == 0) {
                view = inflater.inflate(live.alohanow.zenraria.R.layout.item_voice_mate, parent, false);
            } else {
                view = inflater.inflate(live.alohanow.zenraria.R.layout.item_voice_mate_custom, parent, false);
            }
            // For example, a 1080 px wide screen gives 360 px tall cells.
            final int screenWidth = AppUtils.getScreenWidth(activity);
            final int itemWidth = (screenWidth / 3);

            final ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = itemWidth;
            view.setLayoutParams(params);

            final ZenraRiaViewHolder holder = new ZenraRiaViewHolder(view);
            view.setOnClickListener(new ClickDispatcher(this, holder));
            return holder;
        }

        /**
         * Runs four guards in order, each ending with a toast: the holder is still bound, the
         * network is up, the user is logged in, and the config has loaded. Type 9 then sends an
         * empty "rc" fragment result to the parent, and every other type starts a loader request.
         */
        static void onItemClick(@NonNull final ZenraRiaAdapter adapter, ZenraRiaViewHolder holder) {

            final int position;

            // A negative position means the holder is no longer bound, for example while it is
            // being removed.
            if ((position = holder.getBindingAdapterPosition()) < 0) {
                return;
            }
            if (!AppUtils.isNetworkConnected(adapter.activity)) {
                AppUtils.showShortToast(R.string.error_network_not_available, adapter.activity);
                return;
            }

            if (!AccountSession.isLoggedIn()) {
                AppUtils.showShortToast(R.string.error_not_connected, adapter.activity);
                return;
            }

            if (ZenraRiaHelper.configLiveData.getValue() == null) {
                AppUtils.showShortToast(R.string.error_try_later, adapter.activity);
                return;
            }

            final int itemType = adapter.itemTypes[position];
            if (itemType == 9) {
                adapter.fragment.getParentFragmentManager().setFragmentResult("rc", new Bundle());
            } else {
                // This cast holds because the only adapter built in onViewCreated is a
                // ZenraRiaGridAdapter.
                final ZenraRiaGridAdapter adapter2 = (ZenraRiaGridAdapter) adapter;
                if (itemType == -2) {
                    // VoicePlayer's prepared listener skips starting a -2 item when autoPlay is
                    // false, so setting it here makes a tapped "about me" cell play.
                    adapter2.player.autoPlay = true;
                }
                adapter2.loader.request(itemType);
            }

        }

        /**
         * Redraws only the custom cell, the one place where the badge is drawn.
         */
        public final void setHighlighted(boolean h) {
            this.highlighted = h;
            notifyCustomItemChanged();
        }


        /**
         * Maps itemType to its grid position and moves the marked cell, sending partial-bind
         * payloads. Example: cell 0 in state 1, then updateSelection(2, 2): position 1 is found,
         * cell 0 gets "2" to stop, and cell 1 gets "3" to animate. A state of 0 or an unknown type
         * clears the mark instead.
         */
        public final void updateSelection(int itemType, int state) {
            int newPos = -1;
            for (int i = 0, n = itemTypes.length; i < n; ++i) {
                if (itemType == itemTypes[i]) {
                    newPos = i;
                    break;
                }
            }

            // A repeated identical call sends no notifications.
            if (newPos == selectedPosition && state == selectedState) {
                return;
            }

            if (state == DEFAULT_VALUE || newPos < 0) {
                final int oldPos = selectedPosition;
                selectedPosition = -1;
                // The old cell is told to stop only if it was actually animating.
                if (oldPos >= 0 && selectedState != 0) {
                    notifyItemChanged(oldPos, "2");
                }
                // Clearing leaves the state at 0, not the initial -1.
                selectedState = 0;
                return;
            }

            if (selectedPosition >= 0 && selectedState != 0) {
                final int oldPos = selectedPosition;
                selectedPosition = newPos;
                selectedState = state;
                // When the same cell only changes state, it is not stopped first; it just gets the
                // new payload.
                if (oldPos != selectedPosition) {
                    notifyItemChanged(oldPos, "2");
                }
                if (selectedState == 2) {
                    notifyItemChanged(selectedPosition, "3");
                } else if (selectedState == 1) {
                    notifyItemChanged(selectedPosition, "1");
                }
            } else {
                selectedPosition = newPos;
                selectedState = state;
                if (selectedPosition >= 0) {
                    if (state == 2) {
                        notifyItemChanged(selectedPosition, "3");
                    } else if (state == 1) {
                        notifyItemChanged(selectedPosition, "1");
                    }
                }
            }

        }

        /**
         * A payload-free notify, so the custom cell goes through the full bind and re-reads its
         * icon, title and badge.
         */
        public final void notifyCustomItemChanged() {
            int index = -1;
            for (int i = 0, n = itemTypes.length; i < n; i++) {
                if (9 == itemTypes[i]) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        /**
         * Full bind: sets the cell colour, then builds a triple {label, message title, animation}
         * from the cell's type. It then restores the animating or loading look from
         * selectedPosition and selectedState, so recycled views match the current mark.
         */
        @Override
        public final void onBindViewHolder(@NonNull final ZenraRiaViewHolder holder, int position) {
            View itemView = holder.itemView;
            itemView.setBackgroundColor(colorForType(itemTypes[position]));
            int[] resIds;
            // The "about me" cell uses its own label and animation. Other negative types get only
            // the intro label, with 0 for the message and the animation.
            if (itemTypes[position] == -2) {
                resIds = new int[]{
                        live.alohanow.zenraria.R.string.voice_mate_about_me,
                        live.alohanow.zenraria.R.string.voice_mate_intro_female,
                        live.alohanow.zenraria.R.raw.voice_mate_about_me};
            } else if (itemTypes[position] < 0) {
                resIds = new int[]{live.alohanow.zenraria.R.string.voice_mate_intro_female, 0, 0};
            } else {
                final int[] messageTitles = {
                        live.alohanow.zenraria.R.string.msg_voice_mate_praise_me,
                        live.alohanow.zenraria.R.string.msg_voice_mate_love_letter,
                        live.alohanow.zenraria.R.string.msg_voice_mate_cold_facts,
                        live.alohanow.zenraria.R.string.msg_voice_mate_jokes,
                        live.alohanow.zenraria.R.string.msg_voice_mate_recommendation,
                        live.alohanow.zenraria.R.string.msg_voice_mate_friend_challenge,
                        live.alohanow.zenraria.R.string.msg_voice_mate_tell_story,
                        live.alohanow.zenraria.R.string.msg_voice_mate_truth_or_dare,
                        0
                };

                final int[] labels = {
                        live.alohanow.zenraria.R.string.voice_mate_praise_me,
                        live.alohanow.zenraria.R.string.voice_mate_love_letter,
                        live.alohanow.zenraria.R.string.voice_mate_cold_facts,
                        live.alohanow.zenraria.R.string.voice_mate_jokes,
                        live.alohanow.zenraria.R.string.voice_mate_recommendation,
                        live.alohanow.zenraria.R.string.voice_mate_friend_challenge,
                        live.alohanow.zenraria.R.string.voice_mate_tell_story,
                        live.alohanow.zenraria.R.string.voice_mate_truth_or_dare,
                        live.alohanow.zenraria.R.string.voice_mate_custom
                };

                final int[] animations = {
                        live.alohanow.zenraria.R.raw.voice_mate_praise_me,
                        live.alohanow.zenraria.R.raw.voice_mate_love_letter,
                        live.alohanow.zenraria.R.raw.voice_mate_travia,
                        live.alohanow.zenraria.R.raw.voice_mate_jokes,
                        live.alohanow.zenraria.R.raw.voice_mate_recommendation,
                        live.alohanow.zenraria.R.raw.voice_mate_challenge,
                        live.alohanow.zenraria.R.raw.voice_mate_about_me,
                        live.alohanow.zenraria.R.raw.voice_mate_truth_or_dare,
                        0
                };
                final int pos;

                // Types 1 to 8 map to index type - 1, and any other type, such as 9, maps to index
                // 8. For example, type 5 gives index 4, the recommendation label and animation.
                switch (itemTypes[position]) {
                    case 1:
                        pos = 0;
                        break;
                    case 2:
                        pos = 1;
                        break;
                    case 3:
                        pos = 2;
                        break;
                    case 4:
                        pos = 3;
                        break;
                    case 5:
                        pos = 4;
                        break;
                    case 6:
                        pos = 5;
                        break;
                    case 7:
                        pos = 6;
                        break;
                    case 8:
                        pos = 7;
                        break;
                    default:
                        pos = 8;
                        break;
                }

                resIds = new int[]{
                        labels[pos],
                        messageTitles[pos],
                        animations[pos]
                };
            }

            final int animationId = resIds[2];
            final TextView titleView = holder.titleView;
            final com.airbnb.lottie.LottieAnimationView animationView = holder.animationView;
            // Only the custom cell's icon is a plain image view, so this branch fills it with the
            // user icon at 200x200. Its title becomes "chat with" and the mate's name once the
            // config has loaded, and the label otherwise.
            if (animationView == null) {
                final AppCompatImageView imageView = holder.imageView;
                // set thumbnail
                final String userIcon = ZenraRiaHelper.getIconUrl(activity);

                final GlideRequestManager requests = (GlideRequestManager) com.bumptech.glide.Glide.with(fragment);
                ((GlideRequestBuilder) requests.load(userIcon).withDefaults().override(200, 200)).into(imageView);
                // set text
                final Pair2 pair = (Pair2) ZenraRiaHelper.configLiveData.getValue();
                if (pair != null) {

                    final String yourName = ((ZenraRiaHelper.ZenraRia) pair.second).getDisplayName(activity);

                    titleView.setText(activity.getString(live.alohanow.zenraria.R.string.voice_mate_chat_with, yourName));
                } else {
                    titleView.setText(resIds[0]);
                }
                // The overlay is cleared first so that repeated binds never stack badges.
                itemView.getOverlay().clear();
                if (highlighted) {
                    itemView.getOverlay().add(new ZenraRiaFragment2.NewMsgOverlayDrawable(fragment.getActivity(), holder.imageView));
                }
            } else {
                animationView.setAnimation(animationId);
                titleView.setText(resIds[0]);
            }

            final View loadingView = holder.loadingView;
            int state;
            // The loading view shows only for state 1; state 2 keeps the animation running but
            // hides it.
            if (selectedPosition == position && (state = selectedState) != 0) {
                if (animationView != null) {
                    // A repeat count of -1 makes the Lottie animation loop without end.
                    animationView.setRepeatCount(-1);
                    animationView.playAnimation();
                }
                if (state == 2) {
                    loadingView.setVisibility(View.INVISIBLE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                // Unmarked cells stop their animation and rewind to the first frame.
                if (animationView != null) {
                    animationView.setRepeatCount(0);
                    animationView.cancelAnimation();
                    animationView.setProgress(0);
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        }

        // Payloads: "1" animates and shows the loading view, "2" stops, "3" animates only
        @Override
        public final void onBindViewHolder(@NonNull final ZenraRiaViewHolder holder, int position, @NonNull List<Object> payload) {
            // Only a single known payload is handled as a partial update. Several payloads, or any
            // other value, fall through to super, which does the full bind.
            if (payload.size() == 1) {
                final Object oo = payload.get(0);

                if ("2".equals(oo)) {
                    holder.animationView.setRepeatCount(0);
                    holder.animationView.cancelAnimation();
                    holder.animationView.setProgress(0);
                    holder.loadingView.setVisibility(View.INVISIBLE);
                    return;
                }
                if ("1".equals(oo)) {
                    holder.animationView.setRepeatCount(-1);
                    // The animation start is posted through GiftCallback on the view instead of
                    // being called here.
                    holder.animationView.post(new GiftCallback(holder, 0));
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.loadingView.post(new GiftCallback(holder, 0));
                    return;
                }
                if ("3".equals(oo)) {
                    holder.animationView.setRepeatCount(-1);
                    holder.animationView.post(new GiftCallback(holder, 0));
                    holder.loadingView.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payload);
        }

    }

    /**
     * Tracks one prompt request at a time. currentRequest is a fresh array per request, and every
     * callback compares its own array to it by identity. A superseded or cleared request's result
     * is therefore dropped.
     */
    static final class ZenraRiaLoader {

        public static final int DEFAULT_STATE = 0;

        /**
         * Values: {1, id} while the reply is requested, {2, id} while its audio downloads, and {3,
         * id, t} when finished. In the last, t is 1 for not logged in, 2 for a failed fetch, 3 for
         * no usable reply, or 4 for a reply without audio. postValue lets worker threads publish,
         * but several quick posts can merge into the last one.
         */
        public final androidx.lifecycle.MutableLiveData<int[]> stateLiveData = new androidx.lifecycle.MutableLiveData<>();

        /**
         * 1 and 2 count as loading (see isLoading), and 3 is finished.
         */
        int state = DEFAULT_STATE;

        private final Context appContext;

        ZenraRiaFragment2.ZenraRiaItem currentItem = null;

        /**
         * Created with no looper argument, so it binds to the thread running the constructor, the
         * main thread in onViewCreated. onLoaded, loadAudio and the Glide callbacks run there.
         */
        final Handler mainHandler;

        int[] currentRequest;

        public ZenraRiaLoader(final Fragment fragment) {
            // The application context outlives the fragment, so the worker and Glide work started
            // here don't refer to it.
            appContext = fragment.getContext().getApplicationContext();
            mainHandler = new Handler();
            final Context recordContext = fragment.getContext().getApplicationContext();
            Runnable lastRecordTask = () -> loadLastRecord(this, recordContext);
            ServerUrls.workerPool.execute(lastRecordTask);
        }

        public final ZenraRiaFragment2.ZenraRiaItem getCurrentItem() {
            return currentItem;
        }

        /**
         * Ends the request in flight: the loader is finished (state 3) and no reply is awaited.
         */
        final void clearRequest() {
            // With currentRequest null, no callback's token can match any more, so any result
            // still in flight is ignored.
            state = 3;
            currentRequest = null;
        }

        public final boolean isLoading() {
            int n;
            return (n = state) == 2 || n == 1;
        }

        /**
         * Logged-out users get an immediate finished state of type 1 and no network work at all.
         */
        public final void request(final int itemId) {

            if (!AccountSession.isLoggedIn()) {
                state = 3;
                currentItem = new ZenraRiaItem(itemId, 1, null, null, DEFAULT_VALUE);
                currentRequest = new int[]{itemId};
                stateLiveData.postValue(new int[]{3, itemId, 1});
                return;
            }

            int n;
            // Tapping the same type again while it loads is ignored. A different type replaces the
            // token, so the older request's result is dropped when it arrives.
            if ((n = state) == 2 || n == 1) {
                if (currentRequest != null && currentRequest[0] == itemId) {
                    return;
                }
            }

            state = 1;
            // A new array each time, so even a repeat of a finished request for the same type gets
            // its own identity.
            final int[] cmp = currentRequest = new int[]{itemId};
            stateLiveData.postValue(new int[]{1, itemId});
            ServerUrls.workerPool.execute(() -> fetchVoice(itemId, this, cmp));

        }


        /**
         * Runs on the main thread with arr = {reply text, audio name, header}. Fewer than three
         * entries finish as type 3. An empty or "0" audio name finishes as type 4 with text only.
         * Otherwise the state moves to 2 and the audio file is downloaded, with AudioFileListener
         * receiving the outcome under the same token.
         */
        public static void onLoaded(final int id, final long ts, final ZenraRiaFragment2.ZenraRiaLoader loader, final int[] cmp, final String[] arr) {
            if (loader.currentRequest == cmp) {
                final androidx.lifecycle.MutableLiveData<int[]> liveData = loader.stateLiveData;
                if (arr != null && arr.length >= 3) {
                    if (TextUtils.isEmpty(arr[1]) || TextUtils.equals(arr[1], "0")) {
                        loader.state = 3;
                        loader.currentItem = new ZenraRiaItem(id, 4, arr, null, ts);
                        liveData.postValue(new int[]{3, id, 4});
                    } else {
                        loader.state = 2;
                        liveData.postValue(new int[]{2, id});
                        ((GlideRequestManager) com.bumptech.glide.Glide.with(loader.appContext))
                                .asFile()
                                .withPath(ZenraRiaHelper.toFullUrl(arr[1]))
                                .withThumbnail(new AudioFileListener(id, ts, loader, cmp, arr))
                                .submit();

                    }
                } else {
                    loader.state = 3;
                    loader.currentItem = new ZenraRiaItem(id, 3, null, null, ts);
                    liveData.postValue(new int[]{3, id, 3});
                }
            }
        }

        /**
         * Finishes the current request as type 2 with timestamp 0, and only if cmp is still the
         * current token.
         */
        public static void onLoadFailed(final int id, final ZenraRiaFragment2.ZenraRiaLoader loader, final int[] cmp) {
            if (loader.currentRequest == cmp) {
                loader.state = 3;
                loader.currentItem = new ZenraRiaItem(id, 2, null, null, 0);
                loader.stateLiveData.postValue(new int[]{3, id, 2});
            }
        }

        /**
         * Runs on a worker thread. It reads the newest row with the fixed title value and parses
         * its note JSON, whose keys gt, d, k and n are the same ones fetchVoice writes. It then
         * posts loadAudio to the main thread. A JSON error is only printed, and nothing is shown.
         */
        public static void loadLastRecord(final ZenraRiaFragment2.ZenraRiaLoader loader, final Context context) {
            Cursor cursor = context.getContentResolver().query(
                    ChatContract.CONTENT_URI, null, "title=?", new String[]{String.valueOf(
                            420456104)}, "_id desc limit 1");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String json = cursor.getString(cursor.getColumnIndex("note"));
                final long ts = cursor.getLong(cursor.getColumnIndex("created"));
                // A myself value of 2 marks the record as favourite.
                final boolean fav = cursor.getShort(cursor.getColumnIndex("myself")) == 2;
                try {
                    JSONObject obj = new JSONObject(json);
                    final int type = obj.getInt("gt");
                    final String message = obj.getString("d");
                    final String audioName = obj.getString("k");
                    final String header = obj.getString("n");
                    loader.mainHandler.post(() -> ZenraRiaFragment2.ZenraRiaLoader.loadAudio(loader, audioName, type, message, header, ts, fav, context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Runs on a worker thread. Non-negative types from users without an active VIP count
         * against a daily limit. The -2 intro is built from the config and needs no chat request.
         * Other types send their configured message through requestChat, and the result is posted
         * to onLoaded on the main thread.
         */
        public static void fetchVoice(final int itemTpe, final ZenraRiaFragment2.ZenraRiaLoader loader, final int[] cmp) {

            final Handler handler = loader.mainHandler;

            final Context context = loader.appContext;

            if (itemTpe >= DEFAULT_VALUE && !ChatHelper.isVipActive(context)) {
                int count = ZenraRiaHelper.getTodayCount(context, 1, DEFAULT_VALUE);
                int maxCount = ZenraRiaHelper.lowLimit;
                // For example, if lowLimit were 5 and 5 replies were already counted today, a
                // DeferredAction is posted and no request is sent.
                if (count >= maxCount) {
                    handler.post(new DeferredAction(itemTpe, loader, cmp));
                    return;
                }
            }

            String[] temp;

            final long now = ChatManager.getServerTimeMillis();

            final androidx.lifecycle.LiveData liveData = ZenraRiaHelper.configLiveData;

            final Pair2 pair = (Pair2) liveData.getValue();
            // The "about me" reply comes straight from the loaded mate: intro text, sample audio
            // URL and style. If the config is gone, nothing is posted back.
            if (itemTpe == -2) {
                if (pair == null) {
                    return;
                }
                final ZenraRiaHelper.ZenraRia mate = (ZenraRiaHelper.ZenraRia) pair.second;
                temp = new String[]{
                        mate.getIntroText(context),
                        mate.sampleUrl,
                        mate.style};
            } else {
                final String[] messages = ((ZenraRiaHelper.ZenraRiaConfig) pair.first).messages;
                final String msg;
                int pos;
                switch (itemTpe) {
                    case 1:
                        pos = 0;
                        break;
                    case 2:
                        pos = 1;
                        break;
                    case 3:
                        pos = 2;
                        break;
                    case 4:
                        pos = 3;
                        break;
                    case 5:
                        pos = 4;
                        break;
                    case 6:
                        pos = 5;
                        break;
                    case 7:
                        pos = 6;
                        break;
                    case 8:
                        pos = 7;
                        break;
                    default:
                        pos = 8;
                        break;
                }

                // Types outside 1 to 8 send an empty user message.
                if (pos >= 8) {
                    msg = "";
                } else {
                    msg = messages[pos];
                }

                final ArrayList<Pair2<String, String>> list = new ArrayList<>();
                list.add(new Pair2<>("user", msg));

                // Uses the current mate's style, or "1" when the config has meanwhile become null.
                temp = ZenraRiaHelper.requestChat(context, list, itemTpe, liveData.getValue() == null ? "1" : ((ZenraRiaHelper.ZenraRia) ((Pair2) liveData.getValue()).second).style);
            }

            try {
                // Only a complete reply of at least three entries is stored. Chat prompts are
                // written to the history note and counted toward today's total; the -2 intro is
                // neither.
                if (temp != null && temp.length > 2) {
                    JSONObject obj = new JSONObject();

                    obj.put("gt", itemTpe);
                    obj.put("d", temp[0]);
                    obj.put("k", temp[1]);
                    obj.put("n", temp[2]);
                    if (itemTpe != -2) {
                        ChatHelper.insertNoteIfAbsent(context.getContentResolver(), "chatgpt_history", obj.toString(), (short) 1, now);
                        ZenraRiaHelper.saveTodayCount(context, 1, DEFAULT_VALUE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String[] finalTemp = temp;
            // The result is posted even when null or short, so onLoaded can finish the request as
            // type 3.
            handler.post(() -> ZenraRiaFragment2.ZenraRiaLoader.onLoaded(itemTpe, now, loader, cmp, finalTemp));


        }

        /**
         * Restores the last saved reply on the main thread. A reply without audio becomes a type 4
         * item marked ready right here. Otherwise the file is fetched and FileLoadCallback
         * receives the texts, timestamp and favourite flag. Unlike onLoaded, no token is checked.
         */
        public static void loadAudio(final ZenraRiaFragment2.ZenraRiaLoader loader, final String audioName, final int type, final String message, final String header, final long ts, final boolean fav, final Context context) {
            if (TextUtils.isEmpty(audioName) || TextUtils.equals(audioName, "0")) {
                loader.state = 3;
                loader.currentItem = new ZenraRiaItem(type, 4, new String[]{message, audioName, header}, null, ts);
                loader.currentItem.favourite = fav;
                // A ready item is never auto-started by VoicePlayer's prepared listener, so
                // restored replies don't play by themselves.
                loader.currentItem.ready = true;
                loader.stateLiveData.postValue(new int[]{3, type, 4});
                return;
            }

            ((GlideRequestManager) com.bumptech.glide.Glide.with(context))
                    .asFile()
                    .withPath(ZenraRiaHelper.toFullUrl(audioName))
                    .withThumbnail(new FileLoadCallback(loader, type, message, audioName, header, ts, fav))
                    .submit();
        }

    }

    /**
     * Wraps one MediaPlayer for the view's lifetime. State codes: 0 idle or failed, 2 preparing, 3
     * seeking to restart, 4 paused, 5 playing, 6 stopped. stateLiveData gets {state, loading ? 1 :
     * 0} through setValue, so setState must run on the main thread. Once released on ON_DESTROY,
     * the public methods return early.
     */
    static final class VoicePlayer {

        private final MediaPlayer player;

        public final androidx.lifecycle.MutableLiveData<int[]> stateLiveData = new androidx.lifecycle.MutableLiveData<>();

        int state = 0;

        /**
         * Starts from the speed saved for the saved mate id, and is applied each time playback
         * starts on API 23 and above.
         */
        private float speed = 1;

        /**
         * True from prepareAsync until the prepared callback.
         */
        public boolean loading = false;

        /**
         * Checked only for -2 items: false suppresses one automatic start, then is set back to
         * true.
         */
        public boolean autoPlay = true;

        private ZenraRiaFragment2.ZenraRiaItem currentItem;

        private boolean released = false;

        public VoicePlayer(final Fragment fragment) {

            player = new MediaPlayer();
            speed = ZenraRiaHelper.getSpeed(fragment.getContext(), ZenraRiaHelper.getSavedZenraRiaId(fragment.getContext()));
            final Context appContext = fragment.getContext();
            player.setOnPreparedListener(mp -> {

                mp.getDuration();

                // The prepared audio starts only when the fragment is resumed, sound is on, the
                // item isn't marked ready, and a -2 item isn't held back by autoPlay. Otherwise
                // the player is left prepared in state 4, so resume() can start it later.
                if (!fragment.isResumed() || !ZenraRiaHelper.isSoundEnabled(appContext)) {
                    setState(4);
                } else {
                    if (this.currentItem == null || this.currentItem.ready) {
                        setState(4);
                    } else if (this.currentItem.itemId == -2 && !this.autoPlay) {
                        setState(4);
                        this.autoPlay = true;
                    } else {
                        // PlaybackParams exist only from API 23, so older devices play at normal
                        // speed.
                        if (Build.VERSION.SDK_INT >= 23) {
                            final PlaybackParams params = player.getPlaybackParams();
                            PlaybackSpeedHelper.setSpeed(params, this.speed);
                            player.setPlaybackParams(params);
                        }
                        mp.start();
                        setState(5);
                    }
                }

                // Cleared after setState, so the array published in this callback still reports
                // loading as 1.
                this.loading = false;
            });
            player.setOnErrorListener(new PlayerErrorListener(this));
            player.setOnCompletionListener(new CompletionListener(this, 1));
            // Reached after resume() seeks a stopped player back to 0. Playback restarts only
            // under the same resumed and sound checks as a first start.
            player.setOnSeekCompleteListener(mp -> {
                if (!fragment.isResumed() || !ZenraRiaHelper.isSoundEnabled(appContext)) {
                    setState(4);
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        final PlaybackParams params = this.player.getPlaybackParams();
                        PlaybackSpeedHelper.setSpeed(params, this.speed);
                        this.player.setPlaybackParams(params);
                    }
                    mp.start();
                    this.setState(5);
                }
            });

            // Pauses on ON_PAUSE and releases on ON_DESTROY of the view's lifecycle, through
            // onLifecycleEvent.
            fragment.getViewLifecycleOwner().getLifecycle().addObserver(new PlayerLifecycleObserver(this));

        }

        /**
         * While playing on API 23 and above, reads the speed actually in effect back from
         * MediaPlayer and caches it.
         */
        public final float getSpeed2() {
            if (released) {
                return speed;
            }
            if (this.state == 5 && Build.VERSION.SDK_INT >= 23) {
                this.speed = this.player.getPlaybackParams().getSpeed();
            }
            return this.speed;
        }

        public final void pause() {

            if (released) {
                return;
            }
            // Only the playing state can pause; any other state is left unchanged.
            if (state == 5) {
                player.pause();
                this.setState(4);
            }
        }


        /**
         * Resets the MediaPlayer before setting a new source, because MediaPlayer accepts a data
         * source only in its idle state. A missing or empty file, or a failing setDataSource, ends
         * in state 0 and nothing plays.
         */
        public final void prepare(final Context context, final ZenraRiaFragment2.ZenraRiaItem item) {
            if (released) {
                return;
            }
            this.currentItem = item;
            this.player.reset();

            if (this.currentItem.audioFile != null && this.currentItem.audioFile.length() > 0) {
                try {
                    this.player.setDataSource(context, Uri.fromFile(this.currentItem.audioFile));
                    this.player.prepareAsync();
                    // Set before setState(2), so the published array reports loading as 1.
                    this.loading = true;
                    this.setState(2);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.setState(0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    this.setState(0);
                }
            } else {
                this.setState(0);
            }

        }

        /**
         * Outside states 4, 5 and 6 the speed is only stored, to be applied when playback starts.
         * In those states, on API levels below 23, nothing changes, not even the stored value.
         */
        public final void setSpeed(final float speed) {
            if (released) {
                return;
            }
            if (this.state != 5 && this.state != 4) {
                if (this.state != 6) {
                    this.speed = speed;
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                final PlaybackParams params = this.player.getPlaybackParams();
                PlaybackSpeedHelper.setSpeed(params, speed);
                this.player.setPlaybackParams(params);
                // Setting a non-zero speed on a paused or completed MediaPlayer starts playback, so
                // the pause is restored right away.
                if (this.state == 4 || this.state == 6) {
                    this.player.pause();
                }
                this.speed = speed;
            }
        }

        /**
         * From 4 it applies the speed and starts at once. From 6 it seeks to 0 and enters state 3,
         * and the seek-complete listener restarts playback. Other states are ignored.
         */
        public final void resume() {
            if (released) {
                return;
            }
            if (this.state == 4) {
                if (Build.VERSION.SDK_INT >= 23) {
                    final PlaybackParams params = this.player.getPlaybackParams();
                    PlaybackSpeedHelper.setSpeed(params, this.speed);
                    this.player.setPlaybackParams(params);
                }
                this.player.start();
                this.setState(5);
            } else if (this.state == 6) {
                this.player.seekTo(0);
                this.setState(3);

            }
        }

        public static void onLifecycleEvent(ZenraRiaFragment2.VoicePlayer player, androidx.lifecycle.Lifecycle.Event event) {
            if (event.equals(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)) {
                player.pause();
            } else if (event.equals(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)) {
                // The flag is set with the release, so every later call returns before touching
                // the released MediaPlayer.
                player.player.release();
                player.released = true;
            }
        }

        /**
         * Gives outside listeners access to the private setState, for state 6.
         */
        public static void setStopped(ZenraRiaFragment2.VoicePlayer player) {
            player.setState(6);
        }

        /**
         * Gives outside listeners access to the private setState, for state 0.
         */
        public static void setIdle(ZenraRiaFragment2.VoicePlayer player) {
            player.setState(0);
        }

        private void setState(final int state) {
            this.state = state;
            final int[] current = new int[]{state, this.loading ? 1 : 0};
            this.stateLiveData.setValue(current);
        }

    }

    /**
     * Opaque ARGB colour per prompt type, used for cells and, darkened, for the explode view.
     * Types 1 and 7 and any unlisted value get the default.
     */
    private static int colorForType(final int type) {
        switch (type) {
            case -2:
                return 0xff01847f;
            case 2:
                return 0xff003152;
            case 3:
                return 0xffb05923;
            case 4:
                return 0xff81d8cf;
            case 5:
                return 0xffb6cdb3;
            case 6:
                return 0xfff5a25d;
            case 8:
                return 0xff40e0d0;
            case 9:
                return 0xff900021;
        }
        return 0xffe60000;
    }

    static final class ZenraRiaViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        final AppCompatImageView imageView;
        public final LottieAnimationView animationView;
        public final View loadingView;

        /**
         * The icon's class decides the cell kind: exactly one of imageView and animationView is
         * non-null afterwards.
         */
        public ZenraRiaViewHolder(final View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(android.R.id.title);
            final View icon = itemView.findViewById(android.R.id.icon);
            if (icon instanceof LottieAnimationView) {
                animationView = (LottieAnimationView) icon;
                imageView = null;
            } else {
                imageView = (AppCompatImageView) icon;
                animationView = null;
            }
            loadingView = itemView.findViewById(live.alohanow.zenraria.R.id.loading);
            this.loadingView.setAlpha(0.75f);
        }

    }

    /**
     * One loaded reply. type takes the finished codes 1 to 4 used by the loader, and applyState
     * also handles 5, 6 and 7. texts is {reply text, audio name, header} when present, and
     * audioFile is null until a download succeeds.
     */
    static final class ZenraRiaItem {
        public final int itemId;
        public final int type;
        public final String[] texts;
        public final File audioFile;
        public final long timestamp;
        public boolean favourite = false;

        /**
         * True for replies restored from storage; VoicePlayer then prepares them without starting.
         */
        public boolean ready = false;


        public ZenraRiaItem(final int itemId, final int type, final String[] texts, final File audioFile, final long timestamp) {
            this.itemId = itemId;
            this.type = type;
            this.texts = texts;
            this.audioFile = audioFile;
            this.timestamp = timestamp;
        }

    }

    /**
     * Types 4, 5 and 6 show the controls and the reply text, and recolour the explode view; type 7
     * pauses and hides them. Any other type, and a null item, leaves the screen as it is. The
     * colour is colorForType of the item id darkened by 0.7, except that negative ids other than
     * -2 use bkg_header.
     */
    public static void applyState(final ZenraRiaFragment2 fragment, final ViewGroup bottomLayout, final ScrollView scrollView, final TextView titleTextView, final View nnView, final View explodeView, final androidx.lifecycle.MutableLiveData favouriteLive, final ZenraRiaFragment2.VoicePlayer player, final DiscreteSlider slider, final ZenraRiaFragment2.ZenraRiaItem item) {
        if (item != null) {
            switch (item.type) {
                case 6:
                case 5:
                case 4:
                    bottomLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    titleTextView.setText(item.texts[0]);
                    final Context context = fragment.getActivity();
                    final int itemId = item.itemId;
                    try {
                        final int color;
                        if (itemId == -2) {
                            color = AppUtils.darkenColor(0.7f, colorForType(-2));
                        } else {
                            color = AppUtils.darkenColor(0.7f, itemId < 0
                                    ? context.getResources().getColor(R.color.bkg_header)
                                    : colorForType(itemId));
                        }
                        explodeView.setBackgroundColor(color);
                        explodeView.setVisibility(View.VISIBLE);
                        // An unchanged colour skips the 800 ms explode animation;
                        // ColorAnimationListener receives the root view, the explode view and the
                        // colour.
                        if (color != lastColor) {
                            final ScaleAnimation anim = (ScaleAnimation) AnimationUtils.loadAnimation(context, live.alohanow.zenraria.R.anim.explode);
                            anim.setAnimationListener(new ColorAnimationListener(nnView, explodeView, color));
                            anim.setDuration(800);
                            explodeView.startAnimation(anim);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posts a Boolean that the favourite button's observer reads.
                    favouriteLive.postValue(item.favourite);
                    break;
                case 7:
                    player.pause();
                    titleTextView.setText("");
                    scrollView.setVisibility(View.INVISIBLE);
                    // The speed slider is hidden too; the other branches never make it visible
                    // again.
                    slider.setVisibility(View.GONE);

                    bottomLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a new-message badge in the custom cell's overlay, positioned from the anchor image's
     * top and right edges in its parent's coordinates.
     */
    public static final class NewMsgOverlayDrawable extends Drawable {
        private final NewMsgDrawable badge;
        private final View anchor;

        public NewMsgOverlayDrawable(final FragmentActivity activity, final AppCompatImageView imageView) {
            this.badge = NewMsgDrawable.obtain(activity, 1);
            this.anchor = imageView;
        }

        @Override
        public final int getOpacity() {
            // -3 is PixelFormat.TRANSLUCENT.
            return -3;
        }

        @Override
        public final void setAlpha(final int alpha) {

        }

        @Override
        public final void setColorFilter(final ColorFilter cf) {

        }

        @Override
        public final void draw(@NonNull final Canvas canvas) {
            // For example, an anchor with top 10 and right 300 and a 40x40 badge translates the
            // canvas to (280, 30) before the badge draws.
            final int anchorY = anchor.getTop() + badge.getIntrinsicHeight() / 2;
            final int anchorX = anchor.getRight() - badge.getIntrinsicWidth() / 2;
            canvas.save();
            canvas.translate(anchorX, anchorY);
            badge.draw(canvas);
            canvas.restore();
        }
    }
}
