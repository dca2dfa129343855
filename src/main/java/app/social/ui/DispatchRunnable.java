/*
 * Runs one of six jobs chosen by taskType, holding up to three untyped arguments that run() casts
 * back to the types its case expects. Each case forwards to a static helper elsewhere. What the
 * caller stores in first, second and third must match the case's casts, or run() throws
 * ClassCastException, which only case 4 catches.
 */
package app.social.ui;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import callback.UpdateCallback;
import app.ui.callbacks.AvatarLoader;

import java.util.HashMap;

import live.alohanow.MainPageController;

// 根据 taskType 执行不同逻辑，最多持有三个参数
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int taskType;

    /**
     * Fixes taskType 3 for GIF loading; the parameter order (view model, application, string)
     * differs from the order of the fields it fills.
     */
    public DispatchRunnable(TenorGifHelper.TenorGifViewModel first, Application third, String second) {
        this.taskType = 3;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /**
     * Arguments arrive as second, first, third: FlagLanguageAdapter passes (language, names map,
     * callback, 0), which lands as second=language, first=map, third=callback, matching the case 0
     * casts.
     */
    public DispatchRunnable(Object second, Object first, Object third, int taskType) {
        this.taskType = taskType;
        this.second = second;
        this.first = first;
        this.third = third;
    }

    /**
     * Takes arguments in field order; Java picks this overload over the one above only when the
     * second argument is statically a String.
     */
    public DispatchRunnable(Object first, String second, Object third, int taskType) {
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                // 下载语言文件任务
                FlagLanguageAdapter.downloadLanguageFile((String) this.second, (HashMap) this.first,
                        (UpdateCallback) this.third);
                return;
            case 1:
                // 从用户ID绑定资料
                ProfileOthersNewActivity.handlePendingProfileResult((ProfileOthersNewActivity) this.first,
                        (String) this.second, this.third);
                return;
            case 2:
                SmileyPanel.SmileyViewModel.loadPluginItems((SmileyPanel.SmileyViewModel) this.first, (String) this.second,
                        (MutableLiveData) this.third);
                return;
            case 3:
                // 开始加载GIF
                TenorGifHelper.TenorGifViewModel.startLoad((TenorGifHelper.TenorGifViewModel) this.first, (Application) this.third,
                        (String) this.second);
                return;
            case 4:
                // 加载头像
                AvatarLoader loader = (AvatarLoader) this.second;
                Activity act = (Activity) this.first;
                ImageView view = (ImageView) this.third;
                // Only this case catches exceptions, so a failed avatar load is printed instead of
                // thrown out of run().
                try {
                    loader.loadAvatar(act, view, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Any taskType other than 0 to 4 lands here and expects the controller in second and
            // the two ad objects in first and third.
            default:
                // 展示奖励广告，处理广告对象
                MainPageController controller = (MainPageController) this.second;
                PAGRewardedAd pagAd = (PAGRewardedAd) this.first;
                RewardedInterstitialAd interstitialAd = (RewardedInterstitialAd) this.third;
                MainPageController.showRewardAd(controller, pagAd, interstitialAd);
        }
    }
}
