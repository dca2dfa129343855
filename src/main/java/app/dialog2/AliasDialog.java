/*
 * Lets the user set or clear a locally shown alias for another user. onCreate fills the input with
 * the saved name and keeps that name as originalAlias. The positive button then does one of three
 * things. If the text is unchanged, it just dismisses. If the text is non-empty, it submits a
 * RequestTask on AccountSession.executor with SaveAliasCallback. If the text is empty, it submits
 * a RequestTask with ClearAliasCallback. Those callbacks pass the status to runnables, which use
 * the static getBuddy and getActivity accessors to update local storage and close this dialog.
 * onCreate must run before onClick, since it assigns aliasInput.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.AppUtils;
import app.chatutil.RequestTask;
import app.effect.UserProfile;
import app.theme.ThemeHelper;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import java.util.HashMap;

import live.alohanow.R;

public final class AliasDialog extends Dialog implements View.OnClickListener {
	private EditText aliasInput;
	private String originalAlias;
	private Activity activity;
	private UserProfile buddy;

	public AliasDialog(Activity activity, UserProfile buddy) {
		super(activity, R.style.dialog);
		AppUtils.setDialogDim(this, 0.65f);
		this.activity = activity;
		this.buddy = buddy;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1: {
			String alias = aliasInput.getText().toString().trim();
			 UserProfile buddy = this.buddy;
			// Text that is empty after trimming, such as "   ", goes to the clear branch, which
			// still sends a request carrying the empty alias.
			if (alias != null && alias.length() > 0) {
				// Unchanged text closes the dialog without a request; originalAlias is null when
				// no saved name existed, so in that case any non-empty text is sent.
				if (originalAlias != null && originalAlias.equals(alias)) {
					dismiss();
					break;
				}
				ChatManager cc = ChatManager.getInstance();
				Activity act = activity;
				String userId = buddy.userId;
				cc.getClass();
				AccountSession.executor.execute(
					new RequestTask(act, new SaveAliasCallback(this, alias), userId, alias));
			} else {
				ChatManager cc = ChatManager.getInstance();
				Activity act = activity;
				String userId = buddy.userId;
				cc.getClass();

				AccountSession.executor.execute(
					new RequestTask(act, new ClearAliasCallback(this, alias), userId, alias));
			}
			break;
		}
		case android.R.id.button2:
			dismiss();
			break;
		}

	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		final HashMap<String, Drawable> drawables = ThemeHelper.drawableMap;

		setContentView(R.layout.dialog_set_alias);

		final View total = findViewById(R.id.total);
		ThemeHelper.setViewBackground(total);
		aliasInput = findViewById(R.id.et);
		ThemeHelper.tintEditText(aliasInput);
		final Activity act = activity;
		final UserProfile buddy = this.buddy;
		final TextView tv = findViewById(android.R.id.text1);
		tv.setText(act.getString(R.string.name) + ":" + buddy.getMaskedName());
		final String name = buddy.getSavedName(act);
		if (name != null) {
			aliasInput.setText(name);
			aliasInput.selectAll();
		}
		// Stored even when null so that onClick can compare the edited text against it.
		originalAlias = name;
		View view = findViewById(android.R.id.button1);
		ThemeHelper.tintView(view);
		view.setOnClickListener(this);
		view = findViewById(android.R.id.button2);
		ThemeHelper.tintView(view);
		view.setOnClickListener(this);

		ImageView iv = findViewById(R.id.iv_icon);
		buddy.showAvatar(getContext(), iv);
	}
	/**
	 * Package-level accessors that let the callback and runnable classes read this dialog's
	 * private fields.
	 */
	static UserProfile getBuddy(AliasDialog d) {
        return d.buddy;
    }
	static Activity getActivity(AliasDialog ad) {
        return ad.activity;
    }
}
