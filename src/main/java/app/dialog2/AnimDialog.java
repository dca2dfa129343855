package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.billing.AnimationHelper;
import app.billing.AppUtils;
import callback.UpdateCallback;

import com.velbetro.sayhi.AccountSession;

import live.alohanow.R;

/**
 * contains an image view for showing animation
 */
public final class AnimDialog extends Dialog{
    private final Activity activity;
    private AnimationHelper animLoader;
    private final String animName;

    /**
     * Fullscreen dialog with a light 0.25 dim that plays the named animation. A touch outside
     * cancels it.
     */
    public AnimDialog(Activity a, String anim) {
        super(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        AppUtils.setDialogDim(this, 0.25f);
        setCanceledOnTouchOutside(true);
        activity = a;
        animName = anim;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zlayout_anim_show);

        animLoader = new AnimationHelper(activity);

        try {
            String anim = animName;
            // Without an animation name there is nothing to show, so the dialog closes at once.
            if (anim == null || anim.length() <= 0) {
                dismiss();
                return;
            }
            // The text before the first underscore names the plugin package. For example, "abc_x"
            // loads from "com.renlevik.plugin.abc". With no underscore no animation starts, but the
            // dialog still opens and waits for a touch.
            int line = anim.indexOf('_');
            if (line > -1) {
                final String plugin = "com.renlevik.plugin." + anim.substring(0, line);
                final View imgView = findViewById(R.id.iv_anim_show);
                imgView.setVisibility(View.VISIBLE);

                final AnimationHelper loader = animLoader;
                final Dialog dlg = this;
                // Any nonzero result code from loading closes the dialog.
                final UpdateCallback callback = (i, o) -> {
                    if (i != 0) {
                        dismiss();
                    }
                };
                // Loading runs on the shared executor, off the UI thread.
                AccountSession.executor.execute(() -> AnimationHelper.showAnimationDialog(loader, plugin, animName,
                        callback, activity, imgView, dlg));
            }
            // touching anywhere dismisses the dialog
            findViewById(R.id.anim_total).setOnTouchListener(new DismissOnTouchListener(this));
        } catch (Exception e) {
            e.getMessage();

            e.printStackTrace();
        }
    }
}
