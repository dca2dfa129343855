/*
 * A dimmed, dialog-like screen that asks for the daily bonus in the background when the device is
 * online and logged in. showBonusMessage, static and taking the activity, writes the outcome into
 * the title and animates in the OK button, which closes the screen.
 */
package live.alohanow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.melrabex.chatroulette.request.BonusTask;
import com.velbetro.sayhi.AccountSession;

import app.ui.callbacks.ShowUiUpdateCallback;
import app.billing.AppUtils;

public class DailyBonusActivity extends Activity implements View.OnClickListener {
	public static final int DEFAULT_CODE = 0;

	private Button okButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dims whatever lies behind the window to 0.65.
		AppUtils.setWindowDim(DailyBonusActivity.this, 0.65f);
		setContentView(R.layout.activity_daily_bonus);
		okButton = (Button) findViewById(R.id.bt_ok);
		okButton.setOnClickListener(this);
		final ShowUiUpdateCallback cb = new ShowUiUpdateCallback(DailyBonusActivity.this, DailyBonusActivity.DEFAULT_CODE);
		// Offline or logged out, no request is made and the layout's own title stays.
		if (AppUtils.isNetworkConnected(this) && AccountSession.isLoggedIn()) {
			AccountSession.executor.execute(new BonusTask(1, DailyBonusActivity.this, cb));
		}
	}

	public static void showBonusMessage(DailyBonusActivity activity, final int what, final Object object) {
		try {
			final TextView tv = (TextView) activity.findViewById(R.id.tv_title);
			// Code 0 inserts the value into the bonus message; code 195 expects a Long.
			if (what == 0) {
				tv.setText(activity.getString(R.string.bonus_message, String.valueOf(object)));
			} else if (what == 195) {
				// Integer division drops the remainder and 1 is added, so 125 gives 3 and 60 gives
				// 2, and any value under 60 shows 1.
				int minutes = (int) ((((Long) object) / 60) + 1);
				tv.setText(activity.getString(R.string.bonus_try_later_or_gamble, String.valueOf(minutes)));
			}

			// The OK button is revealed for any code, even one that leaves the title unchanged.
			activity.okButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
			activity.okButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.bt_ok) {
			finish();
		}
	}
}
