/*
 * Static helpers for chat room UI: a ban handler with its dialog, a short-lived "user entered"
 * popup, a text input dialog, an anchored option menu and plain alert dialogs. The popup helpers
 * share one static slot, mCurrentPopupWindow, which holds the popup shown by notifyUserEnter.
 * Showing a new popup dismisses the old one, and dismissIfCurrent and clearPopupWindow close the
 * popup and empty the slot. The ban path leaves the room through ChatRoomController and shows
 * BanHintDialog, and each way of closing that dialog finishes the activity.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.billing.AppUtils;

import app.chatroom.RoomDataManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorraro.voice.ChatRoomController;

import model.UserInfo2;

import callback.UpdateCallback;

import java.util.ArrayList;

import live.alohanow.chatroom.R;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

public class AlertUtil {


    /**
     * The notifyUserEnter popup currently tracked, or null. It is static, so all callers share it,
     * and it keeps a reference to the popup until cleared.
     */
    private static PopupWindow mCurrentPopupWindow = null;


    /**
     * banTimestamp acts as a one-slot flag. Null or empty does nothing and 0 finishes the
     * activity. Any other value leaves the room, shows the ban dialog and resets the slot to 0, so
     * a second call with the same array finishes the activity.
     */
    public static void alertBanEvent(FragmentActivity context, final long[] banTimestamp) {
        if (banTimestamp == null || banTimestamp.length < 1) {
            return;
        }
        long banUserId = banTimestamp[0];
        if (banUserId == 0) {
            context.finish();
            return;
        }
        ChatRoomController.getInstance(context, false).leaveRoom();
        showBanHintDialog(context);
        banTimestamp[0] = 0;
    }


    /**
     * Closes popupWindow only if it is the tracked popup; any other window stays open.
     */
    public static void dismissPopup(PopupWindow popupWindow) {
        dismissIfCurrent(popupWindow);
    }

    /**
     * Dismisses whatever popup is tracked, logs and ignores any exception from dismiss, and
     * empties the slot either way.
     */
    public static void clearPopupWindow() {
        if (mCurrentPopupWindow != null) {
            try {
                mCurrentPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurrentPopupWindow = null;
        }
    }


    private static void dismissIfCurrent(PopupWindow popupWindow) {
        if (mCurrentPopupWindow == popupWindow) {
            // The slot is emptied before dismiss, so the popup's dismiss listener finds it no
            // longer current and leaves the slot alone.
            mCurrentPopupWindow = null;
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a popup under location with the user's circular avatar and an entry message, replacing
     * any tracked popup. The popup closes itself after 3 seconds unless it was dismissed earlier.
     */
    public static void notifyUserEnter(Activity context, View location, UserInfo2 user) {
        if (user == null) {
            return;
        }
        // Dismissing the old popup runs its listener, which cancels that popup's pending timeout.
        if (mCurrentPopupWindow != null) {
            mCurrentPopupWindow.dismiss();
            mCurrentPopupWindow = null;
        }
        PopupWindow popupWindow = new PopupWindow(context);
        // The entry animation is set only for left-to-right layouts; right-to-left layouts show
        // the popup without it.
        if (!AppUtils.isRtl(context)) {
            popupWindow.setAnimationStyle(R.style.PopupWindowUserEnterAnimation);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        View root;
        try {
            root = LayoutInflater.from(context).inflate(R.layout.layout_item_message_notif, null, false);
            popupWindow.setContentView(root);


            ImageView mIvAvatar = root.findViewById(R.id.iv_avatar);
            String url = RoomDataManager.getAvatarUrl(user);
            ((RequestBuilder) Glide.with(context).load(url).circleCrop()).into(mIvAvatar);

            TextView mTVMessage = root.findViewById(R.id.tv_message);
            mTVMessage.setText(context.getString(R.string.ch_new_user_enter_room, user.getName()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return;
        }

        popupWindow.showAsDropDown(location, 0, 0, Gravity.START);

        Handler dismissHandler = new Handler(Looper.getMainLooper());
        // After 3000 ms the popup is closed only if it is still the tracked one, so a newer popup
        // is left alone.
        dismissHandler.postDelayed(() -> dismissIfCurrent(popupWindow), 3000L);
        // Any dismissal, timed or not, cancels the pending timeout and empties the slot if this
        // popup still occupies it.
        popupWindow.setOnDismissListener(() -> {
            dismissHandler.removeCallbacksAndMessages(null);
            if (popupWindow == mCurrentPopupWindow) {
                mCurrentPopupWindow = null;
            }
        });
        // Tracked only after showAsDropDown has run.
        mCurrentPopupWindow = popupWindow;
    }


    /**
     * Shows a dialog with one EditText and reports through listener. OK sends 0 with the typed
     * text, and Cancel or cancelling the dialog sends -1 with null. The neutral button, added only
     * when neutralString is non-empty, sends -2 with an empty string.
     */
    public static void showInputDialog(final Activity context,
                                       final String title,
                                       final String placeHolderString,
                                       final boolean showInputPassword,
                                       final String neutralString,
                                       final UpdateCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        if (showInputPassword) {
            // Password mode masks the text and sets a password hint; placeHolderString becomes the
            // dialog message, not the hint.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setHint(R.string.ch_input_password);
        }
        // Tints the field's background white; this is skipped when the EditText has no background
        // drawable.
        if (input.getBackground() != null) {
            input.getBackground().setColorFilter(context.getResources().getColor(R.color.chatroom_white),
                    PorterDuff.Mode.SRC_ATOP);
        }
        builder.setTitle(title);
        builder.setPositiveButton(live.alohanow.R.string.ok, (dialog, which) -> {
            AppUtils.hideKeyboard(context, input);
            listener.onUpdate(0, input.getText().toString());
        });
        builder.setNegativeButton(live.alohanow.R.string.cancel, (dialog, which) -> {
            AppUtils.hideKeyboard(context, input);
            listener.onUpdate(-1, null);
        });
        builder.setOnCancelListener(dialog -> {
            AppUtils.hideKeyboard(context, input);
            listener.onUpdate(-1, null);
        });
        if (!TextUtils.isEmpty(placeHolderString)) {
            builder.setMessage(placeHolderString);
        }
        builder.setView(input);
        if (!TextUtils.isEmpty(neutralString)) {
            builder.setNeutralButton(neutralString, (dialog, which) -> listener.onUpdate(-2, ""));
        }
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
        dialog.show();
    }

    /**
     * Builds a popup menu with one entry per id in pRes, in the same order, and shows it at
     * pAnchor. Known ids get their matching string, and any other id gets text resource 0.
     */
    public static void showPop(Context pContext,
                               View pAnchor,
                               int[] pRes,
                               OptionMenuView.OnOptionMenuClickListener pOnMenuItemClickListener,
                               PopupWindow.OnDismissListener pOnDismissListener) {

        // The anonymous subclass forwards the three-argument showAsDropDown to the four-argument
        // one with Gravity.LEFT.
        me.kareluo.ui.PopupMenuView optionMenuView = new PopupMenuView(pContext) {
            @Override
            public void showAsDropDown(View anchor, int offsetX, int offsetY) {
                showAsDropDown(anchor, offsetX, offsetY, Gravity.LEFT);
            }
        };
        ArrayList<OptionMenu> menuItem = new ArrayList<>();
        int name;
        for (int re : pRes) {
            if (re == R.id.to_audience) {
                name = R.string.to_audience;
            } else if (re == R.id.to_broadcast) {
                name = R.string.to_broadcast;
            } else if (re == R.id.turn_off_mic) {
                name = R.string.turn_off_mic;
            } else if (re == R.id.turn_on_mic) {
                name = R.string.turn_on_mic;
            } else if (re == R.id.close_seat) {
                name = R.string.close_seat;
            } else if (re == R.id.open_seat) {
                name = R.string.open_seat;
            } else if (re == R.id.show_profile) {
                name = R.string.show_profile;
            } else {
                name = 0;
            }
            OptionMenu menuItem1 = new OptionMenu(re, name);
            menuItem.add(menuItem1);
        }
        optionMenuView.setMenuItems(menuItem);
        optionMenuView.setSites(2 | 1, 1, 0, 2);
        optionMenuView.setOnMenuClickListener(pOnMenuItemClickListener);
        optionMenuView.setOnDismissListener(pOnDismissListener);
        optionMenuView.show(pAnchor);
    }

    /**
     * Shows a dialog whose title, not message, is the message argument, with a single positive
     * button.
     */
    public static void showAlertDialog(Context context, String message, String positiveText,
                                       android.content.DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setPositiveButton(positiveText, positiveListener);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
        dialog.show();
    }

    /**
     * Same as the single-button form, plus a negative button.
     */
    public static void showAlertDialog(Context context, String message,
                                       String positiveText, String negativeText,
                                       android.content.DialogInterface.OnClickListener positiveListener,
                                       android.content.DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
        dialog.show();
    }

    /**
     * Looking up the "banDialog" tag stops a second call from stacking another ban dialog while
     * one is held by the fragment manager.
     */
    public static void showBanHintDialog(FragmentActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag("banDialog") != null) {
            return;
        }

        DialogFragment fragment = new BanHintDialog();
        fragment.show(fm, "banDialog");
    }

    /**
     * Ban notice whose OK button or cancellation finishes the hosting activity.
     */
    public static class BanHintDialog extends DialogFragment {

        /**
         * Cancelling, such as with a back press, also finishes the activity, so the user leaves
         * the screen.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(live.alohanow.R.string.notice);
            builder.setMessage(live.alohanow.R.string.account_banned);
            builder.setPositiveButton(live.alohanow.R.string.ok, (dialog, which) -> activity.finish());
            builder.setOnCancelListener(dialog -> activity.finish());
            return builder.create();
        }
    }
}
