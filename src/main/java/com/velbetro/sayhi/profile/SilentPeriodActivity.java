/*
 * Lets the user turn a daily quiet period on or off and pick its start and end on two 24-hour
 * pickers, prefilled from SessionPrefs or defaulting to hours 22 and 8. The choice is saved when
 * the user leaves with Up or Back. The result intent carries the value returned by saveQuietTime
 * under "live.aha.dt", or 0 when the period is off.
 */
package com.velbetro.sayhi.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import app.chatutil.SessionPrefs;

import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import app.theme.ThemeHelper;

import live.alohanow.R;

public class SilentPeriodActivity extends SwipeActionBarActivity {

	private View periodLayout;
	private CheckBox enableCheckBox;
	private TimePicker startPicker;
	private TimePicker endPicker;

	/**
	 * Static accessor that exposes the time layout to other classes in this package.
	 */
	static View getPeriodLayout(SilentPeriodActivity activity) {
		return activity.periodLayout;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		View fragment = ThemeHelper.inflateThemedView(this, R.layout.silent_period, true);
		
		periodLayout = fragment.findViewById(R.id.layout_time);
		enableCheckBox = (CheckBox) fragment.findViewById(R.id.cb_enable_silent_period);
		// Attached before the setChecked calls below, so a saved period's setChecked(true) is a
		// change that reaches this listener, while setChecked(false) on an unchecked box is not.
		enableCheckBox.setOnCheckedChangeListener(new SilentPeriodCheckListener(this));
		startPicker = (TimePicker) fragment.findViewById(R.id.picker_start);
		endPicker = (TimePicker) fragment.findViewById(R.id.picker_end);
		
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		
		// Holds start hour, start minute, end hour and end minute in that order; null means no
		// period is saved.
		final int[] quietHours = SessionPrefs.getQuietHours(this);
		if(quietHours==null) {
			enableCheckBox.setChecked(false);
			// Only the hours are set, so the minutes keep the pickers' own current values.
			startPicker.setCurrentHour(22);
			endPicker.setCurrentHour(8);
		} else {// set the selected time frame 
			enableCheckBox.setChecked(true);
			periodLayout.setVisibility(View.VISIBLE);
			startPicker.setCurrentHour(quietHours[0]);
			startPicker.setCurrentMinute(quietHours[1]);
			endPicker.setCurrentHour(quietHours[2]);
			endPicker.setCurrentMinute(quietHours[3]);
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		final int id = item.getItemId();
		// Saves before finishing so the result intent is set when the caller receives it.
		if(id == android.R.id.home) {
			saveSilentPeriod();
			ActivityNavigator.finishWithTransition(this,false);
			return true;
		}
		return super.onOptionsItemSelected(item);
		
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Saves before the default Back handling closes the activity.
		if(keyCode ==KeyEvent.KEYCODE_BACK) {
			saveSilentPeriod();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveSilentPeriod() {
		final int timeFrame;
		if(enableCheckBox.isChecked()) {
			int st_hour = startPicker.getCurrentHour();
			int st_min = startPicker.getCurrentMinute();
			int end_hour = endPicker.getCurrentHour();
			int end_min = endPicker.getCurrentMinute();
			// An equal start and end is rejected with a toast and nothing is saved or set as the
			// result, yet the caller still goes on to close the activity.
			if(st_hour==end_hour&&st_min==end_min) {
				AppUtils.showShortToast(R.string.error_invalid, this);
				return;
			}
			// The caller receives whatever value saveQuietTime returns for these four numbers.
			timeFrame = SessionPrefs.saveQuietTime(this, st_hour, st_min, end_hour,end_min);
			Intent intent = new Intent();
			intent.putExtra("live.aha.dt", timeFrame);
			setResult(RESULT_OK, intent);
		}else {
			// Turning the period off stores all zeros and reports 0 to the caller.
			SessionPrefs.saveQuietTime(this, 0, 0, 0, 0);
			Intent intent = new Intent();
			intent.putExtra("live.aha.dt", 0);
			setResult(RESULT_OK, intent);
		}
	}
}
