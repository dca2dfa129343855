/*
 * A Runnable that does one of two jobs, chosen by kind, and casts its three untyped Object fields
 * to whatever that job needs. For kind 0, first, second and third must be an Activity, a URL
 * string and an UpdateCallback. The text from AnimationLoader is parsed and the list of animation
 * names goes to the callback with code 0. For any other kind, the fields are cast to a
 * MainPageController and two rewarded ad objects and passed on to
 * MainPageController.showAdDelayed.
 */
package app.effect;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import app.billing.AnimationLoader;

import callback.UpdateCallback;

import java.util.ArrayList;

import live.alohanow.MainPageController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * kind 0 loads the animation names; any other kind hands the ads to
 * {@link MainPageController}.
 */
public final class BackgroundTask implements Runnable {

    /**
     * Picks the job in run(): 0 loads names and every other value forwards ads. The fields are
     * untyped, so an argument of the wrong type only fails when its cast runs.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                MainPageController.showAdDelayed((MainPageController) first, (PAGRewardedAd) second, (RewardedInterstitialAd) third);
                break;
            case 0: {
                try {
                    Activity activity = (Activity) first;
                    String url = (String) second;
                    UpdateCallback uiUpdater = (UpdateCallback) third;
                    AnimationLoader animationLoader = new AnimationLoader(activity, url);
                    // If load() returns null, no callback fires. A parse failure is caught and
                    // logged before onUpdate, which skips the callback too. That covers a missing
                    // AnimationSets object, a missing Animation array, or an entry without name.
                    String animJson = animationLoader.load();
                    if (animJson != null) {
                        JSONObject root = new JSONObject(animJson).getJSONObject("AnimationSets");
                        JSONArray animArray = root.getJSONArray("Animation");
                        ArrayList<String> imageNames = new ArrayList<>();
                        int totalCount = animArray.length();

                        for (int i = 0; i < totalCount; i++) {
                            imageNames.add(animArray.getJSONObject(i).getString("name"));
                        }
                        uiUpdater.onUpdate(0, imageNames);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
