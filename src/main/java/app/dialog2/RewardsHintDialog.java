/*
 * Shows a hint about rewards, with a gold gradient title and two buttons. Button1 opens the
 * crystal screen and cancels the dialog. Button2 stores rReward=1 in the "rxs" preferences and
 * dismisses. Back presses and outside touches are disabled, so these buttons are the only way to
 * close it.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.billing.AppUtils;
import app.chatutil.SessionPrefs;
import app.theme.ThemeHelper;

import com.velbetro.sayhi.ChatHelper;

import java.util.HashMap;

import live.alohanow.MainActivity;
import live.alohanow.R;

public final class RewardsHintDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;

    public RewardsHintDialog(MainActivity skd) {
        super(skd, R.style.Theme_AppCompat_Dialog);
        AppUtils.setDialogDim(this, 0.65f);
        activity = skd;
        HashMap<String, Drawable> cache = ThemeHelper.drawableMap;
        setContentView(R.layout.dialog_rewards_hint);
        TextView tv = findViewById(android.R.id.title);
        float density = skd.getResources().getDisplayMetrics().density;
        // The gradient height is 200 divided by the screen density, with 1 used when the density
        // is near zero; density 2.0 gives 100.
        int value = (int) (200 / (Math.abs(density) > 0.001f ? density : 1.0f));
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, value, 0xfffef125,
                0xffe7931c, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(linearGradient);
        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(android.R.id.button2).setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                ChatHelper.openCrystal(activity);
                cancel();
                break;
            case android.R.id.button2: {
                // Mode 0 is MODE_PRIVATE, and apply writes the flag asynchronously.
                final SharedPreferences sp = activity.getSharedPreferences("rxs", 0);
                sp.edit().putInt("rReward", 1).apply();
                dismiss();
                break;
            }
        }
    }
}
