package common.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.R;

/**
 * Stock AlertDialog builder (own title and positive/negative buttons) whose body is an input
 * field, mMessage, with an optional sub title above it.
 */
public class CustomAlertBuilderEt extends AlertDialog.Builder {
    public final EditText mMessage;
    private final TextView mSubTitle;

    public CustomAlertBuilderEt(Context context, int inputType, String hint) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_new, null, false);
        mSubTitle = v.findViewById(R.id.message);
        mMessage = v.findViewById(R.id.et);
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setInputType(inputType);
        mMessage.setHint(hint);
        setView(v);
    }

    public CustomAlertBuilderEt setSubTitle(String subTitle) {
        mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(subTitle);
        return this;
    }
}
