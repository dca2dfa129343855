/*
 * Reveals the input field in CustomAlertBuilderNew's shared layout (mTotalView) and sends
 * setMessage text into that field instead of a message line. The setTopIcon and setBanner
 * overrides only narrow the return type, so chained calls can still reach setHint and
 * setInputType.
 */
package common.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.R;

/**
 * CustomAlertBuilderNew with a visible input field (R.id.et). setMessage pre-fills the field;
 * callers read it and wire R.id.bt_action themselves after show().
 */
public class CustomAlertBuilderEtNew extends CustomAlertBuilderNew {
    private final EditText mEdit;

    public CustomAlertBuilderEtNew(Context context, int inputType) {
        super(context, 1);
        mEdit = mTotalView.findViewById(R.id.et);
        mEdit.setVisibility(View.VISIBLE);
        mEdit.setInputType(inputType);
    }

    public CustomAlertBuilderEtNew setInputType(int inputType) {
        mEdit.setInputType(inputType);
        return this;
    }

    public CustomAlertBuilderEtNew setHint(int hintId) {
        mEdit.setHint(hintId);
        return this;
    }

    @Override
    public CustomAlertBuilderEtNew setTopIcon(int topIcon) {
        super.setTopIcon(topIcon);
        return this;
    }

    @Override
    public CustomAlertBuilderEtNew setTopIcon(Drawable topIcon) {
        super.setTopIcon(topIcon);
        return this;
    }

    @Override
    public CustomAlertBuilderEtNew setBanner(int bgRes, int imgRes) {
        super.setBanner(bgRes, imgRes);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // mEdit is still null if setMessage runs during the superclass constructor, before this
        // field is assigned; in that case the stock message handling is used.
        if (mEdit == null) return super.setMessage(message);
        mEdit.setText(message);
        // Puts the cursor after the last character so typing appends to the pre-filled text. For
        // "abc" the selection is 3.
        mEdit.setSelection(mEdit.getText().length());
        return this;
    }
}
