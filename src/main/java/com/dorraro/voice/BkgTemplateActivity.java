/*
 * Lists every predefined room background as a four-column grid of square thumbnails. A half-height
 * "no background" cell comes first, and the cell whose code matches the one passed in by the
 * launching intent is highlighted. Tapping a thumbnail opens BkgPreviewActivity for that code
 * through an activity-result launcher. An OK result reaches handlePickResult, which checks login
 * and network state and sends an UpdateRequest with the chosen code unless it equals the current
 * one. Tapping the first cell sends the same request with an empty code, or just closes when
 * nothing is selected. Adapter positions are indexes into the static bkgCodes array.
 */
package com.dorraro.voice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.MyViewHolder;

import app.chatroom.BkgResultUpdater;
import app.chatroom.RoomDataManager;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.request.UpdateRequest;
import app.theme.LottieSpeedListener;
import app.theme.ThemeHelper;

import live.alohanow.R;

public class BkgTemplateActivity extends SwipeActionBarActivity implements View.OnClickListener {

    /**
     * Replaced in onCreate by the intent extra, so it is null when the extra is absent.
     * TextUtils.isEmpty and the equals calls below both accept null.
     */
    private String selectedBkgCode = "";
    private RecyclerView recyclerView;
    private ActivityResultLauncher<Intent> pickerLauncher;
    // Entry 0 is the "no background" choice.
    public static final String[] bkgCodes = {
            "", "1jz3", "20pr", "0kn2", "1yqb", "0ku4", "04e9", "1bl7", "1107", "19v0",
            "00jx", "00lj", "0e5g", "0d7k", "00tb", "02bo", "038z", "03h6", "04ft", "0mve",
            "04kt", "04zl", "056q", "058b", "05d1", "05fx", "0apb", "0606", "06dg", "07dg",
            "07zm", "080d", "0875", "08b2", "08b3", "08eb", "08he", "08jc", "08yr", "08yx",
            "0940", "09ax", "09h3", "0a3r", "0a4b", "0aip", "0ap7", "0ave", "0b20", "0b8y",
            "0bwc", "0c1t", "0c25", "0clj", "0csz", "0ctq", "0cwa", "0cx5", "0dc9", "0dcv",
            "0e1j", "0e2k", "0e6y", "0eq4", "0eu1", "0f1n", "0f2b", "0fcp", "0fg0", "0fk4",
            "0flg", "0frv", "0g6p", "0g6q", "0g88", "0g8w", "0gxz", "0h0t", "0h9h", "0hdq",
            "0i69", "0irz", "0itj", "0j25", "0j94", "0jbm", "0jil", "0jmb", "0jsg", "0jxt",
            "0kaa", "0kbi", "0ke2", "0kjg", "0kpo", "0kpz", "0kwf", "0l38", "0l94", "0lz5",
            "0m1q", "0m1x", "0mbt", "0mhh", "0naj", "0nc9", "0nl5", "0nnp", "0ns1", "0nvv",
            "0o68", "0ohc", "0ohn", "0oli", "0olq", "0p6e", "0pay", "0pcn", "0pfx", "0pg1",
            "0pgm", "0pgo", "0piv", "0qee", "0qf9", "0qhz", "0qiq", "0qjl", "0qme", "0qym",
            "0r1r", "0rex", "0rlm", "0ro5", "0rr6", "0s1e", "0se1", "0smo", "0snk", "0spc",
            "0tkf", "0u1g", "0uln", "0und", "0v75", "0vid", "0vji", "0vtn", "0vwt", "0w87",
            "0w8z", "0w9u", "0wbz", "0wis", "0wsc", "0xjf", "0xuz", "0y3g", "0yc5", "0yf8",
            "0yha", "0yli", "0ymu", "0z9u", "0zdk", "0zdo", "0zjn", "0zr3", "0zw0", "0zwn",
            "10a2", "10fl", "10xu", "110r", "112g", "11vc", "11vu", "12lx", "135j", "14i9",
            "14mu", "14oe", "14sy", "14vb", "154l", "15lt", "15rs", "160v", "1633", "165v",
            "16e7", "16eg", "16ge", "1708", "1732", "17dy", "17h4", "17id", "17k3", "17ke",
            "17nc", "18a3", "18aw", "18rl", "18v4", "191u", "19d7", "19ix", "1a4q", "1a5k",
            "1anw", "1aqa", "1aqj", "1awp", "1b1c", "1b8p", "1bbc", "1bcy", "1bfr", "1bp0",
            "1btt", "1c5d", "1c6c", "1c79", "1ccw", "1cdv", "1cjc", "1cmk", "1cvd", "1d2q",
            "1d8x", "1dmy", "1dvp", "1dzl", "1e21", "1ead", "1eca", "1efb", "1eoh", "1f6g",
            "1f9d", "1fa8", "1fg7", "1g8q", "1gl5", "1gnc", "1gp2", "1guu", "1guv", "1gwc",
            "1hl9", "1hpt", "1hvz", "1i8q", "1iaf", "1icc", "1ime", "1ipa", "1iz7", "1jaq",
            "1jb7", "1juz", "1jz1", "1kjn", "1l2l", "1lr1", "1lsl", "1luh", "1lwr", "1lyx",
            "1lzh", "1m4d", "1mij", "1mmf", "1mnh", "1mpc", "1mt9", "1mtd", "1n3r", "1n4d",
            "1n7x", "1n9t", "1ngd", "1nnc", "1o0y", "1o2f", "1o6x", "1o90", "1o9p", "1obo",
            "1osc", "1oyb", "1p34", "1p46", "1p4i", "1p6f", "1p7p", "1pze", "1q7n", "1qg2",
            "1qhe", "1ql7", "1qnp", "1qoo", "1r81", "1ryb", "1s8f", "1sm1", "1srp", "1ss8",
            "1t7h", "1tgr", "1tqt", "1tsg", "1txj", "1tyi", "1u6h", "1uk6", "1v0b", "1v29",
            "1v2d", "1v5f", "1vui", "1wav", "1wrz", "1wzc", "1x0y", "1x4c", "1x7l", "1xlm",
            "1xoc", "1xu5", "1xug", "1y5r", "1y5t", "1y6t", "1yad", "1yda", "1yjq", "1yk6",
            "1ynd", "1ynz", "1yp6", "1z19", "1z8f", "1zf0", "1zp6", "1zq9", "1zzo", "20cc",
            "211l", "2178"};

    @Override
    public final void onClick(View v) {
        // The position is found from the tapped view, so one listener serves every cell.
        // NO_POSITION is returned for a view not currently bound to an adapter position.
        int position = recyclerView.getChildAdapterPosition(v);

        if (position != RecyclerView.NO_POSITION) {
            if (position == 0) {
                // With no current background, choosing "none" changes nothing, so the screen
                // closes without a request.
                if (TextUtils.isEmpty(selectedBkgCode)) {
                    finish();
                    return;
                }
                if (!RoomDataManager.isLoggedIn()) {
                    AppUtils.showShortToast(R.string.error_not_connected, this);
                    return;
                }
                if (!AppUtils.isNetworkConnected(this)) {
                    AppUtils.showShortToast(R.string.error_network_not_available, this);
                    return;
                }
                // Clearing the background sends the update with an empty code; login and network
                // are checked first so the request is only attempted while both are available.
                UpdateRequest.update(this, RoomDataManager.currentIconKey, "", new DispatchUpdateCallbackY(this, 2));
                return;
            }
            Intent intent = new Intent(this, BkgPreviewActivity.class);
            // The adapter shows bkgCodes in order, so the adapter position indexes the array
            // directly.
            intent.putExtra("live.aha.dt", bkgCodes[position]);
            pickerLauncher.launch(intent);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(live.alohanow.chatroom.R.layout.bkg_template);
        Toolbar toolbar = findViewById(live.alohanow.chatroom.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(live.alohanow.chatroom.R.string.ch_static_theme);
        AppUtils.setTransparentStatusBar(this, true);
        findViewById(live.alohanow.chatroom.R.id.layout_total).setBackgroundColor(getResources().getColor(live.alohanow.chatroom.R.color.ch_background));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectedBkgCode = getIntent().getStringExtra("live.aha.dt");
        recyclerView = findViewById(live.alohanow.chatroom.R.id.list);
        // Four columns, matching the screen-width / 4 used for cell height in the adapter, so
        // thumbnails come out square.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BkgGridAdapter(this));
        // Result launchers must be registered before the activity starts, which is why this
        // happens in onCreate. Results are routed to handlePickResult.
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handlePickResult(this, result));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The toolbar's up arrow closes through ActivityNavigator instead of the default handling.
        ActivityNavigator.finishWithTransition(this, false);
        return true;
    }

    /**
     * Fixed-size adapter over bkgCodes. It reads the current selection from the activity to
     * highlight a cell, and sets the activity as click listener on every cell.
     */
    static final class BkgGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final BkgTemplateActivity activity;
        private final int columnWidth;


        public BkgGridAdapter(BkgTemplateActivity activity) {
            this.activity = activity;
            this.columnWidth = AppUtils.getScreenWidth(activity) / 4;
            // Position-based ids stay stable because bkgCodes is a constant array that never
            // reorders.
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            return bkgCodes.length;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            // View type 0 is the "no background" cell and type 1 is any thumbnail, so the two
            // layouts are never recycled into each other.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int columnWidth = this.columnWidth;
            BkgTemplateActivity activity = this.activity;
            if (viewType == 0) {
                // Half-height cell for the "no background" choice.
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundResource(live.alohanow.chatroom.R.drawable.ch_bkg_lv_selected);
                imageView.setImageResource(live.alohanow.chatroom.R.drawable.ic_disable);
                // Width -1 is MATCH_PARENT, filling the grid span. Height is half a column: a 1080
                // px screen gives columnWidth 270 and a 135 px cell.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, columnWidth >> 1));
                // View.setForeground exists only from API 23, so older devices get no selection
                // overlay.
                if (Build.VERSION.SDK_INT >= 23) {
                    imageView.setForeground(ThemeHelper.getDrawableById(activity, live.alohanow.chatroom.R.drawable.ch_bkg_lv_selected));
                }
                MyViewHolder holder = new MyViewHolder(imageView);
                imageView.setOnClickListener(activity);
                return holder;
            }
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, columnWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(activity);
            if (Build.VERSION.SDK_INT >= 23) {
                imageView.setForeground(ThemeHelper.getDrawableById(activity, live.alohanow.chatroom.R.drawable.ch_bkg_lv_selected));
            }
            MyViewHolder holder = new MyViewHolder(imageView);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            // Entry 0 is "", so the "none" cell is highlighted when the current code is empty. A
            // null current code matches no cell.
            if (bkgCodes[position].equals(BkgTemplateActivity.getSelectedBkgCode(activity))) {
                holder1.itemView.setBackgroundColor(0xCF404040);
            } else {
                // Recycled views keep their previous background, so a cell that is not selected
                // has it cleared explicitly.
                holder1.itemView.setBackgroundResource(0);
            }
            // Position 0 has no image to load and keeps the icon set when it was created.
            if (position != 0) {
                String url = "https://assets.example/0room_bkg/480_480/" + bkgCodes[position] + ".jpeg";
                // Each bind creates its own Lottie placeholder, so cells never share one animated
                // drawable.
                LottieDrawable loadingDrawable = new LottieDrawable();
                LottieCompositionFactory.fromRawRes(activity, R.raw.loading_infinite)
                        .addListener(new LottieSpeedListener(loadingDrawable));
                Glide.with(activity)
                        .load(url)
                        .placeholder(
                                loadingDrawable
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(new BkgImageTarget(position, holder1));
            }
        }
    }

    public static void handlePickResult(BkgTemplateActivity activity, ActivityResult result) {
        // -1 is Activity.RESULT_OK. A preview closed by back or by its VIP path returns another
        // code and is ignored here.
        if (result.getResultCode() != -1) return;
        if (!RoomDataManager.isLoggedIn()) {
            AppUtils.showShortToast(R.string.error_not_connected, activity);
            return;
        }
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showShortToast(R.string.error_network_not_available, activity);
            return;
        }
        // The data intent comes from BkgPreviewActivity.onClick, which puts its already-checked
        // code under this key.
        String bkgCode = result.getData().getStringExtra("live.aha.dt");
        // Picking the background that is already set closes the screen without sending a request.
        if (bkgCode.equals(activity.selectedBkgCode)) {
            activity.finish();
            return;
        }

        // The chosen code goes both into the request and into the callback that handles its
        // outcome.
        UpdateRequest.update(activity, RoomDataManager.currentIconKey, bkgCode, new BkgResultUpdater(activity, bkgCode));
    }

    /**
     * Used by the adapter during bind to read the current selection.
     */
    static String getSelectedBkgCode(BkgTemplateActivity activity) {
        return activity.selectedBkgCode;
    }
}
