/*
 * Runs one of three background jobs chosen by mode, reading its inputs from four Object fields
 * whose meaning changes with the mode. Mode 2 saves an image through ChatManager.saveImageToFile.
 * Mode 3 adds a contact and stores the returned user. Any other mode, including the 4 set by the
 * VoiceShowActivity constructor, downloads a file and posts an ActionTask to the activity's UI
 * thread. Each constructor must put values where run casts them, or run throws ClassCastException.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import java.io.File;

import app.api.ActionTask;
import callback.UpdateCallback;
import app.chatutil.MessageTextUtils;
import app.chatutil.SessionPrefs;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import contact.AddContactRequest;
import live.alohanow.ResultCallback;
import live.alohanow.VoiceShowActivity;
import app.effect.UserProfile;

public final class TaskRunnable implements Runnable {
	public final Object first;
	public final Object second;
	public final Object third;
	public final Object fourth;
	public final int mode;
	public TaskRunnable(final Object first, final Object second, final Object third, final Object fourth, int mode){
		this.mode = mode;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	/**
	 * Arguments arrive as third, first, fourth, second. Mode 3 expects a Context, the profile id,
	 * a friend id String in fourth, and an optional callback.
	 */
	public TaskRunnable(Object third, String first, Object fourth, UpdateCallback second, int mode){
		this.mode = mode;
		this.third = third;
		this.first = first;
		this.fourth = fourth;
		this.second = second;
	}

	public TaskRunnable(VoiceShowActivity third, File fourth, String first, ResultCallback second){
		this.mode = 4;
		this.third = third;
		this.fourth = fourth;
		this.first = first;
		this.second = second;
	}
	
	@Override
	public void run() {
		switch(mode){
		case 2:{
			final ChatManager manager = (ChatManager) third; 
			ChatManager.saveImageToFile(manager, (String) first, (File) fourth, (UpdateCallback) second);
			break;
		}	
		case 3:{
			final Context context = (Context) third;
			final String profileId = (String) first;
			final String friendId = (String) fourth;
			final UpdateCallback runnable = (UpdateCallback) second;
			final ChatManager manager = ChatManager.instance;
			try {
				final ApiRequest request = new AddContactRequest(context, profileId, friendId);
				final int errorCode = request.getJSONResult();
				if( errorCode == 0 ){
					// If parsing fails, user stays null and is still passed to saveUser.
					UserProfile user = null;
					try{
						user = UserProfile.fromJson(request.response);
					}catch(Exception ignore){
						ignore.printStackTrace();
					}
					ChatHelper.saveUser(context.getContentResolver(), user);
					// A missing "jj" throws here, which skips the callback; the outer catch only
					// logs it.
					final long joinTime = request.response.getLong("jj");
					AccountSession.joinTime = joinTime;
					// The join time sets the message type. Only when isSuccessCode accepts that
					// type is a chat summary saved with the current time and the type stored as
					// the sync key.
					final int type = MessageTextUtils.extractMessageType(joinTime);
					if(ChatManager.isSuccessCode(context, type)){
						ChatHelper.saveChatSummary(context, user, 0, System.currentTimeMillis());
						SessionPrefs.setSyncKey(context, type);
					}
					if(runnable != null){
						try{
							runnable.onUpdate(0, null);	
						}catch (Exception e) {
						}
					}
				}else if(errorCode == 122){
					AccountSession.notifier.sendError( errorCode, "ERROR max limit reached" );
				}else if(errorCode == 121){
					AccountSession.notifier.sendError( errorCode, "ERROR in" );
				}else{
					AccountSession.notifier.sendError(errorCode, "Unknown error"); 
				}
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
			break;
		}
		default:
			final VoiceShowActivity activity = (VoiceShowActivity) third;
			final File file = (File) fourth;
			final String id = (String) first;
			final UpdateCallback callback = (UpdateCallback) second;
			final int defaultValue = VoiceShowActivity.DEFAULT_VALUE;
			boolean success = false;

			try {
				// Downloads into the target file's parent directory under the file's own name,
				// from a fixed media address ending in the id.
				RemoteFileFetcher.downloadToFile(file.getParent(), file.getName(), "https://media.chat.example/a/" + id);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// ActionTask is posted whether or not the download succeeded, and success tells it
			// which.
			activity.runOnUiThread(new ActionTask(activity, callback, success, file));
			break;
		}
		
	}
}
