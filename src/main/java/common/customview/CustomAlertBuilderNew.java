package common.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.theme.ThemeHelper;

import live.alohanow.R;

/**
 * Builder whose dialog body is the custom layout with a banner, a top icon, title, message and
 * two own buttons (bt_action, bt_cancel). The buttons are wired with setOnActionListener and
 * setOnActionCancelListener, which callers usually call after show() so the listener can hold
 * the shown dialog.
 */
public class CustomAlertBuilderNew extends AlertDialog.Builder {
    protected final Context mContext;
    protected final View mTotalView;
    protected final int mStyle;

    public CustomAlertBuilderNew(Context context, int style) {
        super(context);
        mContext = context;
        mStyle = style;
        View v = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_new, null, false);
        setView(v);
        mTotalView = v;
    }

    public CustomAlertBuilderNew setTopIcon(int topIcon) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(topIcon);
        return this;
    }

    public CustomAlertBuilderNew setTopIcon(Drawable topIcon) {
        mTotalView.findViewById(R.id.iv_icon).setBackground(topIcon);
        return this;
    }

    public CustomAlertBuilderNew setBanner(int bgRes, int imgRes) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(bgRes);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(imgRes);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // mTotalView is only assigned at the end of the constructor; before that the stock title
        // is used.
        if (mTotalView == null) return super.setTitle(title);
        TextView textView = mTotalView.findViewById(R.id.title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        ThemeHelper.applyHighlightColors(textView);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessage(mContext.getString(messageId));
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        if (mTotalView == null) return super.setMessage(message);
        TextView textView = mTotalView.findViewById(R.id.message);
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
        return this;
    }

    public CustomAlertBuilderNew setOnActionListener(int resId, View.OnClickListener listener) {
        TextView view = mTotalView.findViewById(R.id.bt_action);
        view.setText(resId);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
        return this;
    }

    public CustomAlertBuilderNew setOnActionCancelListener(int resId, View.OnClickListener listener) {
        TextView view = mTotalView.findViewById(R.id.bt_cancel);
        view.setText(resId);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            // The decor view background is cleared after show() so only the layout's own
            // background is drawn. Any failure returns null.
            AlertDialog dialog = super.create();
            dialog.show();
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
