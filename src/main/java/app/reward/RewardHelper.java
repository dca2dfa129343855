/*
 * Loads and shows a rewarded ad for one activity. It uses PAG while the shared
 * RewardedAdLoader.usePagAds flag is set and falls back to RewardedAdLoader otherwise. Fallback
 * results return through a type-0 SwitchCallback to handleLoadResult.
 */
package app.reward;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import app.billing.AppUtils;

import live.alohanow.R;

import app.callbacks2.ActivityUpdateListener;
import app.callbacks2.RewardRequestTask;
import app.callbacks2.RewardedAdLoader;

public final class RewardHelper {

    private final Activity activity;

    public RewardHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Code 0 with a RewardedAd shows the ad on the helper's activity; code 0 with any other result
     * does nothing; a non-zero code shows error_video_not_available on fallbackActivity.
     */
    public static void handleLoadResult(RewardHelper rewardLoader, Activity fallbackActivity, int errorCode, Object result) {
        Activity activity = rewardLoader.activity;
        try {
            ChatHelper.refreshIfAlive(activity);
            if (errorCode == 0) {
                if (result != null && (result instanceof RewardedAd)) {
                    ((RewardedAd) result).show(activity, new RewardEarnedListener(rewardLoader));
                    return;
                }
                return;
            }
            AppUtils.showLongToast(R.string.error_video_not_available, fallbackActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the reward request on AccountSession.executor with the account's gender as the first
     * argument; ActivityUpdateListener receives the result.
     */
    public static void showRewardedAd(RewardHelper rewardLoader) {
        Activity activity = rewardLoader.activity;
        int i = AccountSession.gender;
        ActivityUpdateListener activityUpdateListener = new ActivityUpdateListener(activity);
        AccountSession.executor.execute(new RewardRequestTask(i, activity, activityUpdateListener));
    }

    static Activity getActivity(RewardHelper rewardHelper) {
        return rewardHelper.activity;
    }

    static boolean markShown(RewardHelper rewardHelper) {
        return true;
    }

    /**
     * adUnitId names the PAG slot, and adMessage goes to the fallback loader. If showProgress is
     * set, requestType is passed to ChatHelper.showCancelableProgress.
     */
    public final void loadAd(String adUnitId, boolean showProgress, int requestType, String adMessage) {
        DialogCancelListener cancelListener = new DialogCancelListener(this);
        Activity activity = this.activity;
        if (showProgress) {
            ChatHelper.showCancelableProgress(activity, requestType, cancelListener);
        }
        if (RewardedAdLoader.usePagAds) {
            try {
                PAGRewardedAd.loadAd(adUnitId, new PAGRewardedRequest(), new PagLoadListener(this, requestType, adUnitId, adMessage));
            } catch (Exception e) {
                e.printStackTrace();
                RewardedAdLoader.usePagAds = false;
                // After the flag is cleared, the repeated call takes a fallback branch, so the
                // recursion goes only one level deep.
                loadAd(adUnitId, showProgress, requestType, adMessage);
            }
        } else if (adMessage == null) {
            ChatHelper.refreshIfAlive(activity);
            AppUtils.showLongToast(R.string.error_try_later, activity);
        } else {
            new RewardedAdLoader(activity, 1, new SwitchCallback(0, this, activity)).loadInterstitialAd(adMessage);
        }
    }
}
