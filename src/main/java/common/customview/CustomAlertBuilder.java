package common.customview;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Plain AlertDialog builder used for the app's notices, confirmations and item lists. The style
 * argument (0 or 1) and the list flag are kept for the callers; the dialog itself is the stock one.
 */
public class CustomAlertBuilder extends AlertDialog.Builder {
    protected final Context mContext;
    protected final int mStyle;
    protected final boolean mList;

    public CustomAlertBuilder(Context context, int style) {
        this(context, style, false);
    }

    public CustomAlertBuilder(Context context, int style, boolean list) {
        super(context);
        mContext = context;
        mStyle = style;
        mList = list;
    }
}
