/*
 * A dialog builder that inflates a layout holding a RecyclerView and uses that layout as the
 * dialog's content, so callers pass an adapter instead of list items. The constructor's type
 * argument chooses between a four-column grid and a vertical list. The title, icon, banner and
 * top-icon setters write into views of that same layout, not into the standard dialog header.
 * show() builds and shows the dialog and clears its window background, and it reads the cancelable
 * flag once, so setCancelable must be called before show().
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeHelper;

import live.alohanow.R;

public class CustomAlertBuilderRecyclerView extends AlertDialog.Builder {
    /**
     * Layout type codes for the constructor; any value other than TYPE_GRID_VIEW gives the
     * vertical list.
     */
    public static final int TYPE_LIST_VIEW = 0;
    public static final int TYPE_GRID_VIEW = 1;
    /**
     * Root of the inflated layout. While it is null, the title and icon overrides fall back to the
     * standard dialog header.
     */
    protected View mTotalView;
    private RecyclerView mList;
    private final int mType;
    private Context mContext;
    /**
     * Copy of the last value given to setCancelable, default true, kept so show() can pick the
     * touch-outside and cancel-view behaviour.
     */
    private boolean mCancelable = true;

    public CustomAlertBuilderRecyclerView(Activity context, int type) {
        super(context);
        mType = type;
        this.mContext = context;
        LayoutInflater inflater = context.getLayoutInflater();
        View v = inflater.inflate(R.layout.custom_alert_dialog_recycler_view, null, false);
        mList = v.findViewById(R.id.list);
        if (mType == TYPE_GRID_VIEW) {
            // Four spans per row, and each item spans one, so the grid shows four items per row.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup
                    () {
                // 指定跨度比例为四分之一。
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            mList.setLayoutManager(mLayoutManager);
        } else {
            mList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
        // The inflated layout becomes the whole dialog content, which is why the later setters
        // edit its child views directly.
        setView(v);
        mTotalView = v;
    }

    /**
     * Has the click-listener shape, so show() can bind it to the cancel view; it cancels the
     * dialog, which runs any cancel listener.
     */
    public static void cancelDialog(AlertDialog dialog, View view) {
        dialog.cancel();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mList.setAdapter(adapter);
    }

    public CustomAlertBuilderRecyclerView setBanner(int bgRes, int imgRes) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(bgRes);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(imgRes);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        // The icon becomes the left compound drawable of the custom title text, drawn at its
        // intrinsic size.
        if (mTotalView != null) {
            TextView view = mTotalView.findViewById(R.id.title);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        } else {
            return super.setIcon(icon);
        }
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        // Resolves the drawable from the stored context and then takes the Drawable overload, so
        // both overloads follow the same custom-or-standard choice.
        return setIcon(mContext.getDrawable(iconId));
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView textView = mTotalView.findViewById(R.id.title);
            // Visibility is set on every call, so once a title is given it shows whatever the
            // layout's initial state.
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
            ThemeHelper.applyHighlightColors(textView);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    public CustomAlertBuilderRecyclerView setTopIcon(int topIcon) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(topIcon);
        return this;
    }

    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        // Stored before delegating so that show() can branch on it later.
        mCancelable = cancelable;
        return super.setCancelable(cancelable);
    }

    @Override
    public AlertDialog show() {
        try {
            // Built with create() rather than super.show() so that this method can set up the
            // window and listeners on the instance it returns.
            AlertDialog dialog = super.create();
            dialog.show();
            // The decor background is cleared after showing, so only the inflated layout's own
            // backgrounds are visible.
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
                // Only a cancelable dialog gets a click handler on the cancel view; otherwise that
                // view has no handler bound here.
                mTotalView.findViewById(R.id.cancel_view).setOnClickListener(v -> cancelDialog(dialog, v));
            } else {
                dialog.setCanceledOnTouchOutside(false);
            }
            return dialog;
        } catch (Exception e) {
            // Any exception during create or show is printed and null is returned, so callers must
            // handle a null dialog.
            e.printStackTrace();
            return null;
        }
    }
}
