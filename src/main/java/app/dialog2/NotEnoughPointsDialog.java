/*
 * Tells the user they lack points and offers to buy more. The constructor builds the layout and
 * wires both buttons to this dialog's onClick. onStart then rewrites the texts each time the
 * dialog is shown, so the labels set in the constructor are replaced by OK and Cancel before the
 * user sees them. Button1 opens the buy-points screen and then dismisses; button2 only dismisses.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.billing.AppUtils;
import app.theme.ThemeHelper;

import com.velbetro.sayhi.ChatHelper;

import java.util.HashMap;

import live.alohanow.R;

/**
 * Dialog for notice buy point.
 *
 */
public final class NotEnoughPointsDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;

    public NotEnoughPointsDialog(Activity c) {
        super(c, R.style.dialog);
        AppUtils.setDialogDim(this, 0.65f);
        activity = c;
        HashMap<String, Drawable> cache = ThemeHelper.drawableMap;
        setContentView(R.layout.dialog_not_enough_points);
        Button b = findViewById(android.R.id.button1);
        b.setText(activity.getString(R.string.user_points));
        b.setOnClickListener(this);
        b = findViewById(android.R.id.button2);
        b.setText(activity.getString(R.string.become_vip));
        b.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                ChatHelper.openBuyPoints(activity);
                // Any exception from dismiss is swallowed, so the click handler never throws even
                // if the dialog cannot be dismissed.
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
                break;
            case android.R.id.button2:
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
                break;
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();

        TextView tv = (findViewById(android.R.id.text1));
        TextView tv2 = (findViewById(android.R.id.text2));
        tv.setText(activity.getString(R.string.fever_ask_to_add_points));
        // The second text line is cleared, so only the ask-for-points message shows.
        tv2.setText("");
        Button b1 = findViewById(android.R.id.button1);
        b1.setText(getContext().getString(R.string.ok));
        Button b2 = findViewById(android.R.id.button2);
        b2.setText(getContext().getString(R.string.cancel));
    }
}
