/*
 * Loads one rewarded ad from either Pangle or AdMob and hands the loaded ad object to a callback.
 * The static usePagAds switch picks the network: it starts true except on API level 26, and a
 * Pangle error sets it false for every loader, so later loads go to AdMob. adType selects both the
 * placement or unit ID strings and which of the two callback fields is used. LoadListener and the
 * static accessors let helper classes reach the loader's private state.
 */
package app.callbacks2;

import callback.UpdateCallback;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public final class RewardedAdLoader {

    /**
     * Shared by all loaders, and the shown code never sets it back to true once a Pangle error
     * clears it.
     */
    public static boolean usePagAds = Build.VERSION.SDK_INT != 26;

    private final Activity activity;
    /**
     * 0 selects the first set of IDs and the callback field, and any other value selects the
     * second IDs and fallbackCallback.
     */
    private int adType;
    /**
     * Only the AdMob path checks and sets this guard against overlapping requests; loadPagAd does
     * not set it.
     */
    private boolean loading;

    public PAGRewardedAd pagRewardedAd;
    public RewardedInterstitialAd rewardedInterstitialAd;

    private UpdateCallback callback;
    private UpdateCallback fallbackCallback;

    /**
     * Only one of callback and fallbackCallback is set, matching adType, and the other stays null.
     */
    public RewardedAdLoader(Activity activity, int adType, UpdateCallback callback) {
        this.activity = activity;
        this.adType = adType;
        if(adType == 0) {
            this.callback = callback;
        } else {
            this.fallbackCallback = callback;
        }
        // Load the ad immediately when the class is created
        loadAd();
    }

    private void loadPagAd() {
        try {
            PAGRewardedRequest request = new PAGRewardedRequest();
            PAGRewardedAd.loadAd(
                    adType == 0 ? "PANGLE_PLACEMENT_ID_0": "PANGLE_PLACEMENT_ID_1", request, new LoadListener(this));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pangle load listener of one loader; the interaction listener and the retry task reach the
     * loader through owner.
     */
    public static final class LoadListener implements PAGRewardedAdLoadListener {
        public final RewardedAdLoader owner;

        LoadListener(RewardedAdLoader owner) {
            this.owner = owner;
        }

        @Override
        public void onAdLoaded(@NonNull PAGRewardedAd ad) {
            owner.pagRewardedAd = ad;
            owner.pagRewardedAd.setAdInteractionListener(
                    new RewardedAdInteractionListener(this));
            try {
                owner.loading = false;
                if (owner.adType == 0) {
                    owner.callback.onUpdate(0, owner.pagRewardedAd);
                } else {
                    owner.fallbackCallback.onUpdate(0, owner.pagRewardedAd);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int code, String message) {
            // Clearing the static switch before the RoomConnection runnable is posted makes later
            // loadAd calls use AdMob. The error code and message are not passed on.
            usePagAds = false;
            owner.activity.runOnUiThread(new RoomConnection(this));
        }
    }

    public static int getAdType(RewardedAdLoader loader) {
        return loader.adType;
    }

    public static UpdateCallback getSuccessCallback(RewardedAdLoader loader) {
        return loader.callback;
    }

    public static UpdateCallback getFallbackCallback(RewardedAdLoader loader) {
        return loader.fallbackCallback;
    }

    public static Activity getActivity(RewardedAdLoader loader) {
        return loader.activity;
    }

    /**
     * Drops the closed Pangle ad and loads the next one.
     */
    public static void resetAd(RewardedAdLoader loader) {
        loader.pagRewardedAd = null;
        loader.loadAd();
    }

    /**
     * Loads again after a Pangle error; usePagAds is false by then, so AdMob is used.
     */
    public static void reloadAd(RewardedAdLoader loader) {
        loader.loadAd();
    }

    /**
     * Returns at once while an earlier AdMob load is still pending, and loading is cleared on
     * either outcome.
     */
    public void loadInterstitialAd(String url) {
        if (this.loading) {
            return;
        }
        this.loading = true;
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedInterstitialAdLoadCallback adLoadCallback =
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        try {
                            loading = false;
                            rewardedInterstitialAd = ad;
                            if (adType == 0) {
                                callback.onUpdate(0, rewardedInterstitialAd);
                            } else {
                                fallbackCallback.onUpdate(0, rewardedInterstitialAd);
                            }
                        } catch (Exception e) {
                            // noinspection CallToPrintStackTrace
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loading = false;
                        if (adType == 0) {
                            // Failure goes to the same callback with code 195 and a fixed text in
                            // place of an ad object.
                            callback.onUpdate(195, "onRewardedVideoAdFailedToLoad");
                        }
                        else {
                            fallbackCallback.onUpdate(195, "onRewardedVideoAdFailedToLoad");
                        }
                    }
                };
        RewardedInterstitialAd.load(this.activity, url, adRequest, adLoadCallback);
    }

    /**
     * Reads usePagAds on each call, so loads made after a Pangle error go to AdMob.
     */
    public void loadAd() {
        if (usePagAds) loadPagAd();
        else {
            loadInterstitialAd(adType == 0 ? "ADMOB_AD_UNIT_ID_0"
                    :"ADMOB_AD_UNIT_ID_1");
        }
    }

}
