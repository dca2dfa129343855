/*
 * Update callback whose behaviour is chosen by type. Type 0 expects a FirstTimeLoginActivity and
 * stores a referer; any other type expects a MainActivity and forwards the result.
 */
package app.ui.callbacks;

import androidx.appcompat.app.AppCompatActivity;

import live.alohanow.FirstTimeLoginActivity;
import live.alohanow.MainActivity;

import callback.UpdateCallback;

public final class LoginOrMainUpdateCallback implements UpdateCallback {
	private final int type;//0-FirstTimeLoginActivity 1-MainActivity 
	private final AppCompatActivity activity;
	public LoginOrMainUpdateCallback(AppCompatActivity activity, int type) {
		this.type = type;
		this.activity=activity;
	}
	@Override
	public void onUpdate(int value, Object data) {
		switch(this.type) {
		case 0:
		{
			// A mismatched activity for the type throws ClassCastException here.
			FirstTimeLoginActivity firstTimeLoginActivity = (FirstTimeLoginActivity) this.activity;
			if(value == 0) {
				String referer = (String) data;
				// On value 0, data must be a String. It is saved asynchronously under "referer" in
				// the private "rxs" preferences file; other values are ignored.
				firstTimeLoginActivity.getSharedPreferences("rxs", 0).edit().putString("referer", referer).apply();
			}
		}
		break;
		default: 
			// Every value, including failures, is passed unchanged to onRewardedAdLoaded.
			MainActivity mainActivity = (MainActivity) this.activity;
			MainActivity.onRewardedAdLoaded(mainActivity, value, data);
			break;
		}
	}

}
