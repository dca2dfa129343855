/*
 * Shows the type, sender and time of one message. The details live in static fields filled by
 * setDetails, so they must be set before show() and are shared by every instance. onCreate binds
 * the three text views, and onStart fills them on each start. If any lookup or formatting fails,
 * the dialog prints the error and dismisses itself.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import app.billing.AppUtils;
import app.chatutil.MessageTextUtils;
import app.effect.UserProfile;
import app.theme.ThemeHelper;

import java.util.HashMap;

import live.alohanow.R;

public final class MessageDetailsDialog extends Dialog {

	private static UserProfile buddy;
	private static String messageType;
	private static long time;
	private static boolean fromSelf;
	private final Activity activity;
	private TextView typeView;
	private TextView fromView;
	private TextView timeView;
	
	public MessageDetailsDialog(Activity activity) {
		super(activity, R.style.dialog);
		AppUtils.setDialogDim(this, 0.6f);
		this.activity = activity;
	}
	
	public static void setDetails(UserProfile buddy, String messageType, long time, boolean fromSelf) {
		MessageDetailsDialog.buddy = buddy;
		MessageDetailsDialog.messageType = messageType;
		MessageDetailsDialog.time = time;
		MessageDetailsDialog.fromSelf = fromSelf;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final HashMap<String, Drawable> drawables = ThemeHelper.drawableMap;
	
		setContentView(R.layout.dialog_message_details);

		final View v = findViewById(R.id.total);
		ThemeHelper.setViewBackground(v);

		typeView = findViewById(R.id.text1);
		fromView = findViewById(R.id.text2);
		timeView = findViewById(R.id.text3);
	}
	
	@Override
	protected final void onStart() {
		final Activity act = this.activity;
		super.onStart();
		try {
			typeView.setText(
				act.getString(R.string.msg_details_type, act.getString(MessageTextUtils.getTypeNameRes(messageType))));
			// buddy is read only when fromSelf is false, so a null buddy is tolerated for the
			// user's own messages.
			fromView.setText(act.getString(R.string.msg_details_from, fromSelf ? act.getString(R.string.msg_details_me) : buddy.getMaskedName()));
			// A negative time is used as its magnitude and written back to the static field, e.g.
			// -1700 becomes 1700 for this and later displays.
			if(time < 0) {
				time = -time;
			}
			timeView.setText(act.getString(R.string.msg_details_time, DateUtils.formatDateTime(act, time, 524309)));
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
            dismiss();
        }
	}
}
