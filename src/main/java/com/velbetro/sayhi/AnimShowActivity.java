/*
 * Shows a plugin animation in a full-screen view and closes itself when the animation reports
 * back. onCreate inflates the layout, creates the AnimationHelper and posts a message delayed by
 * 300 ms. The handler then reads the template extra and passes the plugin package and animation
 * name to AnimationHelper.showAnimation on a worker thread.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.billing.AnimationHelper;

import callback.UpdateCallback;

import live.alohanow.R;

public class AnimShowActivity extends Activity {

	/**
	 * Runs on the main thread once the delayed message from onCreate arrives, so the layout and
	 * helper already exist.
	 */
	private final Handler handler=new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			final Activity me=AnimShowActivity.this;
			final Intent intent=me.getIntent();
			try {
				// The template is "<plugin>_<animation>", split at the first underscore. For
				// example, "abc_wave" loads animation "wave" from "com.renlevik.plugin.abc".
				final String template = intent.getStringExtra("android.intent.extra.TEMPLATE");
				if(template!=null&&template.length()>0) {
					int pos = template.indexOf('_');
					// A non-empty template without an underscore starts no animation and leaves
					// the activity open.
					if (pos > -1) {
						final String pluginName="com.renlevik.plugin."+template.substring(0, pos);
						me.findViewById(R.id.iv_anim_show).setVisibility(View.VISIBLE);
						final AnimationHelper animHelper = helper;
						final String animName = template.substring(pos + 1);
						final View view = me.findViewById(R.id.iv_anim_show);
						final UpdateCallback callback = new UpdateCallback(){
							@Override
							public final void onUpdate(int what, Object arg1) {
								// A zero code leaves the activity open; any other code ends it.
								if(what!=0) {
									finish();
								}
							}
						};
						// the animation is loaded off the main thread
						new Thread(() -> AnimationHelper.showAnimation(animHelper, pluginName, animName, callback, me, view, true)).start();
					}
				} else {
					// A missing or empty template closes the activity at once.
					me.finish();
				}
			} catch(Exception e) {
				e.getMessage();
				e.printStackTrace();
			}

		}
	};

	private AnimationHelper helper;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zlayout_anim_show);
		helper=new AnimationHelper(this);
		handler.sendEmptyMessageDelayed(0, 300);
	}

}
