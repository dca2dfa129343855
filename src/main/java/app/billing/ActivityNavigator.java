/*
 * Static helpers that start the profile and chat screens, play the logo and like animations, and
 * finish or go back with transitions. Each screen launch is followed by applyBackTransition, so
 * the slide pair is mirrored in right-to-left layouts. Opening a profile can be deferred: a cached
 * user opens at once, otherwise the lookup runs through ChatManager now or through ProfileOpenTask
 * once AccountSession runs it. The counters and the Random are static, so every caller advances
 * the same sequences.
 */
package app.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.dialog2.DialogDismissListener;
import app.effect.UserProfile;
import app.social.ui.ItemClickListener;
import app.social.ui.StaticDialogListener;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import common.customview.CustomAlertBuilderNew;
import common.customview.LikeAnimView;
import common.customview.RelaxAnimView;

import java.util.Random;

import live.alohanow.MatchFlipActivity;
import live.alohanow.R;
import live.alohanow.Tracking;

public class ActivityNavigator {
    private static int slideCounter; // rotates the animator used by setRandomAnimator
    /**
     * Shared by nextPalette, setupAnimView and any outside caller, so their draws come from one
     * sequence.
     */
    public static final Random random = new Random(SystemClock.uptimeMillis());
    /**
     * -1 means nothing picked yet; nextInt(3) never returns -1, so the first automatic pick is
     * never shifted. lastPalette below works the same way for nextPalette.
     */
    private static int lastLogoStyle = -1;
    private static int lastPalette = -1;

    /**
     * The counter is pre-incremented, so calls cycle Animator2, Animator3, Animator1: the first
     * call gives 1 % 3 = 1, the second 2, the third 0.
     */
    public static void setRandomAnimator(RelaxAnimView relaxAnimView, Activity activity) {
        int idx = ++slideCounter % 3;
        if (idx == 1) {
            relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator2(activity));
        } else if (idx == 2) {
            relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator3(activity));
        } else {
            relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator1(activity));
        }
    }

    /**
     * Sets the animation pair for the switch just started, so it must come right after the start
     * call. Right-to-left layouts get the slide_in_left pair, others the mirrored one.
     */
    public static void applyBackTransition(Activity activity) {
        if (AppUtils.isRtl(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * zoom picks the zoom animation, otherwise a slide mirrored for RTL. The override must follow
     * the finish call.
     */
    public static void finishWithTransition(Activity activity, boolean zoom) {
        activity.finishAfterTransition();
        if (zoom) {
            activity.overridePendingTransition(R.anim.avatar_zoom_enter, R.anim.avatar_zoom_exit);
        } else if (AppUtils.isRtl(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Returns one of three fixed four-int arrays, never the one returned by the previous call. A
     * repeated draw moves to the next index: last 2, draw 2 gives (2 + 1) % 3 = 0. A new array is
     * built on each call.
     */
    public static int[] nextPalette() {
        int last = lastPalette;
        int next = random.nextInt(3);
        if (next == last) {
            next = (next + 1) % 3;
        }
        lastPalette = next;
        switch (next) {
            case 0:
                return new int[]{-4330126, -6371744, -5318039, -10651850};
            case 1:
                return new int[]{-9245268, -10434927, -9839969, -13207724};
            default:
                return new int[]{-8726035, -10045754, -9385766, -12948361};
        }
    }

    /**
     * Passing the activity as lifecycle owner lets the dispatcher drop the callback when the
     * activity is destroyed.
     */
    public static void registerBackHandler(FragmentActivity activity) {
        TransitionBackCallback transitionBackCallback = new TransitionBackCallback(activity);
        activity.getOnBackPressedDispatcher().addCallback(activity, transitionBackCallback);
    }

    public static void showLikeAnim(Activity activity) {
        View likeLayout = activity.findViewById(R.id.like_anim_view);
        // With no like_anim_view found, stub_like is inflated; the result is cast to LikeAnimView,
        // so the stub's layout root must be one.
        if (likeLayout == null) {
            likeLayout = ((ViewStub) activity.findViewById(R.id.stub_like)).inflate();
        }
        // 0 is View.VISIBLE.
        likeLayout.setVisibility(0);
        ((LikeAnimView) likeLayout).startAnim();
    }

    /**
     * view may be the RelaxAnimView itself or a container holding logo_anim_view; null, or a
     * container without one, does nothing. Showing is refused while iv_big_icon is visible, and
     * the animation is cleared and hidden instead. Style 0 picks Animator1, 1 picks Animator2, any
     * larger value Animator3, and a negative value draws a style unlike the last automatic one.
     * Hiding uses INVISIBLE, so the view keeps its layout space.
     */
    private static void setupAnimView(final Activity activity, View view, boolean show, int style) {
        if (view == null) {
            return;
        }
        RelaxAnimView relaxAnimView;
        if (view instanceof RelaxAnimView) {
            relaxAnimView = (RelaxAnimView) view;
        } else {
            relaxAnimView = view.findViewById(R.id.logo_anim_view);
        }
        if (relaxAnimView == null) return;
        if (show) {
            View bigIcon = view.findViewById(R.id.iv_big_icon);
            if (bigIcon != null && bigIcon.getVisibility() == View.VISIBLE) {
                relaxAnimView.setAnimator(null);
                relaxAnimView.setVisibility(View.INVISIBLE);
                return;
            }
            if (style >= 0) {
                if (style == 0) {
                    relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator1(activity));
                } else if (style == 1) {
                    relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator2(activity));
                } else {
                    relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator3(activity));
                }
            } else {
                // auto rotate: pick different style than last
                int counter = lastLogoStyle;
                // Same no-repeat draw as nextPalette, with its own memory: last 0, draw 0 becomes
                // 1.
                int next = random.nextInt(3);
                if (next == counter) {
                    next = (next + 1) % 3;
                }
                lastLogoStyle = next;
                if (next == 0) {
                    relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator1(activity));
                } else if (next == 1) {
                    relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator2(activity));
                } else {
                    relaxAnimView.setAnimator(new RelaxAnimView.RelaxAnimator3(activity));
                }
            }
            relaxAnimView.setOnClickListener(new ItemClickListener(3, relaxAnimView, activity));
            relaxAnimView.setVisibility(View.VISIBLE);
        } else {
            relaxAnimView.setAnimator(null);
            relaxAnimView.setVisibility(View.INVISIBLE);
        }
    }

    public static void showLogoAnimStyled(AppCompatActivity activity, View view, int style, int param1, int param2) {
        setupAnimView(activity, view, true, style);
    }

    /**
     * Style -1 makes each call draw an animator different from the previous automatic pick.
     */
    public static void showMatchLogoAnim(MatchFlipActivity activity, ViewGroup view, int param1, int param2) {
        setupAnimView(activity, view, true, -1);
    }

    /**
     * Style 0 selects RelaxAnimator1 unless iv_big_icon is visible.
     */
    public static void showLogoAnimDefault(Activity activity, View view) {
        setupAnimView(activity, view, true, 0);
    }

    /**
     * A cached profile opens at once. Otherwise a logged-in session queues the lookup with
     * ChatManager, and with no session it waits on AccountSession.
     */
    public static void openUserProfile(Activity activity, int requestCode, String userId) {
        ChatManager.getInstance();
        final UserProfile cachedProfile = ChatManager.findUser(activity, userId);
        if (cachedProfile != null) {
            openProfileWithPosition(activity, cachedProfile, requestCode);
        } else if (AccountSession.isLoggedIn()) {
            ChatManager.getInstance().queueRequest(activity, new ProfileOpenCallback(activity, requestCode), userId);
        } else {
            // ProfileOpenTask makes the same queueRequest call from its onProgress, so the lookup
            // waits until AccountSession runs the task.
            AccountSession.enqueue(new ProfileOpenTask(activity, requestCode, userId));
        }
    }

    /**
     * Request code is fixed at 155 and the live.aha.dt8 extra at 0.
     */
    public static void openProfile(Activity activity, UserProfile userProfile) {
        Intent intent = new Intent(activity, ProfileOthersNewActivity.class);
        intent.putExtra("live.aha.dt", userProfile.userId);
        intent.putExtra("live.aha.dt8", 0);
        activity.startActivityForResult(intent, 155);
        applyBackTransition(activity);
    }

    /**
     * requestCode travels as the live.aha.dt8 extra; the result request code stays 155, as in
     * openProfile.
     */
    public static void openProfileWithPosition(Activity activity, UserProfile userProfile, int requestCode) {
        Intent intent = new Intent(activity, ProfileOthersNewActivity.class);
        intent.putExtra("live.aha.dt", userProfile.userId);
        intent.putExtra("live.aha.dt8", requestCode);
        activity.startActivityForResult(intent, 155);
        applyBackTransition(activity);
    }

    /**
     * A numeric id opens an in-app chat screen, and an id with the prefix checked below is sent as
     * a view intent on a custom-scheme URI. Any other id does nothing.
     */
    public static void openChat(Activity activity, UserProfile userProfile) {
        if (AppUtils.isNumeric(userProfile.userId)) {
            int trackingMode = Tracking.DEFAULT_MODE;
            Class<?> chatClass;
            // Reserved ids and message-center profiles get ChatOfficialActivity, every other
            // numeric id ChatActivity, both under request code 1520.
            if (AppUtils.isReservedId(userProfile.userId) || userProfile.isMessageCenter())
                chatClass = ChatOfficialActivity.class;
            else
                chatClass = ChatActivity.class;
            Intent intent = new Intent(activity, chatClass);
            intent.putExtra("live.aha.dt", userProfile.userId);
            // live.aha.dt7 is set only when the chat starts from the profile screen.
            if (activity instanceof ProfileOthersNewActivity) {
                intent.putExtra("live.aha.dt7", true);
            }
            activity.startActivityForResult(intent, 1520);
            applyBackTransition(activity);
        } else if (userProfile.userId.startsWith("sayhi_")) {
            try {
                Uri otherUri = Uri.parse("sayhi://chat/".concat(userProfile.userId));
                Intent intent = new Intent(Intent.ACTION_VIEW, otherUri);

                // An activity matches only if its filter lists every category added here, the
                // custom one included.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory("aloha");
                activity.startActivityForResult(intent, 756);

                applyBackTransition(activity);
            } catch (ActivityNotFoundException e2) {
                // When nothing resolves the URI, a dialog appears instead; OK goes to
                // StaticDialogListener and cancel dismisses it.
                final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 0).setTopIcon(R.drawable.img_add_request_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

                final AlertDialog alertDialog = builder.setTitle(R.string.title_select_action).setCancelable(true).setMessage(R.string.user_from_other_app_hint).show();
                builder.setOnActionListener(R.string.ok, new StaticDialogListener(2, activity, alertDialog));
                builder.setOnActionCancelListener(R.string.cancel, new DialogDismissListener(alertDialog, 0));
            } catch (Exception e) {
                // Other failures are only printed; the transition is skipped, because it sits
                // after the start call inside the try.
                e.printStackTrace();
            }

        }

    }

    public static void hideLogoAnim(Activity activity, View view) {
        setupAnimView(activity, view, false, -1);
    }
}
