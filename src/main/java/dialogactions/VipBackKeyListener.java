/*
 * Back-key handler for a VipDialog's two panels. On a back press it first brings back the
 * vip_simplify panel, hides vip_detail and consumes the key. Only when vip_simplify is already
 * showing does it let the back press pass on to the dialog.
 */
package dialogactions;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.velbetro.sayhi.points.VipDialog;

import live.alohanow.R;

public final class VipBackKeyListener implements DialogInterface.OnKeyListener {
    public final VipDialog fragment;
    public VipBackKeyListener(VipDialog fragment) {
        this.fragment = fragment;
    }
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int source = keyCode;
        VipDialog dialog2 = fragment;
        // Only the key-down half of a back press acts, so one press switches panels once; key-up
        // events and other keys return false.
        if(source == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handled = false;
            final View rootView = dialog2.getView();

            final View vipDetail = rootView.findViewById(R.id.vip_simplify);
            final View replaceView = rootView.findViewById(R.id.vip_detail);

            if (vipDetail.getVisibility() != View.VISIBLE) {
                vipDetail.setVisibility(View.VISIBLE);
                replaceView.setVisibility(View.GONE);
                handled = true;
            }
            return handled;
        }
        return false;
    }
}
