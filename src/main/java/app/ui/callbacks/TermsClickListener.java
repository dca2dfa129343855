/*
 * Click handler whose action depends on type. Type 0 opens a SafetyTipsActivity from a
 * FirstTimeLoginActivity; any other type hangs up a SoloCallingActivity.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.profile.SafetyTipsActivity;

import app.billing.ActivityNavigator;

import live.alohanow.FirstTimeLoginActivity;
import live.alohanow.R;
import live.alohanow.SoloCallingActivity;

public final class TermsClickListener implements View.OnClickListener {
	private final int type;//0-FirstTimeLoginActivity 
	private final AppCompatActivity activity;
	public TermsClickListener(AppCompatActivity activity, int type) {
		this.type = type;
		this.activity=activity;
	}

	@Override
	public void onClick(View view) {
		switch(this.type) {
		case 0:
		{
			FirstTimeLoginActivity firstTimeLoginActivity = (FirstTimeLoginActivity) this.activity;
			// The intent carries a fixed policy page URL and the sign-up term button label as
			// extras. applyBackTransition runs after startActivity.
			final Intent intent = new Intent(firstTimeLoginActivity, SafetyTipsActivity.class);
			intent.putExtra("live.aha.dt", "https://docs.example/privacy_policy.html");
			intent.putExtra("live.aha.dt2", firstTimeLoginActivity.getString(R.string.sign_up_term_button));
			firstTimeLoginActivity.startActivity(intent);
			ActivityNavigator.applyBackTransition(firstTimeLoginActivity);
		}
		break;
		default:
		{
			SoloCallingActivity soloCallingActivity = (SoloCallingActivity) this.activity;
			// Any type other than 0 requires a SoloCallingActivity, or the cast throws.
			SoloCallingActivity.hangUpAndStop(soloCallingActivity);
		}
		break;
		}
	}

}
