/*
 * Shows a dialog with a seven-day check-in grid where the user claims a daily EXP bonus and can
 * watch a reward ad for extra EXP. Progress comes from BonusRequest.claimBonus with code 0. It is
 * either fetched by registerDailyDialog before showing, so the dialog opens only when a claim is
 * available, or fetched in onCreate when no progress argument was passed. Server replies are
 * posted into LiveData fields, and observers bound to the view lifecycle in onViewCreated rebind
 * BonusAdapter and play a floating "+N" animation over the dialog root. A grid tap claims with
 * code 1, and the reward ad claims with code 3 from the worker pool.
 */
package common.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reward.RewardAdHelper;

import app.chatroom.RoomDataManager;

import app.billing.AppUtils;

import app.request.BonusRequest;
import app.request.RoomInfoRequest;

import live.alohanow.chatroom.R;

import org.json.JSONObject;

import app.chatutil.ServerUrls;

public class ChatRoomDailyDialog extends DialogFragment {
    /**
     * Bundle key under which registerDailyDialog passes the already fetched {days, can} array, so
     * onCreate skips a second query.
     */
    private static final String KEY_PROGRESS = "p";

    /**
     * Holds {"k", "can"} from the progress query; the adapter reads index 0 as claimed days and
     * index 1 equal to 1 as "today can still be claimed".
     */
    private final MutableLiveData<int[]> mDailyProgress = new MutableLiveData<>();
    /**
     * Holds {"ae", "k"} from a successful daily claim: index 0 is the EXP amount shown in the
     * animation and index 1 the new claimed-day count.
     */
    private final MutableLiveData<int[]> mDailyExp = new MutableLiveData<>();
    /**
     * Guards getDailyReward against overlapping claim requests; it is only touched from
     * getDailyReward and onRewardResponse.
     */
    private boolean isLoadingReward = false;

    /**
     * Queries progress first and shows the dialog only when the reply says a claim is possible.
     * The observer is tied to the activity lifecycle, so a reply after the activity is destroyed
     * shows nothing. A reply of {3, 0} opens nothing, while {3, 1} opens the dialog with day 4
     * active.
     */
    public static void registerDailyDialog(final FragmentActivity activity) {
        final MutableLiveData<int[]> liveData = new MutableLiveData<>();
        liveData.observe(activity, progress -> {
            if (progress != null && progress[1] == 1) {
                final ChatRoomDailyDialog fragment = new ChatRoomDailyDialog();
                final Bundle args = new Bundle();
                args.putIntArray(KEY_PROGRESS, progress);
                fragment.setArguments(args);
                fragment.show(activity.getSupportFragmentManager(), "ChatRoomDailyDialog");
            }
        });
        queryDailyProgress(activity, liveData);
    }

    /**
     * Shows the dialog without arguments, so it fetches progress itself in onCreate and opens even
     * when today's bonus is already claimed.
     */
    public static void showDialog(final FragmentActivity activity) {
        final ChatRoomDailyDialog fragment = new ChatRoomDailyDialog();
        fragment.show(activity.getSupportFragmentManager(), "ChatRoomDailyDialog");
    }

    /**
     * A non-zero status or a non-JSONObject body posts nothing, so the grid keeps its defaults or
     * the dialog never opens; missing "k" or "can" fields become 0 through optInt. postValue may
     * be called from any thread and delivers on the main thread.
     */
    private static void queryDailyProgress(final Context context, final MutableLiveData<int[]> progressData) {
        BonusRequest.claimBonus(0, context, (status, data) -> {
            if (status == 0 && data instanceof JSONObject) {
                final int[] result = new int[2];
                final JSONObject json = (JSONObject) data;
                result[0] = json.optInt("k");
                result[1] = json.optInt("can");
                progressData.postValue(result);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting before the view exists works because LiveData keeps the latest value and hands
        // it to the observer registered later in onViewCreated.
        if (getArguments() != null && getArguments().containsKey(KEY_PROGRESS)) {
            mDailyProgress.postValue(getArguments().getIntArray(KEY_PROGRESS));
        } else {
            queryDailyProgress(getContext(), mDailyProgress);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_daily_bonus, container, false);
    }

    @Override
    public void onStart() {
        // override default onStart
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                // The transparent window background lets the layout's own shape show. WRAP_CONTENT
                // sizes the window to the content, and this is done in onStart because the dialog
                // window exists by then.
                window.setBackgroundDrawableResource(android.R.color.transparent);

                final WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local LiveData carrying {exp, ae, ts} from the ad reward claim back to the main thread;
        // it lives only as long as this view.
        final MutableLiveData<long[]> rewardData = new MutableLiveData<>();
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        final TextView videoReward = view.findViewById(R.id.bt_video_rewards);
        videoReward.setText(R.string.ch_get_more_exp);
        videoReward.setOnClickListener(v -> onVideoRewardClicked(this, rewardData, v));

        // init adapter
        final RecyclerView recyclerView = view.findViewById(R.id.rcy_task);
        // Three columns, with position 6 spanning all three, give rows of days 1–3, days 4–6 and a
        // full-width day 7 cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (pos == 6) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        final int spacing = AppUtils.dpToPx(getActivity(), 5);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each cell gets 5 dp on the left, top and right and none at the bottom, so rows
                // are separated only by the top offset.
                outRect.set(spacing, spacing, spacing, 0);
            }
        });
        // Seven entries fix the item count at seven; the last is empty because the day-7 cell
        // binds no reward text.
        final String[] data = {"10 EXP", "10 EXP", "10 EXP", "10 EXP", "10 EXP", "10 EXP", ""};
        // Any tap that passes the adapter's checks triggers getDailyReward; the clicked view
        // itself is ignored.
        final BonusAdapter adapter = new BonusAdapter(getActivity(), data, v -> getDailyReward());
        recyclerView.setAdapter(adapter);
        // Observers use the view lifecycle owner, so they are dropped when the view is destroyed
        // while the LiveData fields stay on the fragment.
        mDailyProgress.observe(getViewLifecycleOwner(), progress -> refreshAdapter(adapter, progress));
        mDailyExp.observe(getViewLifecycleOwner(), progress -> refreshAdapterAndAnimate(this, adapter, progress));
        rewardData.observe(getViewLifecycleOwner(), params -> showRewardAnim(this, params));
    }

    static void refreshAdapter(BonusAdapter adapter, int[] progress) {
        adapter.refreshView(progress[0], progress[1] == 1);
    }

    /**
     * After a claim, today is no longer claimable, so can is forced to false and the grid shows
     * progress[1] days checked, then the gained EXP from progress[0] floats up. The dialog root
     * view must be a RelativeLayout for the cast to succeed.
     */
    static void refreshAdapterAndAnimate(final ChatRoomDailyDialog dialog, final BonusAdapter adapter, int[] progress) {
        adapter.refreshView(progress[1], false);
        showAnimGetRewards(dialog.getContext(), progress[0], (RelativeLayout) dialog.getView());
    }

    /**
     * Only index 1, the "ae" value of the ad reward reply, is shown; exp and ts are not used here.
     */
    static void showRewardAnim(final ChatRoomDailyDialog dialog, long[] rewardResult) {
        showAnimGetRewards(dialog.getContext(), (int) rewardResult[1], (RelativeLayout) dialog.getView());
    }

    /**
     * Builds a temporary horizontal row of a 270 by 270 pixel coin icon and a 60 sp "+N" label,
     * adds it to rlRoot and animates it for 1.5 seconds, removing it when the animation ends. Any
     * failure while building or starting is printed and the animation is skipped.
     */
    public static void showAnimGetRewards(final Context context, final int userAgeExp, final RelativeLayout rlRoot) {
        final LinearLayout rewardLayout;
        try {
            rewardLayout = new LinearLayout(context);
            rewardLayout.setOrientation(LinearLayout.HORIZONTAL);

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rewardLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rewardLayout.setLayoutParams(layoutParams);

            final ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.ch_bonus_item_gold_ic);
            icon.setLayoutParams(new LinearLayout.LayoutParams(270, 270));
            final TextView title = new TextView(context);
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60f);
            title.setTextColor(0xffffd87d);
            title.setText("+" + userAgeExp);
            rewardLayout.addView(icon);
            rewardLayout.addView(title);
            rlRoot.addView(rewardLayout);

            final AnimatorSet animatorSet = new AnimatorSet();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            // translationY runs from half the screen height to 0, so the row rises into place;
            // with heightPixels 2000 it starts 1000 pixels lower. Alpha runs 0, 1, 0 over the same
            // time, peaking at the midpoint, so the row is invisible again by the time it is
            // removed.
            final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(rewardLayout, "translationY", displayMetrics.heightPixels / 2, 0);
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rewardLayout, "alpha", 0f, 1f, 0f);

            animatorSet.setDuration(1500L);
            animatorSet.playTogether(translateAnimator, alphaAnimator);
            animatorSet.setTarget(rewardLayout);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    try {
                        // Removal keeps repeated claims from stacking leftover rows in the root
                        // layout.
                        rlRoot.removeView(rewardLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void getDailyReward() {
        // Blocks repeated taps from sending more claim requests. The flag is cleared in
        // onRewardResponse when any reply arrives.
        if (isLoadingReward) {
            return;
        }
        isLoadingReward = true;
        // Code 1 is this claim; code 0 is used for the progress query and code 3 after the reward
        // ad.
        BonusRequest.claimBonus(1, getContext(), (status, data) -> onRewardResponse(this, status, data));
    }

    static void onRewardResponse(final ChatRoomDailyDialog dialog, int statusCode, Object data) {
        // Cleared before checking the reply, so a failed claim can be retried with another tap.
        dialog.isLoadingReward = false;
        if (statusCode != 0 || !(data instanceof JSONObject)) {
            return;
        }
        // The order is {ae, k}, so k sits at index 1 here but at index 0 in the progress array;
        // refreshAdapterAndAnimate relies on this order.
        final int[] result = new int[2];
        final JSONObject jObj = (JSONObject) data;
        result[0] = jObj.optInt("ae");
        result[1] = jObj.optInt("k");
        dialog.mDailyExp.postValue(result);
        dialog.isLoadingReward = false;
        // Reached only after a successful claim reply.
        RoomInfoRequest.clearCache(null);
    }

    /**
     * A missing "exp" or "ts", a null body or a non-JSONObject body throws inside the try, so
     * nothing is posted and no animation plays; a missing "ae" becomes 0 and animates "+0".
     */
    static void parseExpResponse(MutableLiveData<long[]> rewardData, int statusCode, Object data) {
        try {
            JSONObject jsonObject = (JSONObject) data;
            long exp = jsonObject.getLong("exp");
            int aeNext = jsonObject.optInt("ae");
            long ts = jsonObject.getLong("ts");
            RoomInfoRequest.clearCache(null);
            long[] objArr = {exp, aeNext, ts};
            rewardData.postValue(objArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the ad result is handled on the worker pool
    static void executeRewardTask(final ChatRoomDailyDialog dialog, MutableLiveData<long[]> rewardData, int statusCode, Object data) {
        // Each ad callback, whatever its status, schedules one task; claimVideoReward then checks
        // the status.
        ServerUrls.workerPool.execute(() -> claimVideoReward(dialog, statusCode, rewardData));
    }

    /**
     * Does nothing for a non-zero ad status, shows a toast when not logged in and returns silently
     * when offline. Otherwise it sends claim code 3 and routes the reply through parseExpResponse
     * into liveData.
     */
    public static void claimVideoReward(final ChatRoomDailyDialog dialog, int statusCode, MutableLiveData<long[]> liveData) {
        if (statusCode != 0) {
            return;
        }
        try {
            if (!RoomDataManager.isLoggedIn()) {
                AppUtils.showShortToastQuiet(live.alohanow.R.string.error_not_connected, dialog.getActivity());
                return;
            }

            if (!AppUtils.isNetworkConnected(dialog.getActivity())) {
                return;
            }
            BonusRequest.claimBonus(3, dialog.getActivity(), (status, data) -> parseExpResponse(liveData, status, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the session provider to implement RewardAdHelper, or the cast throws. The ad load
     * result drives the claim through executeRewardTask.
     */
    static void onVideoRewardClicked(ChatRoomDailyDialog dialog, MutableLiveData<long[]> liveData, View v) {
        ((RewardAdHelper) RoomDataManager.getSessionProvider()).loadRewardAd(dialog.getActivity(), (status, data) -> executeRewardTask(dialog, liveData, status, data));
    }

    @SuppressLint("NotifyDataSetChanged")
    static class BonusAdapter extends RecyclerView.Adapter<ChatRoomDailyDialog.BonusVH> {

        private final Activity mActivity;
        private final LayoutInflater mInflater;
        /**
         * Dark translucent rounded overlay laid over every cell except today's claimable one.
         */
        private final Drawable mHintDrawable;

        private final String[] mRewards;
        private final View.OnClickListener mClickListener;

        /**
         * Number of days already claimed, which is also the index of today's cell; it stays 0 and
         * false until the first refreshView.
         */
        private int mDaysGot;
        private boolean mCanToday;

        public BonusAdapter(final Activity activity, final String[] rewards, final View.OnClickListener listener) {
            mActivity = activity;
            mInflater = LayoutInflater.from(activity);
            mRewards = rewards;
            mClickListener = listener;
            final GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(AppUtils.dpToPx(activity, 10));
            shape.setColor(0x4d000000);
            mHintDrawable = shape;
            // Ids equal positions, which holds because the item count never changes.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mRewards.length;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 marks the day-7 treasure cell so onCreateViewHolder styles it once;
            // other cells keep the default type.
            if (position == 6) {
                return 1;
            }
            return super.getItemViewType(position);
        }

        public void refreshView(int daysGot, boolean can) {
            this.mDaysGot = daysGot;
            this.mCanToday = can;
            // Full rebind, because a new claimed-day count moves both the active cell and the
            // check marks.
            notifyDataSetChanged();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(@NonNull ChatRoomDailyDialog.BonusVH vh, int position) {
            try {
                // Falls back to a plain "Day N" label if the string resource cannot be formatted.
                vh.mTitleView.setText(mActivity.getString(R.string.day_num, position + 1));
            } catch (Exception e) {
                vh.mTitleView.setText("Day " + (position + 1));
            }
            try {
                if (position == 6) {// 7day
                    // The treasure shows opened with a check only when six days are claimed and
                    // today's claim is done; in every other state it stays closed.
                    if (mDaysGot == 6) {// activated
                        if (mCanToday) {
                            vh.mTitleView.setTextColor(0xffdb8d1e);
                            vh.mCheckView.setVisibility(View.GONE);
                            vh.mCoinView.setImageResource(R.drawable.ch_bonus_treasure_normal);
                        } else {
                            vh.mTitleView.setTextColor(0xff71c0a9);
                            vh.mCheckView.setVisibility(View.VISIBLE);
                            vh.mCoinView.setImageResource(R.drawable.ch_bonus_treasure_open);
                        }
                    } else {
                        vh.mTitleView.setTextColor(0xffdb8d1e);
                        vh.mCheckView.setVisibility(View.GONE);
                        vh.mCoinView.setImageResource(R.drawable.ch_bonus_treasure_normal);
                    }

                    return;
                }

                vh.mTextView.setText(mRewards[position]);
                // With mDaysGot 2 and mCanToday true, positions 0 and 1 are dimmed with checks,
                // position 2 is highlighted without overlay, and positions 3 to 5 are dimmed
                // without checks. With mCanToday false, position 2 is dimmed and unchecked too.
                if (position == mDaysGot && mCanToday) {// activated day not gain
                    vh.itemView.setBackgroundResource(R.drawable.ch_bonus_item_active_bg);
                    vh.mView.setForeground(null);

                    vh.mTitleView.setTextColor(0xffdb8d1e);
                    vh.mCheckView.setVisibility(View.GONE);
                } else {
                    vh.itemView.setBackgroundResource(R.drawable.ch_bonus_item_normal_bg);
                    vh.mView.setForeground(mHintDrawable);
                    vh.mTitleView.setTextColor(0xff71c0a9);
                    vh.mCheckView.setVisibility(position >= mDaysGot ? View.GONE : View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public ChatRoomDailyDialog.BonusVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = mInflater.inflate(R.layout.item_ch_bonus, parent, false);
            final ChatRoomDailyDialog.BonusVH vh = new ChatRoomDailyDialog.BonusVH(view);
            // Treasure styling is set once at creation: no background, bottom strip hidden, closed
            // treasure image.
            if (viewType == 1) {
                vh.mView.setBackground(null);
                vh.mBottomView.setVisibility(View.GONE);
                vh.mCoinView.setImageResource(R.drawable.ch_bonus_treasure_normal);
            }
            view.setOnClickListener(v -> onItemClicked(vh, v));
            return vh;
        }

        void onItemClicked(ChatRoomDailyDialog.BonusVH vh, View v) {
            // Ignores taps on a holder that is no longer bound, whose position is negative.
            if (vh.getBindingAdapterPosition() < 0)
                return;
            // Whichever cell is tapped, the claim is sent when today is claimable; otherwise an
            // "already signed" toast appears, and a missing string resource skips the toast.
            if (mCanToday) {
                mClickListener.onClick(v);
            } else {
                try {
                    Toast.makeText(mActivity, R.string.ch_error_already_signed, Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException ignored) {
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    static class BonusVH extends RecyclerView.ViewHolder {

        private final FrameLayout mView;
        private final TextView mTitleView;
        private final TextView mTextView;
        private final ImageView mCheckView;
        private final ImageView mCoinView;
        private final View mBottomView;

        public BonusVH(@NonNull View itemView) {
            super(itemView);
            // The item layout root must be a FrameLayout, since the dim overlay is set as its
            // foreground.
            mView = (FrameLayout) itemView;
            // Child views are looked up by the framework ids title, text1, icon1 and icon, plus
            // the layout's own bottom id.
            mTitleView = itemView.findViewById(android.R.id.title);
            mTextView = itemView.findViewById(android.R.id.text1);
            mCheckView = itemView.findViewById(android.R.id.icon1);
            mCoinView = itemView.findViewById(android.R.id.icon);
            mBottomView = itemView.findViewById(R.id.bottom);
        }

    }

}
