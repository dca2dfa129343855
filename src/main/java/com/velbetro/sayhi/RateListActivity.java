/*
 * Lists ratings fetched from the server and offers the rating dialog. The list lives in the static
 * items field. When it is null, onCreate checks login and network, sets an empty list and runs
 * fetchRates on AccountSession.executor; fetchRates appends the parsed entries on the main thread
 * and runs UpdateUiRunnable, which stops the spinner, refreshes RateAdapter and shows
 * RateDialogFragment. When items already exists, onCreate shows the dialog at once.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.dialog2.RateDialogFragment;
import app.ui.BlockItemHolder;
import callback.UpdateCallback;

import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import common.customview.CustomAlertBuilder;
import common.customview.MyViewHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static and shared. null means no fetch has started or the last one failed; fetchRates
     * appends to it on the UI thread.
     */
    private static ArrayList<RateItem> items;

    private SwipeRefreshLayout refreshLayout;
    private UpdateCallback updateListener;
    private RateAdapter adapter;

    /**
     * Accessors for instance fields, used from outside the class by code such as UpdateUiRunnable.
     */
    static RateAdapter getAdapter(RateListActivity activity) {
        return activity.adapter;
    }

    static UpdateCallback getUpdateListener(RateListActivity activity) {
        return activity.updateListener;
    }

    static SwipeRefreshLayout getRefreshLayout(RateListActivity activity) {
        return activity.refreshLayout;
    }

    static ArrayList<RateItem> getItems() {
        return items;
    }

    /**
     * Binds the static items list to rate_item rows; each row's BlockItemHolder sits in the row
     * view's tag, and the up/down button carries its position so onClick finds the item.
     */
    static final class RateAdapter extends RecyclerView.Adapter
            implements View.OnClickListener{

        @Override
        public int getItemCount() {
            // items is null before any fetch and after a failed one, so the list shows empty then.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            final BlockItemHolder bih = (BlockItemHolder)holder.itemView.getTag();
            bih.upDown.setTag(pos);
            RateItem item = items.get(pos);
            bih.name.setText(item.name);
            StringBuilder sb = new StringBuilder();
            // Title and body are joined by a newline; an empty title with a body gives text that
            // starts with that newline.
            if (item.title != null && item.title.length() > 0) {
                sb.append(item.title);
            }
            if (item.body != null && item.body.length() > 0) {
                sb.append('\n').append(item.body);
            }
            bih.title.setText(sb.toString());
            // Relative time such as "5 minutes ago", rounded to whole minutes.
            CharSequence dateStr = DateUtils.getRelativeTimeSpanString(item
                    .timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            bih.ratings.setText(dateStr.toString());

            // Two or more stars are stacked in one LayerDrawable and spread side by side with
            // insets; a rating of 1 or less shows a single star.
            if (item.rating >= 2) {
                final Drawable[] layers = new Drawable[item.rating];
                for (int i = 0; i < item.rating; i++) {
                    layers[i] = activity.getDrawable(R.drawable.icon_star);
                }
                LayerDrawable ld = new LayerDrawable(layers);
                int r = 0;
                int w = layers[0].getIntrinsicWidth();
                int insetLeft = 0;
                int maxWidth = w * item.rating;
                // Every layer spans the full row: for rating 3 and a 20px star, layer 0 gets left
                // 0 right 40, layer 1 left 20 right 20, layer 2 left 40 right 0, placing stars at
                // 0, 20 and 40 in a 60px drawable.
                while (r < item.rating) {
                    int right;
                    int bottom;
                    maxWidth -= w;
                    if (r < item.rating - 1) {
                        right = maxWidth;
                        bottom = 0;
                    } else {
                        // maxWidth has reached 0 on the last layer, so right is 0 either way.
                        right=0;
                        bottom=0;
                    }

                    ld.setLayerInset(r, insetLeft
                            , 0, right, bottom);
                    insetLeft += w;
                    r++;
                }
                bih.ratings.setCompoundDrawablesWithIntrinsicBounds(
                        ld, null, null, null);
            } else {
                bih.ratings.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_star,0,0,0);
            }

            bih.avatar.setImageResource(R.drawable.avatar_default);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.rate_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);

            // The holder is kept as the view's tag, and onBindViewHolder reads it back from there
            // rather than from the ViewHolder.
            final BlockItemHolder bih = new BlockItemHolder(view);

            bih.upDown= view.findViewById(R.id.iv_up_down);
            bih.upDown.setOnClickListener(this);
            TextView tv = view.findViewById(R.id.tv_ratings);

            bih.avatar =view.findViewById(R.id.iv);
            bih.name=view.findViewById(R.id.name);
            bih.ratings=view.findViewById(R.id.tv_ratings);
            bih.title=view.findViewById(R.id.tv_title);
            view.setTag(bih);
            return holder;
        }
        private final RateListActivity activity;

        private final LayoutInflater inflater;

        public RateAdapter(RateListActivity activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
        }

        public static final class OptionClickListener implements DialogInterface.OnClickListener {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
            }
        }

        @Override
        public final void onClick(View v) {
            // The tag is the position set at bind time, so it names the items entry shown when the
            // row was last bound.
            int pos = (Integer) v.getTag();
            RateItem item = items.get(pos);
            final List<String> options = new ArrayList<>();
            options.add(activity.getString(R.string.rate_helpful));
            options.add(activity.getString(R.string.rate_unhelpful));

            final String nickname = item.name;

            Drawable icon = activity.getDrawable(R.drawable.avatar_default);

            final OptionClickListener ocl = new OptionClickListener();
            String[] choices = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                choices[i] = options.get(i);
            }

            // Shows the helpful and unhelpful choices, titled with the item's name when non-empty;
            // a pick goes to OptionClickListener.
            CustomAlertBuilder builder = new CustomAlertBuilder(activity, 0, true);

            if ((nickname != null) && (nickname.length() > 0)) {
                builder.setTitle(nickname);
            }
            if (icon != null) {
                builder.setIcon(icon);
            }
            builder.setItems(choices, ocl);
            builder.show();

        }
    }

    @Override
    public final void onRefresh() {
        // Swipe-to-refresh only clears the spinner; no fetch starts.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final View view = this.getLayoutInflater().inflate(R.layout.rate_list, null);

        final RecyclerView recyclerView = view.findViewById(R.id.list);
        setContentView(view);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setTitle(toolbar.getContext().getText(R.string.app_name_aloha));

        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF_68_9F_38));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        this.adapter = new RateAdapter(this);
        recyclerView.setAdapter(adapter);

        this.refreshLayout = view.findViewById(R.id.progressbar);
        this.refreshLayout.setOnRefreshListener(this);


        this.updateListener = new UpdateListener();

         if (items == null) {
            final ChatManager cm = ChatManager.getInstance();
            // Returning here leaves items null, so the list stays empty and the next onCreate
            // tries again.
            if (!AccountSession.isLoggedIn()){
                return;
            }
            if (!AppUtils.isNetworkConnected(this)) {
                return;
            }
            refreshLayout.setRefreshing(true);
            // Set before the fetch because fetchRates appends to it on the main thread; until then
            // getItemCount reports 0.
            items = new ArrayList<>();
            AccountSession.executor.execute(() -> fetchRates(this));
        } else {
            final Intent i = getIntent();
            // Dialog reason from the intent, 4 when the extra is missing.
            final int reason = i.getIntExtra("live.aha.dt", 4);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            final Fragment prev = getSupportFragmentManager().findFragmentByTag("rateDlg");
            // Removing an earlier "rateDlg" fragment in the same transaction keeps a single copy;
            // addToBackStack lets Back reverse the transaction.
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.

            final String nickname = AccountSession.nickname;


            RateDialogFragment.newInstance(reason, this.updateListener, nickname
            ).show(ft, "rateDlg");
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * One parsed rating: rating from "c", name "n", title "t", body "d" and timestamp "ts", which
     * onBindViewHolder reads as milliseconds.
     */
    public static final class RateItem {

        public int rating;
        public String name;
        public String title;

        public long timestamp;
        public String body;
    }

    /**
     * Receives new ratings. Only what == 0 is handled, and only once the list exists. The work is
     * posted because the callback may arrive off the UI thread.
     */
    final class UpdateListener implements UpdateCallback {
        /**
         * Hands out the outer activity to code that holds only the listener.
         */
        RateListActivity getActivity() {
            return RateListActivity.this;
        }

        @Override
        public final void onUpdate(int what, Object obj) {
            if (what != 0) return;
            if (items == null) return;

            RateListActivity.this.runOnUiThread(
                   new ListRunnable(what, this, obj));
        }
    }

    /**
     * Blocking network I/O; Android throws if this runs on the main thread. items must already be
     * non-null. On any exception or r != 0 the refresh indicator is stopped and items reset to null.
     */
    public static void fetchRates(RateListActivity activity) {

        try {
            // The session id goes in the s parameter; the language and timestamp go inside the
            // encrypted ed parameter.
            final StringBuilder url = new StringBuilder(ServerUrls.apiUrl)
                    .append("sop?gt=get_rate&s=").append(RequestSession.sSessionId);
            final String lc= Locale.getDefault().getLanguage();
            final String simpleLanguageCode;
            // Keeps the part before a hyphen: "en" stays "en", while "zh-TW" would become "zh".
            int pos = lc.indexOf("-");
            if (pos !=-1) {
                simpleLanguageCode = lc.substring(0, pos);
            } else {
                simpleLanguageCode=lc;
            }

            // For English this encrypts "lan=en&ts=0"; ts is always 0.
            final String secPayload = "lan=" + simpleLanguageCode + "&ts="+0;
            url.append("&ed=")
            .append(EncryptedRequest.encryptParam(secPayload));

            final HttpURLConnection conn = (HttpURLConnection)
                    new URL(url.toString()).openConnection();
            BufferedReader reader = null;
            final String response;
            try {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the body is read, so the whole JSON reply must be on it.
                response = reader.readLine();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (final Exception ignored) {
                }
                // The reader is closed and the connection dropped whether or not reading
                // succeeded; a failed close is ignored.
                conn.disconnect();
            }
            final JSONObject jo = new JSONObject(response);

            final int result = jo.getInt("r");
            // Any r other than 0 skips parsing and reaches the failure path at the end.
            if (result == 0) {
                final JSONArray array = jo.getJSONArray("d");

                final int count = array.length();
                final ArrayList<RateItem> fetched = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final JSONObject rd = array.getJSONObject(i);

                    RateItem item = new RateItem();
                    // c, h, n and ts are required. A missing one throws, which drops the whole fetch.
                    item.rating = rd.getInt("c");
                    // Body and title default to empty strings, so onBindViewHolder's length checks
                    // skip them.
                    item.body = rd.has("d") ? rd.getString("d") : "";
                    item.title = rd.has("t") ? rd.getString("t") : "";
                    if (rd.has("c0")) {
                        final int count0 = rd.getInt("c0");
                    }
                    if (rd.has("c1")) {
                        final int count1 = rd.getInt("c1");
                    }
                    final String language = rd.getString("h");

                    item.name = rd.getString("n");

                    item.timestamp = rd.getLong("ts");
                    if (rd.has("img")) {
                       final String imgUrl = rd.getString("img");
                    }

                    fetched.add(item);
                }
                // Posted once; the entries are appended on the UI thread.
                activity.runOnUiThread(() -> {
                    // Appending on the main thread, where the adapter reads items, means the list
                    // never changes during a bind.
                    items.addAll(fetched);
                    // Called directly because this code already runs on the main thread.
                    new UpdateUiRunnable(activity).run();
                });
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached on any exception or non-zero r: items goes back to null so the next onCreate
        // fetches again, and the spinner stops.
        activity.runOnUiThread(() -> {
            items = null;
            getRefreshLayout(activity).setRefreshing(false);
        });
    }
}
