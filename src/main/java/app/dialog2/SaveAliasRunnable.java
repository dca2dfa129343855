/*
 * Applies a finished save-alias request on the UI thread. A non-zero code shows a try-later toast
 * and keeps the dialog open for another attempt. Zero saves the trimmed alias locally, refreshes
 * the title when the activity is a profile screen, shows a success toast and dismisses.
 */
package app.dialog2;

import android.app.Activity;
import android.widget.TextView;

import app.billing.AppUtils;
import app.effect.UserProfile;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.alohanow.R;

final class SaveAliasRunnable implements Runnable{
	final SaveAliasCallback callback;
	final int code;
	SaveAliasRunnable(SaveAliasCallback callback, int code){
		this.callback = callback;
		this.code = code;
	}
	
	@Override
	public void run() {
		try{
			if(code != 0) {
				AppUtils.showShortToast(R.string.error_try_later, AliasDialog.getActivity(callback.dialog));
				return;
			}
			final AliasDialog dialog = callback.dialog;
			UserProfile buddy = AliasDialog.getBuddy(dialog);

			Activity act = AliasDialog.getActivity(dialog);
			String alias = callback.alias;
			UserProfile.saveLocalName(act, buddy.userId, alias);

			if(act instanceof ProfileOthersNewActivity) {
				((TextView)act.findViewById(R.id.tv_title)).setText(
					AppUtils.buildSpannable(act, buddy.getDisplayNameOrFallback(act)));
			}
			AppUtils.showShortToast(R.string.action_succeed, AliasDialog.getActivity(dialog));
			dialog.getClass();
			dialog.dismiss(); 
			
							
		} catch (Exception e) {
			// Any exception, such as a missing title view, is only printed, and the dialog is then
			// not dismissed.
			e.printStackTrace();
		}
	}
}
