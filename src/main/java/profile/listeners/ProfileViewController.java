/*
 * Drives the own-profile screen. The constructor reads AccountSession state into the text fields,
 * counters, avatar and hobby tags, and registers this object as the click handler. onClick opens
 * pickers, other screens or a name dialog. A name change runs from submitName through
 * UpdateProfileRequest and FieldUpdateListener to updateNameResult, which updates the view and the
 * session on the UI thread.
 */
package profile.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.PermissionManager;
import app.callbacks2.ChatRowBinder;
import app.chat.request.UpdateProfileRequest;
import app.chatutil.ConfirmDialogListener;
import app.chatutil.SessionPrefs;
import app.effect.ProfileInfo;
import app.theme.ThemeHelper;
import app.ui.callbacks.AvatarLoader;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilderEtNew;

import java.util.ArrayList;

import live.alohanow.LikesActivity;
import live.alohanow.R;
import live.alohanow.SetHobbiesActivity;
import live.alohanow.SetMyUsernameActivity;

/**
 * Runs the own-profile screen. It fills fields from AccountSession state and routes clicks on the
 * avatar, counters, name, status message and hobbies.
 */
public final class ProfileViewController implements View.OnClickListener {

    /**
     * Used as the Context for every dialog, toast, intent and runOnUiThread call, including the
     * static helpers that reach it through owner.
     */
    private AppCompatActivity activity;

    private ImageView avatarView;

    /**
     * Not used directly. It is passed to ConfirmDialogListener when the avatar source picker
     * opens.
     */
    private final PermissionManager profile;

    /**
     * The activity must have a support action bar, because ab is used without a null check.
     */
    public ProfileViewController(AppCompatActivity activity, View view, PermissionManager profile) {


        this.activity = activity;
        this.profile = profile;

        ActionBar ab = activity.getSupportActionBar();
        ab.setTitle(R.string.tab_profile);

        final ViewGroup contentView = (ViewGroup) view;
        TextView tv = view.findViewById(R.id.tv_my_username);
        // A null or empty status message shows the blank-field hint instead of an empty label.
        if ((AccountSession.statusMessage != null) && (AccountSession.statusMessage.length() > 0)) {
            tv.setText(AccountSession.statusMessage);
        } else {
            tv.setText(R.string.profile_blank_field_hint);
        }
        tv.setOnClickListener(this);

        tv = view.findViewById(R.id.tv_name);
        if ((AccountSession.nickname != null) && (AccountSession.nickname.length() > 0)) {
            tv.setText(AccountSession.nickname);
        } else {
            tv.setText(R.string.profile_blank_field_hint);
        }
        tv.setOnClickListener(this);

        tv = view.findViewById(R.id.tv_hobby);
        // Hobbies are read without a null check. The label changes to "change" only when some are
        // set; otherwise it keeps its layout text.
        if (AccountSession.hobbies.length() > 0) {
            tv.setText(R.string.change);
        }
        tv.setOnClickListener(this);

        avatarView = view.findViewById(R.id.iv_avatar);
        // The avatar is made a square as wide as the shorter screen side, so a 1080x1920 screen
        // gives a 1080x1080 image.
        int[] sz = AppUtils.getScreenSize(activity);
        int fullWidth;
        fullWidth = Math.min(sz[0], sz[1]);
        final ViewGroup.LayoutParams lp = avatarView.getLayoutParams();

        lp.width = fullWidth;
        lp.height = fullWidth;
        avatarView.setLayoutParams(lp);
        avatarView.setOnClickListener(this);

        // These buttons and the counter labels below are looked up on the activity, not on view,
        // so they must exist in the activity's layout.
        activity.findViewById(R.id.bt_points).setOnClickListener(this);
        activity.findViewById(R.id.bt_likes).setOnClickListener(this);
        activity.findViewById(R.id.bt_crystals).setOnClickListener(this);
        activity.findViewById(R.id.bt_gifts).setOnClickListener(this);


        // Counters are filled only for a logged-in session; otherwise they keep their layout
        // defaults.
        if (AccountSession.isLoggedIn()) {
            tv = activity.findViewById(R.id.tv_points);
            tv.setText(String.valueOf(AccountSession.getPoints()));
            tv = activity.findViewById(R.id.tv_crystals);
            tv.setText(String.valueOf(AccountSession.topCategory()));
            tv = activity.findViewById(R.id.tv_likes);
            tv.setText(String.valueOf(AccountSession.zoneCount));
            tv = activity.findViewById(R.id.tv_gifts);
            tv.setText(String.valueOf(AccountSession.nearGroupRank));
        }

        loadAvatar();


        ChatRowBinder.showHobbyTags(activity, ProfileInfo.parseHobbyNames(
                activity, AccountSession.hobbies));
    }

    /**
     * Posted to the UI thread because it is called from the update callback. Code 0 stores the new
     * name in the button, AccountSession and saved user info. Two known codes map to fixed toasts,
     * and anything else shows the raw code. Exceptions, such as v not being a Button, are only
     * logged.
     */
    public static void updateNameResult(final ProfileViewController owner, final View v,
                                        final String value, final int code) {
        owner.activity.runOnUiThread((Runnable) () -> {
            final AppCompatActivity act = owner.activity;
            try {
                if (code == 0) {
                    final Button button = (Button) v;
                    button.setText(value);
                    AccountSession.nickname = value;
                    SessionPrefs.saveUserInfo(-1L, act, value);
                } else if (code == 0x4B23) {
                    AppUtils.showShortToast(R.string.error_network_not_available, act);
                } else if (code == 0x67) {
                    AppUtils.showShortToast(R.string.error_not_connected, act);
                } else {
                    AppUtils.showShortToast(act, "ERROR:" + code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads the dialog's et field and trims it. Empty input only closes the dialog and sends
     * nothing. If the text contains a forbidden word, a warning appears and the name dialog stays
     * open, and the warning's OK button dismisses d. Otherwise the name is sent under key "n".
     */
    public static void submitName(final ProfileViewController owner, AlertDialog d, View view) {
		final EditText et = (EditText) d.findViewById(R.id.et);
		final String value = et.getText().toString().trim();
		if (value.length() > 0) {
			final AppCompatActivity act = owner.activity;

            if (AppUtils.containsForbiddenWord(act, value)) {
                (new CustomAlertBuilder(act, 1))
                        .setTitle(R.string.error_invalid)
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.toast_offsensive_words)
                        .setPositiveButton(R.string.ok, new DismissClickListener(d))
                        .show();
				return;
			}
			// params and values are parallel lists, so the key and its value must be added at the
			// same index.
			final ArrayList<String> params = new ArrayList<>();
			final ArrayList<String> values = new ArrayList<>();
			params.add("n");
			values.add(value);
			UpdateProfileRequest.updateAsync(act, params, values,
					new FieldUpdateListener(owner, view, value));
			// The dialog closes as soon as the request is queued. The outcome is shown later
			// through FieldUpdateListener and updateNameResult.
			try {
				d.dismiss();
			} catch (Exception ignore) {
			}
			return;
		}
		d.dismiss();
	}

	/**
	 * Delegates to AvatarLoader with the field sized in the constructor. The constructor calls
	 * this once, and it can be called again to refresh.
	 */
	public final void loadAvatar() {
		final ImageView iv = avatarView;
		new AvatarLoader().loadAvatar(activity, iv, true);
	}

	/**
	 * imageBytes must be non-null because its length is read. BitmapFactory returns null for bytes
	 * it cannot decode, and that case shows the default unknown avatar drawable instead.
	 */
	public final void setAvatarBitmap(Resources r, byte[] imageBytes) {
		final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
				imageBytes.length);
		final ImageView iv = avatarView;
		AppCompatActivity act = activity;
		if (bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(r, bitmap);
			SessionPrefs.getGender(act);
			iv.setImageDrawable(drawable);
		} else {
			SessionPrefs.getGender(act);
		   
		    Context context = iv.getContext();
            iv.getContext();
		    iv.setImageDrawable(ThemeHelper.getDrawableSafe(context, R.drawable.avatar_unknown_default ));
		}
	}

    /**
     * Routes by view id. The avatar opens a media-source list handled by ConfirmDialogListener.
     * Points and crystals use ChatHelper, and likes and gifts start their own activities with the
     * back transition.
     */
    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        final AppCompatActivity act = activity;
        if (id == R.id.iv_avatar) {
            ChatManager.getInstance();
            final String[] items = act.getResources().getStringArray(R.array.select_media);
            new CustomAlertBuilder(act, 0, true)
                    .setTitle(act.getString(R.string.upload_avatar))
                    .setItems(items, new ConfirmDialogListener(act, this.profile))
                    .show();
        } else if (id == R.id.bt_points) {
            ChatHelper.openBuyPoints(act);
        } else if (id == R.id.bt_likes) {
            act.startActivity(new Intent(act, LikesActivity.class));
            ActivityNavigator.applyBackTransition(act);
        } else if (id == R.id.bt_crystals) {
            ChatHelper.openCrystal(act);
        } else if (id == R.id.bt_gifts) {
            act.startActivity(new Intent(act, ReceivedGiftsActivity.class));
            ActivityNavigator.applyBackTransition(act);
        } else if (id == R.id.tv_my_username) {
            // The status message can be set only once. When one exists, a toast refuses instead of
            // opening the editor.
            if (AccountSession.statusMessage == null
                    || AccountSession.statusMessage.length() == 0) {
                // Request code 1242 comes back to the activity's onActivityResult, not to this
                // class.
                act.startActivityForResult(new Intent(act, SetMyUsernameActivity.class),
                        1242);
                ActivityNavigator.applyBackTransition(act);
            } else {
                AppUtils.showShortToast(R.string.error_username_already_set, act);
            }
        } else if (id == R.id.tv_name) {


			// The dialog is shown prefilled with the current nickname, or empty when null. Its
			// action button is then relabelled and rewired, so submitName handles OK.
			final AlertDialog d = new CustomAlertBuilderEtNew(act, 1)
					.setInputType(8193)
					.setTopIcon(R.drawable.img_points_big)
					.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
					.setTitle(R.string.name)
					.setMessage((AccountSession.nickname == null) ? "" : AccountSession.nickname)
					.show();
			final Button btn = d.findViewById(R.id.bt_action);
			btn.setText(R.string.ok);
			btn.setOnClickListener(new EditNameClickListener(this, d, v));
		} else if (id == R.id.tv_hobby) {
            // Request code 995 comes back to the activity's onActivityResult.
            act.startActivityForResult(new Intent(act, SetHobbiesActivity.class),
                    995);
            ActivityNavigator.applyBackTransition(act);
        }
    }
}
