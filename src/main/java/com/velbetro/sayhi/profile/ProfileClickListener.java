package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.PermissionManager;

import util.Pair2;

import java.io.File;

import live.alohanow.AddBuddyActivity;
import live.alohanow.SetMyUsernameActivity;

/**
 * <p>A {@link View.OnClickListener} whose action depends on {@code actionType}.</p>
 *
 * <ul>
 *   <li><b>Type 0:</b> Pass the image file from the activity's intent data to {@link AppUtils#saveImageToGallery}.</li>
 *   <li><b>Type 1:</b> Disable the button and add the current Tenor GIF to the favourites or remove it.</li>
 *   <li><b>Any other type:</b> Navigate to {@link SetMyUsernameActivity} and dismiss the dialog.</li>
 * </ul>
 */

public final class ProfileClickListener implements View.OnClickListener {
	public final int actionType;
	public final Object target;
	public final Object argument;

	public ProfileClickListener(int type, Object target, Object arg2) {
		this.actionType = type;
		this.target = target;
		this.argument = arg2;

	}

	@Override
	public final void onClick(View v) {
		switch (actionType) {
			case 0:
				Activity activity = (Activity) target;
				PermissionManager pm = (PermissionManager) argument;
				try {
					String uri = activity.getIntent().getData().toString();
					File file = new File(uri);
				AppUtils.saveImageToGallery(activity, pm, file, new ShareImageTask(activity));
				} catch(Exception e) {
					e.printStackTrace();
				}
				return;
			case 1:
				TenorGifHelper.TenorGifViewModel gifLoader = (TenorGifHelper.TenorGifViewModel) target;
				ImageView btnRetry = (ImageView) argument;
				try {
					Pair2 pair = (Pair2) gifLoader.getGifState().getValue();
					if (pair != null) {
						TenorGifHelper.FavoriteState entry = (TenorGifHelper.FavoriteState) pair.second;
						btnRetry.setEnabled(false);
						gifLoader.setFavorite(entry, entry.favoriteId < 0L);
	        }
	      } catch (Exception e) {
					e.printStackTrace();
				}
				return;
			default:
				final AddBuddyActivity act = (AddBuddyActivity) target;
				AlertDialog dialog = (AlertDialog) argument;
				act.startActivityForResult(new Intent(act, SetMyUsernameActivity.class), 1242);
				ActivityNavigator.applyBackTransition(act);
				dialog.dismiss();
				return;
		}
	}
}
