/*
 * Runnable that passes the held RecordController, activity and file to the static
 * RecordController.startRecording. It runs on whichever thread executes it.
 */
package app.ui.callbacks;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import live.alohanow.VoiceShowActivity;

public final class VoiceFileRunnable implements Runnable {
	private final VoiceShowActivity.RecordController voiceCallback;
	private final Activity activity;
	private final File file;

	/**
	 * A FragmentActivity is required at construction but is kept only as an Activity.
	 */
	public VoiceFileRunnable(VoiceShowActivity.RecordController voiceCallback, FragmentActivity activity, File file) {
		this.voiceCallback=voiceCallback;
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void run() {
		VoiceShowActivity.RecordController.startRecording(voiceCallback, this.activity, this.file);
	}
}
