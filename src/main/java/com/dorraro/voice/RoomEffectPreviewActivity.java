/*
 * Lets the user pick an effect from a horizontal list of thumbnails and plays a downloaded video
 * of the chosen one over a mock grid of seats. onCreate reads the starting key from an intent
 * extra and builds the seat grid and the effect list. A click in EffectListAdapter calls
 * setSelectedEffect, which stores the key and calls refreshPreview; onResume also calls
 * refreshPreview, and onPause stops the video. applySelectedEffect sends the choice through
 * UpdateRequest, and onEffectResult returns the key under the same extra with RESULT_OK when given
 * 0.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.points.VipDialog;

import app.reward.RewardAdHelper;

import app.chatroom.ActionClickListener;
import app.chatroom.CloseClickListener;
import app.chatroom.EffectPreviewUpdateListener;
import app.chatroom.PreviewTextObserver;
import app.chatroom.RoomDataManager;
import app.chatroom.UpdateDispatcher;
import app.chatroom.VideoPreparedListener;

import app.billing.AppUtils;

import chat.adapter.SeatAdapter;

import app.request.UpdateRequest;

import app.theme.LottieLoopListener;

import live.alohanow.chatroom.R;
import com.bumptech.glide.request.transition.Transition;

import app.chatutil.GlideRequestBuilder;
import app.chatutil.GlideRequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Room effect preview screen.
 */
public class RoomEffectPreviewActivity extends SwipeActionBarActivity {

    /**
     * Key of the effect shown now; null or empty means none. It is changed only in onCreate and
     * setSelectedEffect, and the download callback in refreshPreview reads it to drop results for
     * keys that are no longer selected.
     */
    private String selectedEffect = null;
    /**
     * The key passed in by the caller, kept so applySelectedEffect can tell whether an empty
     * selection needs a server update; when both are empty there is nothing to clear and the
     * screen simply closes.
     */
    private String initialEffect = null;

    /**
     * An empty selection clears the current effect; otherwise the selected effect is applied for VIP users.
     */
    public static void applySelectedEffect(final RoomEffectPreviewActivity activity)
   {
      // Empty covers both null and "", so the no-effect list item (which sets "") and an empty
      // start from onCreate (null) take the same branch.
      if(TextUtils.isEmpty(activity.selectedEffect)){
    	 if(TextUtils.isEmpty(activity.initialEffect)) {
    		activity.finish();
    	 } else {
            // The caller started with a value, possibly a background code that onCreate turned
            // into an empty selection, so an empty string is sent to remove it.
            UpdateRequest.update(activity, RoomDataManager.currentIconKey, "", new EffectPreviewUpdateListener(activity, 1));
    	 }
      }
      else {
         // A non-empty key is sent only when RoomDataManager reports a ready session; otherwise
         // the user sees a toast and the VIP dialog, and nothing is sent.
         if (RoomDataManager.isSessionReady()) {
            UpdateRequest.update(activity, RoomDataManager.currentIconKey, activity.selectedEffect, new UpdateDispatcher(2, activity));
         }
         else {
            AppUtils.showShortToast(live.alohanow.R.string.vip_only, activity);
             ((RewardAdHelper) RoomDataManager.getSessionProvider()).getClass();
            VipDialog.showVipDialog(activity.getSupportFragmentManager());
         }
      }
   }
    /**
     * @param result 0 on success
     */
    public static void onEffectResult(final RoomEffectPreviewActivity activity, final int result) {
        // Any non-zero code is treated as a failure and leaves the screen open, so the user can
        // try again.
        switch (result) {
            case 0:
                final Intent data = new Intent();
                // The chosen key goes back under the same extra name that onCreate reads, so the
                // caller can reopen the screen with it; after a clear it is empty or null.
                data.putExtra("live.aha.dt", activity.selectedEffect);
                activity.setResult(RESULT_OK, data);
                activity.finish();
                break;

            default:
                AppUtils.showShortToast(live.alohanow.R.string.error_try_later, activity);
                break;
        }
    }

    public static void setSelectedEffect(final RoomEffectPreviewActivity activity, final String effect) {
        // The key is stored before refreshPreview runs because the preview reads the field, and a
        // download still running for the old key sees the new value and discards its result.
        activity.selectedEffect = effect;
        activity.refreshPreview();
    }

    static String getSelectedEffect(final RoomEffectPreviewActivity activity) {
        return activity.selectedEffect;
    }

    public static final int DEFAULT_EFFECT_TYPE = 0;

    /**
     * Effect keys in list order; each key names both a .png thumbnail and an .mp4 preview at the
     * same base URL. EffectListAdapter copies them, so list position n (n ≥ 1) shows the key at
     * index n-1.
     */
    private static final String[] effectNames = {

            "flashing",
            "ramadanbg",
            "eid-mubarak",
            "eid-al-adha",
            "nebula",
            "star",

            "gold",
            "ramadan",

            "d04",
            "water",

            "heartflying",
            "d00",
            "d01",
            "d02",
            "d03",
            "d05",
            "d06",
            "d07",
            "ramadankareem",
            "diamondblue",

            "cloud",
            "officialar",
    };

    /**
     * Returns the shared array itself, not a copy, so callers must not modify it.
     */
    static String[] getEffectNames() {
        return effectNames;
    }

    private void refreshPreview() {
        final VideoView videoView = findViewById(R.id.video_view);

        // With no selection the video is stopped and hidden and the spinner is cleared, so an old
        // clip does not stay on screen after the user picks the no-effect item.
        if (TextUtils.isEmpty(selectedEffect)) {
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.iv_loading)).setImageDrawable(null);
            return;
        }
        // Captured in a local so the callback below compares against the key this request was
        // started for, not the field's later value.
        final String effect = selectedEffect;
        // Glide downloads the clip to a local file (asFile) so the VideoView can play it from a
        // file URI; the Lottie loading animation is the placeholder while the download runs.
        final GlideRequestBuilder<File> request = ((GlideRequestManager) Glide.with(this)).asFile()
                .load("https://cdn.example/0room/" + effect + ".mp4");
        final LottieDrawable loadingDrawable = new LottieDrawable();
        LottieCompositionFactory.fromRawRes(this, live.alohanow.R.raw.loading_infinite)
                .addListener(new LottieLoopListener(loadingDrawable));
        request.placeholder(loadingDrawable)
                .into(new CustomViewTarget(videoView) {
                    @Override
                    protected final void onResourceLoading(Drawable placeholder) {
                        ((ImageView) findViewById(R.id.iv_loading)).setImageDrawable(placeholder);
                    }

                    @Override
                    protected final void onResourceCleared(Drawable placeholder) {
                        // Any exception from stopping playback while the request is cleared is
                        // only logged.
                        try {
                            videoView.stopPlayback();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onResourceReady(Object resource, Transition transition) {
                        final File file = (File) resource;
                        try {
                            // ignore results for an effect that is no longer selected
                            if (TextUtils.equals(effect, getSelectedEffect(RoomEffectPreviewActivity.this))) {
                                ((ImageView) findViewById(R.id.iv_loading)).setImageDrawable(null);
                                // Made visible before starting, since the no-selection branch
                                // above hides it with INVISIBLE.
                                videoView.setVisibility(View.VISIBLE);
                                videoView.setVideoURI(Uri.fromFile(file));
                                videoView.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onLoadFailed(Drawable errorDrawable) {
                    }
                });
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this, false);

        setContentView(R.layout.activity_effect_preview);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(RoomDataManager.roomLanguage == null ? "" : RoomDataManager.roomLanguage);

        // The starting key comes from the same extra that onEffectResult writes back.
        initialEffect = getIntent().hasExtra("live.aha.dt") ? getIntent().getStringExtra("live.aha.dt") : null;
        // A value accepted by BkgPreviewActivity.isValidBkgCode is not treated as an effect: the
        // selection starts empty so the no-effect item is highlighted, while initialEffect keeps
        // the value so applySelectedEffect will still send a clear.
        if (BkgPreviewActivity.isValidBkgCode(initialEffect)) {
            selectedEffect = null;
        }
        else {
            selectedEffect = initialEffect;
        }

        getSupportActionBar().setTitle("");
        // The avatar URL is built from the current room's type, icon key and name, and is shown on
        // the first mock seat.
        final String iconUrl = RoomDataManager.buildAvatarUrl(RoomDataManager.roomType, RoomDataManager.currentIconKey, RoomDataManager.roomName);

        findViewById(R.id.btn_exit).setOnClickListener(new CloseClickListener(this));

        final RecyclerView seatGrid = findViewById(R.id.rv_seat_grid);
        // Five columns with SeatEffectAdapter's fixed ten items give two full rows of mock seats
        // behind the preview.
        seatGrid.setLayoutManager(new GridLayoutManager(this, 5));
        final int spacing = getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
        seatGrid.addItemDecoration(new SeatSpacingDecoration(spacing));
        seatGrid.setAdapter(new SeatEffectAdapter(this, iconUrl));

        final RecyclerView effectList = findViewById(android.R.id.list);
        effectList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        effectList.addItemDecoration(new EffectListDecoration());
        // The adapter gets the starting selection so its border matches selectedEffect before any
        // click.
        effectList.setAdapter(new EffectListAdapter(this, selectedEffect, new EffectPreviewListener(this)));

        TextView btAction = findViewById(R.id.bt_action);
        btAction.setOnClickListener(new ActionClickListener(this, 1));

        final TextView btnNum = findViewById(R.id.btn_num);
        // Observes the room LiveData for this activity's lifecycle, with PreviewTextObserver
        // updating the btn_num and title text views.
        ChatRoomController.getInstance(this, false).getRoomLiveData().observe(this,
                new PreviewTextObserver(btnNum, tvTitle));

        final VideoView videoView = findViewById(R.id.video_view);
        // The prepared listener is set once here; refreshPreview only sets the URI and starts
        // playback.
        videoView.setOnPreparedListener(new VideoPreparedListener(videoView));
    }

    @Override
    protected final void onPause() {
        super.onPause();
        final VideoView videoView = findViewById(R.id.video_view);
        // Playback stops when the screen leaves the foreground; onResume calls refreshPreview,
        // which reloads and restarts the clip for the current selection.
        videoView.stopPlayback();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // onCreate never calls refreshPreview, so this is also where the first preview starts.
        refreshPreview();
    }

    /**
     * Fixed mock seat grid of ten seats: the first shows the image at effectKey (the avatar URL
     * from onCreate), the rest show a join icon, and every mute icon is hidden.
     */
    public static final class SeatEffectAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final Activity activity;
        private final String effectKey;

        public SeatEffectAdapter(final Activity activity, final String effectKey) {
            super();
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.effectKey = effectKey;
        }

        @Override
        public final int getItemCount() {
            return 10;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = inflater.inflate(R.layout.layout_item_seat, parent, false);
            return new SeatAdapter.SeatViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final SeatAdapter.SeatViewHolder seatVH = (SeatAdapter.SeatViewHolder) holder;
            // Both branches set the image and hide the mute icon, so a recycled holder never keeps
            // the avatar or a mute icon from an earlier position.
            if (position == 0) {
                Glide.with(seatVH.seatImage).load(effectKey).circleCrop().into(seatVH.seatImage);
                seatVH.muteIcon.setVisibility(View.GONE);
            }
            else {
                seatVH.seatImage.setImageResource(R.drawable.ic_join);
                seatVH.muteIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Horizontal effect picker with one extra leading item for no effect; its count is the number
     * of names plus one, which is 23 with the current 22 keys.
     */
    static final class EffectListAdapter extends RecyclerView.Adapter {
        /**
         * A copy of the shared name array, so the static array is never changed through the
         * adapter.
         */
        private ArrayList<String> effectNames = new ArrayList<String>();

        private final EffectSelectionListener selectionListener;
        private final Activity activity;
        private final LayoutInflater inflater;
        /**
         * The adapter's own copy of the selection, kept in step with the activity by onItemClicked
         * and used only to place the border.
         */
        private String selectedEffect;
        /**
         * A single border drawable, shared by whichever item is drawn as selected.
         */
        private final GradientDrawable selectedBorder;

        /**
         * A negative position means the holder is no longer bound, so the click is ignored.
         * Position 0 selects "", which clears the effect. The listener is always an
         * EffectPreviewListener, because the constructor accepts only that type.
         */
        public static void onItemClicked(final EffectListAdapter adapter, final EffectViewHolder vh) {
            final int position = vh.getBindingAdapterPosition();
            if (position < 0 || adapter.selectionListener == null) {
                return;
            }
            final String effectKey;
            if (position == 0) {
                effectKey = "";
            }
            else {
                // For example, position 3 maps to effectNames.get(2), the third key.
                effectKey = adapter.effectNames.get(position - 1);
            }
            adapter.selectedEffect = effectKey;
            // Rebinding every item moves the border from the old selected item to the new one.
            adapter.notifyDataSetChanged();
            RoomEffectPreviewActivity.setSelectedEffect(((EffectPreviewListener) adapter.selectionListener).activity, effectKey);
        }

        public EffectListAdapter(final Activity context,
                          final String selectedEffect,
                          final EffectPreviewListener listener) {
            super();
            this.activity = context;
            this.inflater = LayoutInflater.from(context);
            this.selectionListener = listener;
            this.selectedEffect = selectedEffect;
            effectNames.addAll(Arrays.asList(getEffectNames()));

            final GradientDrawable gd = new GradientDrawable();
            // The stroke width is 3dp converted to pixels for the device density.
            gd.setStroke(AppUtils.dpToPx(context, 3), 0xff5bc0ba);
            selectedBorder = gd;
        }

        @Override
        public final int getItemCount() {
            return effectNames.size() + 1;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final EffectViewHolder vh = (EffectViewHolder) holder;
            final GradientDrawable borderDrawable = selectedBorder;
            // Position 0 is highlighted for both a null and an empty selection, matching how
            // applySelectedEffect treats them.
            if (position == 0) {
                if (TextUtils.isEmpty(selectedEffect)) {
                    vh.container.setForeground(borderDrawable);
                } else {
                    vh.container.setForeground(null);
                }
            } else {
                final int relPosition = position - 1;
                final String effectKey = effectNames.get(relPosition);
                ((GlideRequestManager) Glide.with(activity)).load("https://cdn.example/0room/" + effectKey + ".png").into(vh.previewImage);
                // TextUtils.equals accepts a null selection, which then matches no effect item.
                if (TextUtils.equals(effectKey, selectedEffect)) {
                    vh.container.setForeground(borderDrawable);
                } else {
                    vh.container.setForeground(null);
                }
            }
        }

        @Override
        public final int getItemViewType(final int position) {
            // Two view types keep the specially styled no-effect holder from being reused for an
            // effect thumbnail, and the reverse.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int widgetType) {
            final View v = inflater.inflate(R.layout.item_room_effect, parent, false);
            final EffectViewHolder vh = new EffectViewHolder(v);

            // The no-effect styling is applied only once, at creation, and onBindViewHolder never
            // resets it, which is why this item needs its own view type.
            if (widgetType == 0) {
                final ImageView ivWidget = vh.previewImage;
                final int padding = AppUtils.dpToPx(activity, 20);
                ivWidget.setPadding(padding, padding, padding, padding);
                ivWidget.setImageResource(R.drawable.ic_disable);
                ivWidget.setBackgroundColor(0xcf404040);
                ivWidget.setColorFilter(0xff5bc0ba, PorterDuff.Mode.SRC_ATOP);
            }

            // The listener holds the holder rather than a position, so onItemClicked reads the
            // current adapter position at click time.
            v.setOnClickListener(new EffectClickListener(EffectListAdapter.this, vh));
            return vh;
        }
    }

    static final class EffectViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout container;
        public final ImageView previewImage;

        public EffectViewHolder(final View v) {
            super(v);
            // The item layout's root must be a FrameLayout or this cast fails; setForeground on it
            // draws the selection border over the thumbnail.
            this.container = (FrameLayout) v;
            this.previewImage = v.findViewById(android.R.id.icon);
        }
    }

    /**
     * Has no methods; it is only the declared type of EffectListAdapter's listener, which
     * onItemClicked casts back to EffectPreviewListener.
     */
    interface EffectSelectionListener {
    }

}
