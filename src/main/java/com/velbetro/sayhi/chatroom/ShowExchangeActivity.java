/*
 * Runs the redeem screen, showing crystal counts at the top, a RecyclerView of exchange items held
 * in a static list, and a button that opens the history screen. Counts come from KeyCache, either
 * returned at once or delivered later through a callback such as CrystalsListener. Tapping an item
 * finds it by the position stored in the row's tag, fetches the counts and opens showRedeemDialog,
 * which checks the first count against the item's cost. When the check passes, it passes the typed
 * email to RedeemClickListener, and that listener calls reloadCrystals after a successful redeem.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.GetCallInfoRequest;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.effect.ThumbnailStrip;
import app.theme.ThemeHelper;

import callback.UpdateCallback;

import chatroom.join.KeyCache;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderEt;

import java.util.ArrayList;

import live.alohanow.R;

public class ShowExchangeActivity extends SwipeActionBarActivity implements
        View.OnClickListener {
    /**
     * Static, so the fetched items outlive this activity, and a reopened screen reuses them
     * without a new request. Row tags are indexes into this list.
     */
    private static final ArrayList exchangeItems;

    private TextView crystalsText;

    private TextView redeemedText;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        ThemeHelper.inflateThemedView(this, R.layout.show_exchange, true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.redeem);
        getSupportActionBar().setLogo(R.drawable.crystal_small);

        RecyclerView lv1 = findViewById(R.id.list);
        lv1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        lv1.setAdapter(new ExchangeAdapter(this));

        final Button bt = findViewById(R.id.bt_exchange_history);
        ThemeHelper.styleButton(bt);
        bt.setOnClickListener(this);

        ChatHelper.hideWithAnimation(this, bt);
        crystalsText = (TextView) findViewById(R.id.tv_crystals);
        redeemedText = (TextView) findViewById(R.id.tv_crystals_redeemed);
        // This must come after both text views are found, because loadCrystals may set them
        // straight away.
        loadCrystals();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_exchange, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void loadCrystals() {
        // When getKeys returns null, the texts stay as inflated and are filled only if
        // CrystalsListener later receives action 0.
        final long[] crystals = KeyCache.getInstance().getKeys(this,
                new CrystalsListener(this));
        if (crystals != null) {
            // The formatting matches CrystalsListener, with the first value inside three nested
            // big tags and the second inside one, so a change here should be copied there.
            crystalsText.setText(Html.fromHtml(getString(R.string.show_crystals_count, "<big><big><big>"+ crystals[0] + "</big></big></big>" )));
            redeemedText.setText(Html.fromHtml(getString(R.string.show_crystals_earned_count, "<big>" + crystals[1] +"</big>")));
        }
    }

    TextView getCrystalsText() {
        return crystalsText;
    }

    TextView getRedeemedText() {
        return redeemedText;
    }

    /**
     * Gives RedeemClickListener, in the same package, a way to reach the private loadCrystals
     * after a redeem.
     */
    static void reloadCrystals(ShowExchangeActivity activity) {
        activity.loadCrystals();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem mi) {
        final int id = mi.getItemId();
        if (id == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        } else if (id == R.id.action_help) {
            ChatHelper.openSafetyTips(this);
            return true;
        }

        return super.onOptionsItemSelected(mi);
    }

    /**
     * The success code compared against getJSONResult both in this file's adapter and in
     * RedeemClickListener.
     */
    static public final int RESULT_OK = 0;

    static {
        exchangeItems = new ArrayList();
    }

    public static void showRedeemDialog(final Activity activity, final long[] crystals,
                          final ThumbnailStrip item) {
        // Only the first count is checked against the item's cost. For example, a count of 50
        // against a cost of 100 shows the not-enough toast naming 100, and no dialog opens.
        final long c = crystals[0];
        if (c < item.getCount()) {
            AppUtils.showLongToast(activity, activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(item.getCount())));
            return;
        }

        {
            final CustomAlertBuilderEt et = new CustomAlertBuilderEt(activity,
                    InputType.TYPE_CLASS_TEXT,
                    activity.getString(R.string.email));
            et.setTitle(R.string.show_redeem_email_title);
            et.setSubTitle(item.getLabel());

            // The listener gets c, the current first count, rather than item.getCount(), and that
            // value is what its request sends.
            et.setPositiveButton(R.string.ok, new RedeemClickListener(et, activity, item, c))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            et.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_exchange_history) {
            startActivity(new Intent(this, ShowExchangeHistoryActivity.class));
        } else {

            // Any view other than the history button is an item row, whose Integer tag was set in
            // onBindViewHolder and indexes exchangeItems.
            final int pos = (Integer) v.getTag();
            final ThumbnailStrip item = (ThumbnailStrip) exchangeItems.get(pos);
            // This callback covers counts that are not cached yet. Every action first calls
            // refreshIfAlive, and only action 0 opens the dialog with the delivered array.
            final long[] crystals = KeyCache.getInstance().getKeys(this, new UpdateCallback() {
                @Override
                public void onUpdate(int action, Object object) {
                    ChatHelper.refreshIfAlive(ShowExchangeActivity.this);
                    if (action == 0) {
                        showRedeemDialog(ShowExchangeActivity.this, (long[]) object, item);
                    }
                }
            }
            );
            if (crystals != null) {
                showRedeemDialog(this, crystals, item);
            } else {
                // The wait dialog can be cancelled, but cancelling only calls refreshIfAlive, so
                // the callback above can still open the redeem dialog later.
                ChatHelper.showCancelableProgress(this, R.string.please_wait, new ProgressCancelListener());
            }

        }
    }

    /**
     * Holds the four looked-up views of one show_sub_exchange_item row so binding does not search
     * the layout again.
     */
    private static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        private ImageView iconView;

        private TextView crystalsText;

         private ViewGroup flagLayout;

        public ItemViewHolder(final View itemView) {
            super(itemView);


            titleText = itemView
                    .findViewById(R.id.tv_item);
            iconView = itemView.findViewById(R.id.iv);
            crystalsText = itemView.findViewById(R.id.tv_crystals);
            flagLayout = itemView.findViewById(R.id.layout_flag);
            ThemeHelper.tintView(itemView);
        }
    }

    /**
     * Adapter over the static exchangeItems list. Its constructor starts the fetch when the list
     * is empty, and each bound row hands updateListener to the image and thumbnail loaders.
     */
    private final class ExchangeAdapter extends RecyclerView.Adapter {

        private final Activity activity;

        private final LayoutInflater inflater;

        public ExchangeAdapter(final Activity activity){
            super();
            this.activity = activity;
            inflater = activity.getLayoutInflater();
            // An earlier instance already filled the list. If the network or login checks below
            // fail, the code only shows a toast and leaves the list empty, and the next adapter
            // created tries again.
            if (exchangeItems.size() > 0) {
                return;
            }
            if (!AppUtils.isNetworkConnected(activity)) {
                AppUtils.showShortToast(R.string.error_network_not_available, activity);
                return;
            }
            if (!AccountSession.isLoggedIn()) {
                AppUtils.showShortToast(R.string.error_not_connected, activity);
                return;
            }

            AccountSession.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        final GetCallInfoRequest request = new GetCallInfoRequest(activity);
                        final int r = request.getJSONResult();
                        // A failed result leaves the list empty with no message.
                        if (r != RESULT_OK) {
                            return;
                        }

                        // Items are added on the worker thread, then notifyDataSetChanged runs on
                        // the UI thread so getItemCount and binding see the new size.
                        exchangeItems.addAll(request.getItems());

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try{

                                    notifyDataSetChanged();
                                }catch(Exception e){

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Action 0 from any loader redraws every row, because the callback is not told which row
         * finished.
         */
        private UpdateCallback updateListener = new UpdateCallback() {
            @Override
            public void onUpdate(int action, Object object) {
                if (action == 0) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                notifyDataSetChanged();
                            } catch (final Exception ignored) {
                                ignored.fillInStackTrace();
                            }

                        }
                    });
                }
            }
        };

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                              int viewType) {
            final View view = inflater.inflate(R.layout.show_sub_exchange_item, parent, false);
            view.setOnClickListener(ShowExchangeActivity.this);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // onClick reads this tag to find the tapped item.
            holder.itemView.setTag(position);

            ItemViewHolder ivh = (ItemViewHolder) holder;

            final ThumbnailStrip item = (ThumbnailStrip) exchangeItems.get(position);
            ivh.titleText.setText(item.getLabel());

                // Either loader may report back through updateListener, which triggers a full
                // rebind.
                ThumbnailStrip.loadImage(activity, item.key, ivh.iconView, updateListener);
                ivh.crystalsText.setText(String.valueOf(item.getCount()));
            item.showThumbnails(getActivity(), ivh.flagLayout, updateListener);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every position. The adapter does not call setHasStableIds, so this id
            // is not used to match rows.
            return 0;
        }

        @Override
        public int getItemCount() {
            return exchangeItems.size();
        }

        public Activity getActivity() {
            return activity;
        }
    };







    private final class ProgressCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the wait only refreshes the screen, and the getKeys callback registered
            // in onClick is left in place.
            ChatHelper.refreshIfAlive(ShowExchangeActivity.this);
        }

    }
}
