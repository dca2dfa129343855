/*
 * Runs one of two background jobs chosen by the mode passed at construction, reporting through the
 * shared UpdateCallback. Mode 0 fetches a captcha via CaptchaRequest. Any other mode posts a
 * DataRequest for the current user's bonus. It records the claim time in preferences and then
 * reports either a cooldown or the day count.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;
import android.content.SharedPreferences;

import app.chatutil.SessionPrefs;
import com.velbetro.sayhi.AccountSession;
import callback.UpdateCallback;
import live.alohanow.DailyBonusActivity;

import org.json.JSONObject;

public final class BonusTask implements Runnable {
	public final int mode;
	public final Context context;
	public final UpdateCallback callback;
	public BonusTask(int m, final Context c, UpdateCallback cb) {
		this.mode = m;
		this.context = c;
		this.callback = cb;
	}
	@Override
	public void run() {
		final int m = this.mode;
		final UpdateCallback cb = this.callback;
		final Context c = this.context;
		// Only mode 0 gets the captcha path; every other value, negative ones included, falls to
		// the bonus claim.
		switch (m) {
		case 0:
			CaptchaRequest.requestCaptcha(c, cb);
			break;
		default:
			final int i = DailyBonusActivity.DEFAULT_CODE;
			try {
				DataRequest r = new DataRequest(AccountSession.userId);
				int result = r.getJSONResult();
					JSONObject json = r.response;
					// A non-zero result calls back only when the response carries a positive "l"
					// value, and returns in every case; a missing "l" leaves 0 and nothing is
					// reported.
					if (result != 0) {
						long cooldown = 0;
						try {
							cooldown = json.getLong("l");
						} catch (Exception e) {
							
						}
						if (cooldown > 0) {
							long l = 0;
							try {
								l = json.getLong("l");
							} catch (Exception e) {
								
							}
							cb.onUpdate(result, l);
						}
						return;
					}
				
					// success
				final String[] languages = SessionPrefs.languages;
				int ads;
				long t;
				try {
					SharedPreferences.Editor e = c.getSharedPreferences("srxRmt", 0)
							.edit();
					// The claim time is stored in "srxRmt" only after a zero result; a preferences
					// failure is ignored so the callback can still run.
					e.putLong("corgdb", System.currentTimeMillis());
					e.apply();
				} catch (Exception e) {
			
				}
				
				try {
					ads = json.getInt("pts");
				} catch (Exception e) {
					
					ads = -1;
				}
				// A missing "ts" throws here and lands in the outer catch, so no callback is made.
				t = json.getLong("ts");
				// ads is -1 when "pts" is absent, and then the caller never hears of the success.
				if (ads > -1) {
					AccountSession.updateServerTimeIfNewer(ads, t);
				
					int days = 0;
					try {
						days = json.getInt("d");
					} catch (Exception e) {
				
					}
					cb.onUpdate(0, days);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
