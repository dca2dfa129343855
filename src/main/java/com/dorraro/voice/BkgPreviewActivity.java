/*
 * Shows a full-screen preview of one room background, picked by the four-character code in the
 * launching intent's "live.aha.dt" extra, above a five-column grid of seat previews built from the
 * room's current data. onCreate checks the code, sets up the toolbar, title and buttons, then has
 * Glide load the large background image while a Lottie loading animation plays in a separate view.
 * Tapping the action button either returns the code to the caller as an OK result under the same
 * extra key or, when the session is not ready, shows a VIP prompt and closes with no result set.
 */
package com.dorraro.voice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.points.VipDialog;

import app.chatroom.ChatRoomClickListener;
import app.chatroom.RoomDataManager;
import app.billing.AppUtils;
import app.reward.RewardAdHelper;
import app.theme.LottieLoopListener;

public class BkgPreviewActivity extends SwipeActionBarActivity implements View.OnClickListener {

    private String bkgCode;
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // A background code has four characters and starts with a digit.
    public static boolean isValidBkgCode(String bkgCode) {
        // Example: "1jz3" passes; "abcd" fails on its first character and "12345" on its length. A
        // null code is rejected by isEmpty before length() or substring() run.
        return !TextUtils.isEmpty(bkgCode) && bkgCode.length() == 4 && TextUtils.isDigitsOnly(bkgCode.substring(0, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this, false);
        setContentView(live.alohanow.chatroom.R.layout.bkg_preview);
        this.bkgCode = getIntent().getStringExtra("live.aha.dt");
        // A missing or malformed code is replaced with an empty string, so the URL built below and
        // the extra returned from onClick never hold null.
        if (!isValidBkgCode(bkgCode)) {
            this.bkgCode = "";
        }
        Toolbar toolbar = findViewById(live.alohanow.chatroom.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        TextView tv = findViewById(live.alohanow.chatroom.R.id.tv_title);
        String lang = RoomDataManager.roomLanguage;
        // roomLanguage is read from shared static state and may be unset; null becomes empty so
        // the title shows nothing.
        if (lang == null) {
            lang = "";
        }
        tv.setText(lang);

        View btnExit = findViewById(live.alohanow.chatroom.R.id.btn_exit);
        btnExit.setOnClickListener(new ChatRoomClickListener(this, 1));

        RecyclerView rvSeats = findViewById(live.alohanow.chatroom.R.id.rv_seat_grid);
        // Five seats per row; spacing between them comes from the dimension resource below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        rvSeats.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(live.alohanow.chatroom.R.dimen.item_seat_spacing);
        rvSeats.addItemDecoration(new SeatSpacingDecoration(spacing));

        // One URL, built from the room's current type, icon key and name, is given to the seat
        // adapter for its preview.
        String effectUrl = RoomDataManager.buildAvatarUrl(RoomDataManager.roomType, RoomDataManager.currentIconKey, RoomDataManager.roomName);
        rvSeats.setAdapter(new RoomEffectPreviewActivity.SeatEffectAdapter(this, effectUrl));
        View btnAction = findViewById(live.alohanow.chatroom.R.id.bt_action);
        btnAction.setOnClickListener(this);

        ImageView bkgView = findViewById(live.alohanow.chatroom.R.id.layout_total);
        // Requests the 1080x1920 version of the background, where the template grid uses 480x480
        // thumbnails of the same code.
        String url = "https://assets.example/0room_bkg/1080_1920/" + bkgCode + ".jpeg";
        // Animated placeholder shown while the full-size background loads.
        LottieDrawable loadingDrawable = new LottieDrawable();
        // The drawable is created empty and handed to the listener on the raw-resource composition
        // task, and the same instance is used as Glide's placeholder below.
        LottieCompositionFactory.fromRawRes(this, live.alohanow.R.raw.loading_block)
                .addListener(new LottieLoopListener(loadingDrawable));
        // Glide.with(this) ties the request to this activity's lifecycle. The custom target sends
        // the placeholder to the separate iv_loading view instead of bkgView, so the animation and
        // the final image sit in different views.
        Glide.with(this)
                .load(url)
                .placeholder(
                        loadingDrawable
                )
                .into(
                        new CustomViewTarget<ImageView, Drawable>(
                                bkgView
                        ) {
                            @Override
                            protected final void onResourceLoading(
                                    Drawable drawable) {
                                // Glide passes the placeholder here when the load starts, so the
                                // Lottie animation appears in the loading view.
                                ImageView lv = findViewById(
                                        live.alohanow.chatroom.R.id.iv_loading);
                                lv.setImageDrawable(drawable);
                            }

                            @Override
                            public final void onLoadFailed(Drawable errorDrawable) {
                                ImageView lv = findViewById(
                                        live.alohanow.chatroom.R.id.iv_loading
                                );
                                // On failure only the loading animation is removed; bkgView keeps
                                // whatever it showed before.
                                lv.setImageDrawable(null);
                            }

                            // Left empty, so clearing the request does not change either view.
                            @Override
                            protected final void onResourceCleared(
                                    Drawable errorDrawable) {
                            }

                            @Override
                            public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                Drawable loadedDrawable = resource;
                                try {
                                    ImageView lv = findViewById(
                                            live.alohanow.chatroom.R.id.iv_loading
                                    );
                                    // The loading view is cleared before the loaded image is set,
                                    // so the animation does not stay on top of the picture.
                                    lv.setImageDrawable(null);
                                    bkgView.setImageDrawable(loadedDrawable);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
    }

    @Override
    public final void onClick(View view) {
        if (!RoomDataManager.isSessionReady()) {
            AppUtils.showShortToast(live.alohanow.R.string.vip_only, this);
            ((RewardAdHelper) RoomDataManager.getSessionProvider()).getClass();
            VipDialog.showVipDialog(getSupportFragmentManager());
            // Finishing without setResult makes the caller receive a cancelled result, which
            // BkgTemplateActivity.handlePickResult ignores.
            finish();
            return;
        }
        Intent intent = new Intent();
        // Returns the code checked in onCreate under the same extra key it arrived with.
        intent.putExtra("live.aha.dt", bkgCode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
