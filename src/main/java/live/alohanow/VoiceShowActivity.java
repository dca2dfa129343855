/*
 * Screen for recording, playing back and uploading a profile voice intro. On first creation it
 * takes the session's audio id and either uses a local file named after the MD5 of that id or
 * downloads it, then hands the result to a ResultCallback. In the nested fragment,
 * PushToTalkListener turns touches into start, move and release steps. Starting launches a thread
 * on which AudioRecorder reads 8 kHz mono PCM, posts a loudness level per frame, encodes each
 * frame with Codec and finally writes the file and posts the bytes back. The fragment's recording,
 * cancelled and recordingFinished flags and its audioData decide whether Save is offered, whether
 * playback may start and whether a result is delivered.
 */
package live.alohanow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;
import app.billing.PermissionManager;
import app.db.ViewUpdateRunnable;
import app.chat.request.ProfileRequestRunnable;
import app.ui.callbacks.ShowUiUpdateCallback;
import app.ui.callbacks.VoiceFileRunnable;
import app.ui.callbacks.VoiceDialogClickListener;

import com.melrabex.chatroulette.media.Codec;
import com.melrabex.chatroulette.request.FileDownloadTask;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import resourcenames.DismissDialogTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class VoiceShowActivity extends AppCompatActivity {

	/**
	 * Created in onCreate. It answers permission results and handles record-audio permission
	 * requests.
	 */
	private PermissionManager permissionHandler;

	@Override
	public final void onRequestPermissionsResult(int requestCode,
														 String[] permissions,
														 int[] grantResults) {

		// The result goes to super only when no handler exists yet or the handler's call returns
		// true.
		if (this.permissionHandler == null || this.permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults))

			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static final int DEFAULT_VALUE = 0;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionHandler = new PermissionManager(this);
		// Runs only on a fresh start, not when restored from saved state, so the lookup or
		// download is not repeated after recreation.
		if (savedInstanceState == null) {

			final ResultCallback resultCallback = new ResultCallback(this, 1);

			// display show audio: the session holds the voice intro's id, served where others'
			// profiles fetch it too
			final String showAudioUrl = AccountSession.viewData;
			// With no stored id, the callback is told at once, with a null file.
			if (TextUtils.isEmpty(showAudioUrl)) {
				resultCallback.onUpdate(DEFAULT_VALUE, null);
			} else {
				final File f = getAudioFile(showAudioUrl);
				// A file already present under the hashed name is used as is. Otherwise a progress
				// dialog is shown and the download into that same file runs on the shared
				// executor, reporting to the same callback.
				if (f.exists()) {
					resultCallback.onUpdate(DEFAULT_VALUE, f);
				} else {
					ChatHelper.showProgress(R.string.please_wait, this);
					AccountSession.executor.execute(new FileDownloadTask(this, f,
							"https://media-app.example/a/" + showAudioUrl, resultCallback));
				}
			}
		}
	}

	/**
	 * The file name is the MD5 hex of the id, so the same id always maps to the same file. It goes
	 * in the first external files directory, or in internal storage when that call returns no
	 * directory.
	 */
	private File getAudioFile(String url) {
		final String md5 = AppUtils.md5Hex(url);

		final File extDirs[] = androidx.core.content.ContextCompat.getExternalFilesDirs(this, null);
		final File f = new File(extDirs.length > 0 ? extDirs[0] : getFilesDir(), md5);
		f.getParent();
		f.getAbsolutePath();
		f.getName();
		return f;
	}

	/**
	 * Asks the permission handler for record-audio permission and passes msg wrapped in a
	 * TextItem.
	 */
	static void showMessage(VoiceShowActivity activity, String msg) {
		activity.permissionHandler.requestRecordAudio(new TextItem(msg));
	}

	/**
	 * Pairs one AudioRecorder with the callback it reports to. Recording starts through the static
	 * startRecording and ends with stopRecording; release also frees the audio device.
	 */
	public static final class RecordController {

		public RecordController(RecordCallback callback) {
			this.callback = callback;
			recorder = new AudioRecorder();
		}

		private final RecordCallback callback;

		private final AudioRecorder recorder;

		public void release() {
			if (recorder != null) {
				recorder.stopRecording();
				recorder.release();
			}
		}

		/**
		 * Failures while stopping are printed and swallowed.
		 */
		public void stopRecording() {
			try {
				if (recorder != null) {
					recorder.stopRecording();
				}
			} catch (Exception err) {
				err.printStackTrace();
			} finally {

			}
		}

		/**
		 * Copies the stream in 1024-byte chunks until read returns -1. Any read error yields null
		 * instead of partial data. Only the output buffer is closed here; the input stream stays
		 * open.
		 */
		public static byte[] readAllBytes(BufferedInputStream is) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				final byte[] buf = new byte[1024];
				int read;
				while ((read = is.read(buf, 0, 1024)) != -1) {
					out.write(buf, 0, read);
				}
				out.flush();
				return out.toByteArray();
			} catch (Exception e) {
				return null;
			} finally {
				try {
					out.close();
				} catch (Exception e) {

				}
			}
		}

		/**
		 * Records into the given file on the calling thread until recording is stopped.
		 */
		public static void startRecording(RecordController controller, Activity uiActivity, File file) {
			controller.recorder.recordToFile(uiActivity, file, controller.callback);
		}


		/**
		 * Has no methods. AudioRecorder casts it to PlayerCallback, which is the only kind the
		 * fragment creates.
		 */
		public interface RecordCallback {

		}
	}

	/**
	 * Captures microphone audio into encoded bytes. It keeps one AudioRecord across calls until
	 * release() drops it.
	 */
	public static final class AudioRecorder {
		private AudioRecord audioRecord = null;

		/**
		 * Set false from another thread by stopRecording while recordToFile loops on it. Volatile
		 * makes the loop see the change.
		 */
		private volatile boolean recording = false;

		/**
		 * Starts at 3840 and is raised in the constructor to the device minimum for 8 kHz mono
		 * 16-bit. It sizes only the AudioRecord buffer, not each read.
		 */
		private int bufferSize = 3840;

		private final Codec codec;

		/**
		 * Fallback search: each rate in SAMPLE_RATES order, then 16-bit before 8-bit, then mono
		 * before stereo. It returns the first recorder that reaches STATE_INITIALIZED, releasing
		 * each one that does not, and returns null if none do.
		 */
		public static AudioRecord createAudioRecord() {
			for (int rate : SAMPLE_RATES) {
				for (short encoding : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
					for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
						try {
							final int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, encoding);
							// ERROR_BAD_VALUE marks a combination the device does not support, so
							// that combination is skipped.
							if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
								final AudioRecord recorder = new AudioRecord(
										MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, encoding, bufferSize);

								if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
									return recorder;
								}
								recorder.release();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		public AudioRecorder() {

			final int minSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			if (this.bufferSize < minSize) {
				this.bufferSize = minSize;
			}

			codec = Codec.getInstance();

			// Rounds the read size up to a multiple of 320 bytes. A minimum of 640 stays 640; a
			// minimum of 1000 has remainder 40, so 280 is added, giving 1280.
			int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// round the frame size up to a multiple of 320 bytes
			int stock_frame_size = size;
			if (stock_frame_size % 320 != 0) {
				stock_frame_size = size;
				stock_frame_size += 320 - (size % 320);
			}
			frameSize = stock_frame_size;

		}

		/**
		 * Set when recordToFile starts; used to work out the recording's duration in seconds.
		 */
		private long startTimeMillis;
		int frameSize;

		/**
		 * Order tried by createAudioRecord. The first attempt in recordToFile uses 8000 Hz
		 * directly.
		 */
		private static final int[] SAMPLE_RATES = {44100, 8000, 11025, 22050, 16000};

		/**
		 * Blocks the calling thread until stopRecording clears the flag, then writes the file and
		 * posts the result to the UI thread.
		 */
		public void recordToFile(Activity activity, final File recordedFile, final RecordController.RecordCallback callback) {

			// Raises the calling thread's priority so audio reads keep up.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			startTimeMillis = System.currentTimeMillis();
			try {
				// An existing AudioRecord is reused. If the constructor rejects the 8 kHz mic
				// settings, the fallback search is tried instead.
				if (audioRecord == null) {
					audioRecord = new AudioRecord(
							MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
				}
			} catch (IllegalArgumentException e) {
				audioRecord = createAudioRecord();
			}

			try {
				// The flag is set before starting, so a stop that arrives during start-up still
				// ends the loop.
				recording = true;
				audioRecord.startRecording();
			} catch (Exception e) {
				// If start fails, the recorder is released and the fallback search is tried once.
				// If it finds nothing, UiTaskRunner mode 3 is posted and the call returns without
				// a result.
				try {
					audioRecord.release();
				} catch (Exception e2) {

				}
				audioRecord = createAudioRecord();
				if (audioRecord == null) {
					recording = false;
					activity.runOnUiThread(new UiTaskRunner(activity, 3));
					return;
				} else {
					audioRecord.startRecording();
				}
			}
			// False here means stopRecording ran before the loop began. A result with duration 0
			// and null bytes is then posted, unless the user cancelled.
			if (recording == false) {
				final PlayerCallback playerCallback = (PlayerCallback) callback;
				if (VoiceRecorderFragment.isCancelled(playerCallback.owner) == false) {
					final Activity callbackActivity = playerCallback.activity;
					callbackActivity.runOnUiThread(new SaveRecordingRunnable(playerCallback, 0, null, callbackActivity));
				}
				return;
			}

			// The whole encoded recording is held in memory and written to the file only after the
			// loop ends.
			final ByteArrayOutputStream memoryByteArrayOutputStream = new ByteArrayOutputStream();

			// Each read uses frameSize, the multiple of 320, not the bufferSize field.
			final int bufferSize = this.frameSize;
			final byte buffer[] = new byte[bufferSize];

			final int BUFFER_SIZE_ENCODE = bufferSize;
			final byte bufferEncode[] = new byte[BUFFER_SIZE_ENCODE];

			while (recording) {
				int readCount = audioRecord.read(buffer, 0, bufferSize);
				if (readCount > 0) {
					// Any odd trailing byte is dropped. Each sample is little-endian 16-bit: the
					// signed high byte is shifted up and the low byte is masked to stay unsigned,
					// so bytes 0x34, 0x12 give 4660.
					final int frameLen = (readCount & 1) == 0 ? readCount : readCount - 1;
					final int frameCount = frameLen >> 1;
					double sum = 0;
					for (int i = 0; i < frameCount; i++) {

						final int v = buffer[(i << 1) + 1] << 8 | (buffer[(i << 1)] & 0xFF);
						sum += (v * v);
					}

					// The level is the RMS of the samples. For samples 3 and -4 the sum is 25; 25
					// / 2 = 12.5, and sqrt gives 3.5, which truncates to 3. A single-byte read
					// gives frameLen 0 and level 0, which avoids division by zero.
					final int level = frameLen == 0 ? 0 : (int) Math.sqrt((sum / (frameLen / 2)));

					final PlayerCallback playerCallback = (PlayerCallback) callback;
					// One level update per read is posted to the UI thread.
					playerCallback.activity.runOnUiThread(new LevelUpdateRunnable(playerCallback, level));
				}

				final int encodeLen = codec.encode(buffer, 0, readCount, bufferEncode, 0);
				memoryByteArrayOutputStream.write(bufferEncode, 0, encodeLen);
			}

			final byte[] recordedBytes = memoryByteArrayOutputStream.toByteArray();
			try {

				final FileOutputStream out = new FileOutputStream(recordedFile);
				try {
					out.write(recordedBytes);
				} finally {
					out.close();
				}
				// The cast binds before the division, so milliseconds are divided as integers:
				// 4700 ms gives 4 seconds.
				final int duration = (int) (System.currentTimeMillis() - startTimeMillis) / 1000;
				final PlayerCallback playerCallback = (PlayerCallback) callback;
				// The file is written even when cancelled, but the result is posted only if the
				// user did not cancel.
				if (VoiceRecorderFragment.isCancelled(playerCallback.owner) == false) {
					final Activity callbackActivity = playerCallback.activity;
					callbackActivity.runOnUiThread(new SaveRecordingRunnable(playerCallback, duration, recordedBytes, callbackActivity));
				}
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, TaskRunnable2 mode 2 is posted to the UI thread
				// instead of a result.
				activity.runOnUiThread(new TaskRunnable2(activity, 2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The flag is cleared first, so the loop in recordToFile exits after its current read.
		 */
		public void stopRecording() {
			try {
				recording = false;
				if (audioRecord != null) {
					audioRecord.stop();
				}
			} catch (Exception err) {
				err.printStackTrace();
				err.printStackTrace();
			}
		}

		/**
		 * Stops the recorder if it is still recording, releases it and nulls it, so the next
		 * recordToFile builds a new one.
		 */
		public void release() {
			if (audioRecord != null) {
				if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
					try {
						audioRecord.stop();
					} catch (Exception e) {
					}
				}
				audioRecord.release();
				audioRecord = null;
			}

		}
	}

	/**
	 * Push-to-talk recorder screen. The static accessors below let the callback and runnable
	 * classes read and change this fragment's private views and state.
	 */
	public static class VoiceRecorderFragment extends Fragment {
		public static final int PLACEHOLDER = 0;

		private Button talkButton;

		private RecordController recorder = null;
		private ImageView rippleView;
		private ImageView micIcon;

		private Drawable micDrawable;
		private TextView hintView;
		private boolean cancelled = false;
		private View recordingLayout;
		private TextView durationView;
		/**
		 * Encoded bytes of the current recording, or of a loaded file. setRecordedAudio stores
		 * them only while this is still null.
		 */
		private byte[] audioData;
		private int durationSeconds;
		/**
		 * True from startRecording until stopRecording. While true, playback is refused and Save
		 * is hidden.
		 */
		private boolean recording = false;
		private boolean recordingFinished = false;
		private Chronometer chronometer;

		@Override
		public final void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);


			MainPageController.setupStatusBar(getActivity());

			// onActivityCreated runs after onCreateView, so getView() returns the inflated layout
			// here.
			final View v = getView();
			final Toolbar toolbar = v.findViewById(R.id.toolbar);

			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

			durationView = v.findViewById(R.id.tv_voice_show);
			durationView.setOnClickListener(new VoiceDialogClickListener(this));

			recordingLayout = v.findViewById(R.id.layout_recording);
			rippleView = v.findViewById(R.id.iv);
			micIcon = v.findViewById(R.id.iv_mic);
			micDrawable = ContextCompat.getDrawable(this.getActivity(), R.drawable.speaker_mic_clip);
			hintView = v.findViewById(R.id.tv_hint);
			chronometer = v.findViewById(R.id.chronometer);
			// Ends recording once 60 seconds have passed since the base set in startRecording. It
			// passes false, so a cancellation already set is kept but none is added.
			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					android.os.SystemClock.elapsedRealtime();
					chronometer.getBase();
					long elapseTime = android.os.SystemClock.elapsedRealtime();
					long duration = elapseTime - chronometer.getBase();
					if (duration > 60 * 1000) {
						stopRecording(VoiceRecorderFragment.this, false);
					}
				}
			});

			talkButton = v.findViewById(R.id.bt_talk);
			talkButton.setOnTouchListener(new PushToTalkListener(this.getActivity(), touchCallback));

			final Bundle args = getArguments();
			// When the arguments name a path and nothing is loaded yet, a DismissDialogTask in
			// mode 6 runs on a new thread for that file.
			if (args != null && args.containsKey("path") && audioData == null) {
				final File f = new File(args.getString("path"));
				f.getAbsolutePath();
				new Thread(
						new DismissDialogTask
								(6
										, VoiceRecorderFragment.this
										, f
								)
				).start();
			}
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Needed for onCreateOptionsMenu to be called at all.
			setHasOptionsMenu(true);
		}

		@Override
		public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			// Item id 1 (Save) appears only when not recording, a recording has finished and audio
			// exists. The invalidateOptionsMenu calls elsewhere rebuild the menu as these change.
			if (recording == false && recordingFinished) {
				if (audioData != null) {
					menu.add(0, 1, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_voice_recorder, container, false);
		}

		@Override
		public void onDestroy() {
			// The recorder is released and nulled, so startRecording would create a new one.
			// Errors while releasing are only printed.
			if (recorder != null) {
				try {
					recorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				recorder = null;

			}
			super.onDestroy();
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			final int id = item.getItemId();

			// Id 1 is the Save item added above. The cast requires the host activity to be
			// VoiceShowActivity.
			if (id == 1) {
				final VoiceShowActivity activity = (VoiceShowActivity) this.getActivity();
				activity.upload(this.audioData);
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		/**
		 * Touches views, so it must run on the UI thread.
		 */
		public static void startPlayingAnimation(final VoiceRecorderFragment instance) {
			instance.durationView.setEnabled(true);
			final AnimationDrawable a = (AnimationDrawable) ContextCompat.getDrawable(instance.getActivity(),
					R.drawable.voice_show_playing);
			instance.durationView.setCompoundDrawablesWithIntrinsicBounds(a, null, null, null);
			a.start();
		}

		static void setAudioData(VoiceRecorderFragment f, final byte[] buffer) {
			f.audioData = buffer;
		}

		/**
		 * Runs on the thread started by togglePlayback. It decodes the whole buffer at once and
		 * plays it from a static AudioTrack.
		 */
		public static void decodeAndPlay(final VoiceRecorderFragment instance, final byte[] buffer) {

			try {
				final Codec codec = Codec.getInstance();
				// 38-byte encoded frames of 20 ms each, at 8000 samples per second
				final int duration = (int) (buffer.length / 38 * 20 / 1000.0f * 8000.0f);

				// Two bytes per 16-bit sample, so 1600 samples need 3200 bytes.
				final int decodedLen = duration << 1;
				final byte[] decodedBytes = new byte[decodedLen];
				codec.decode(buffer, 0, buffer.length, decodedBytes, 0);

				// Static mode with a buffer of exactly the decoded size: the data is written once,
				// then played.
				instance.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, decodedLen,
						AudioTrack.MODE_STATIC);

				instance.audioTrack.write(decodedBytes, 0, decodedLen);
				instance.audioTrack.flush();
				// The marker sits at 50/51 of the frames, so the listener fires just before the
				// end. 1600 frames give 80000 / 51, which truncates to 1568.
				final int markerInFrames = (decodedLen >> 1) * 50 / 51;
				instance.audioTrack.setNotificationMarkerPosition(markerInFrames);
				instance.audioTrack.setPlaybackPositionUpdateListener(new PlaybackMarkerListener(instance));

				instance.audioTrack.play();

				// ViewUpdateRunnable mode 7 is posted to the UI thread once playback starts.
				instance.getActivity().runOnUiThread(new ViewUpdateRunnable(instance, 7));

			} catch (Exception e) {
				e.printStackTrace();
				e.printStackTrace();
				// Re-enables the two controls that togglePlayback disabled. This is posted to the
				// UI thread and skipped if the fragment is no longer attached.
				final Activity activity = instance.getActivity();
				if (activity != null) {
					activity.runOnUiThread(() -> {
						instance.talkButton.setEnabled(true);
						instance.durationView.setEnabled(true);
					});
				}
			}
		}

		/**
		 * Assigned on the decode thread and checked or cleared on the UI thread.
		 */
		private AudioTrack audioTrack = null;

		/**
		 * Acts only while playing. It stops and releases the track, drops it, re-enables the talk
		 * button and restores the idle play icon.
		 */
		private void stopPlayback() {
			if (null != audioTrack && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

				try {
					audioTrack.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					audioTrack.release();
				} catch (Exception e) {
					e.printStackTrace();
				}

				audioTrack = null;
				this.talkButton.setEnabled(true);
				durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_show_play_normal, 0, 0, 0);
			}
		}

		@Override
		public final void onPause() {
			// Playback never continues while the fragment is paused.
			stopPlayback();
			super.onPause();
		}

		/**
		 * talkRect holds the ripple view's on-screen bounds. They are fetched on the first move
		 * and fetched again while empty, and cleared on release.
		 */
		private final PushToTalkListener.TalkGestureCallback touchCallback = new PushToTalkListener.TalkGestureCallback() {
			private Rect talkRect = null;

			public void onRelease(final boolean cancelled) {
				// Both handlers act only when record permission is granted, matching ACTION_DOWN,
				// which starts recording only in that case.
				if (ContextCompat.checkSelfPermission(getActivity(), (Manifest.permission.RECORD_AUDIO)) == PackageManager.PERMISSION_GRANTED) {
					talkRect = null;
					stopRecording(VoiceRecorderFragment.this, cancelled);
				}
			}

			public void onMove(final float rawX, final float rawY) {
				if (ContextCompat.checkSelfPermission(getActivity(), (Manifest.permission.RECORD_AUDIO)) == PackageManager.PERMISSION_GRANTED) {
					if (talkRect == null) {
						talkRect = new Rect();
						rippleView.getGlobalVisibleRect(talkRect);
					} else if (talkRect.width() == 0 || talkRect.height() == 0) {
						rippleView.getGlobalVisibleRect(talkRect);
					}
					// A finger over the ripple view switches to cancel mode, and leaving it
					// switches back. The views change only when the mode flips, not on every move.
					if (talkRect.contains((int) rawX, (int) rawY)) {
						if (isCancelled(VoiceRecorderFragment.this) == false) {

							setCancelled(VoiceRecorderFragment.this, true);
							{
								micIcon.setImageResource(R.drawable.speaker_cancel);
								micIcon.setBackgroundDrawable(null);
							}
							rippleView.setImageResource(R.drawable.speaker_bkg_selected);
							hintView.setText(R.string.talk_release_cancel);
						}
					} else {
						if (isCancelled(VoiceRecorderFragment.this)) {

							setCancelled(VoiceRecorderFragment.this, false);
							{
								micIcon.setImageDrawable(VoiceRecorderFragment.getMicDrawable(VoiceRecorderFragment.this));
								micIcon.setBackgroundResource(R.drawable.speaker_record);
							}
							rippleView.setImageResource(R.drawable.speaker_bkg_normal);
							hintView.setText(R.string.talk_slide_to_cancel);
						}
					}
				}
			}

			@Override
			public VoiceRecorderFragment getFragment() {
				return VoiceRecorderFragment.this;
			}

		};

		static void setCancelled(VoiceRecorderFragment f, boolean cancel) {
			f.cancelled = cancel;
		}

		static TextView getDurationView(VoiceRecorderFragment f) {
			return f.durationView;
		}

		static ImageView getRippleView(final VoiceRecorderFragment instance) {
			return instance.rippleView;
		}

		static void setDurationSeconds(VoiceRecorderFragment fragment, int duration) {
			fragment.durationSeconds = duration;
		}

		static Button getTalkButton(final VoiceRecorderFragment instance) {
			return instance.talkButton;
		}

		static boolean isCancelled(VoiceRecorderFragment f) {
			return f.cancelled;
		}

		static Drawable getMicDrawable(VoiceRecorderFragment f) {
			return f.micDrawable;
		}

		static ImageView getMicIcon(final VoiceRecorderFragment f) {
			return f.micIcon;
		}

		static TextView getHintView(final VoiceRecorderFragment instance) {
			return instance.hintView;
		}

		/**
		 * Only drops the reference; it neither stops nor releases the track.
		 */
		static void clearAudioTrack(VoiceRecorderFragment f) {
			f.audioTrack = null;
		}

		static AudioTrack getAudioTrack(final VoiceRecorderFragment f) {
			return f.audioTrack;
		}

		/**
		 * Does nothing when the fragment is detached. The RecordController is created once with a
		 * PlayerCallback for this fragment and its activity, then reused.
		 */
		static void startRecording(final VoiceRecorderFragment instance) {
			final FragmentActivity activity = instance.getActivity();
			if (activity == null) {
				return;
			}
			if (instance.recorder == null) {
				instance.recorder = new RecordController(new PlayerCallback(instance, activity));
			}

			instance.recordingLayout.setVisibility(View.VISIBLE);
			instance.durationSeconds = 0;
			// The chronometer base here is what the 60-second limit measures from.
			instance.chronometer.setBase(SystemClock.elapsedRealtime());
			instance.chronometer.start();
			{
				instance.micIcon.setImageDrawable(instance.micDrawable);
				instance.micIcon.setBackgroundResource(R.drawable.speaker_record);
			}
			// Resets the mic level drawable; level updates during recording change it.
			instance.micDrawable.setLevel(0);
			final RecordController controller = instance.recorder;
			// Every recording overwrites the same "audio" file, in external files storage when
			// available and otherwise in internal storage.
			final File[] extDirs = ContextCompat.getExternalFilesDirs(instance.getActivity(), null);
			final File recordFile = extDirs.length > 0 ? new File(extDirs[0], "audio")
					: new File(instance.getActivity().getFilesDir(), "audio");
			// recording blocks until stopped, so it runs on its own thread
			new Thread(new VoiceFileRunnable(controller, activity, recordFile)).start();

			final Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
			instance.rippleView.startAnimation(rotateAnimation);
			instance.rippleView.setImageResource(R.drawable.speaker_bkg_normal);
			instance.hintView.setText(R.string.talk_slide_to_cancel);
			// Marks recording and clears any earlier cancel. Rebuilding the menu hides Save while
			// recording.
			instance.recording = true;
			instance.cancelled = false;
			activity.invalidateOptionsMenu();
		}

		/**
		 * The text is shown only when audio exists and the duration is non-zero, for example 5
		 * becomes 5". The menu is then rebuilt so Save can appear.
		 */
		static void updateDurationText(final VoiceRecorderFragment f) {
			if (f.audioData != null && f.durationSeconds != 0) {
				f.durationView.setText(f.durationSeconds + "\"");
				f.durationView.setVisibility(View.VISIBLE);
				f.getActivity().invalidateOptionsMenu();
			}
		}

		static void stopRecording(VoiceRecorderFragment f, boolean cancelled) {
			// Does nothing unless recording, so the 60-second tick and the finger release cannot
			// stop twice.
			if (f.recording) {
				f.recording = false;
				f.cancelled = cancelled | f.cancelled;// stays true once cancelled

				// The recording thread then leaves its loop and posts the result itself.
				f.recorder.stopRecording();
				f.recordingLayout.setVisibility(View.GONE);
				f.chronometer.stop();
				final Animation a = f.rippleView.getAnimation();
				if (a != null) {
					a.cancel();
					f.rippleView.clearAnimation();
				}
				f.getActivity().invalidateOptionsMenu();
			}
		}


		/**
		 * Only the first buffer is kept. Duration uses the same frame maths as decodeAndPlay and
		 * then rounds to seconds: 2850 bytes give 75 frames, 1500 ms, 12000 samples, 1.5 s, shown
		 * as 2".
		 */
		public static void setRecordedAudio(VoiceRecorderFragment f, final byte[] buffer) {
			if (f.audioData == null) {
				f.audioData = buffer;
				int duration = (int) (buffer.length / 38 * 20 / 1000.0f * 8000.0f);
				duration = Math.round(duration / 8000.0f);
				f.durationView.setText(duration + "\"");
				f.durationView.setVisibility(View.VISIBLE);
			}
		}

		static void setRecordingFinished(VoiceRecorderFragment f) {
			f.recordingFinished = true;
		}

		public static void togglePlayback(final VoiceRecorderFragment instance) {

			// Ignored while recording or when no audio exists.
			if (instance.recording || instance.audioData == null) {
				return;
			}

			final AudioTrack at = VoiceRecorderFragment.getAudioTrack(instance);
			// A second tap while playing stops playback; otherwise decoding starts.
			if (null != at &&
					at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				instance.stopPlayback();
			} else {
				final byte[] buffer = instance.audioData;

				// Both controls stay disabled until stopPlayback, or a failed decode, re-enables
				// them. Decoding runs off the UI thread.
				instance.talkButton.setEnabled(false);
				instance.durationView.setEnabled(false);
				new Thread(() -> decodeAndPlay(instance, buffer)).start();

			}
		}
	}

	/**
	 * Turns raw touches on the talk button into start, move and release steps on the fragment.
	 */
	public static final class PushToTalkListener implements View.OnTouchListener {

		public PushToTalkListener(final FragmentActivity context, final TalkGestureCallback callback) {
			this.context = context;

			this.callback = callback;
		}

		interface TalkGestureCallback {
			void onRelease(final boolean cancelled);

			void onMove(final float rawX, final float rawY);

			VoiceRecorderFragment getFragment();
		}

		private final Context context;

		/**
		 * True only if the network was up at ACTION_DOWN. It gates move and release handling, so a
		 * press made offline never reaches the fragment.
		 */
		private boolean started = false;

		private final TalkGestureCallback callback;

		/**
		 * Uptime at ACTION_DOWN, used to detect short taps.
		 */
		private long date;


		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			// Default and ACTION_UP share one branch and fall through into ACTION_CANCEL with no
			// break, so any action not listed below also ends the gesture.
			switch (event.getAction()) {
				default:
				case MotionEvent.ACTION_UP:
					final long click_duration = SystemClock.uptimeMillis() - date;
					// The tap check applies only to a real ACTION_UP, not to other actions that
					// reach this branch through default.
					if (event.getAction() == MotionEvent.ACTION_UP && click_duration < 200) {// 200毫秒内的短点击会触发onClick
						v.performClick();
					}
				case MotionEvent.ACTION_CANCEL:

					if (started) {
						try {
							boolean cancelled = false;
							// Only ACTION_CANCEL counts as a cancel here. A cancel made by sliding
							// onto the ripple view is already in the fragment's flag, which
							// stopRecording ORs in.
							if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								cancelled = true;
							}
							this.callback.onRelease(cancelled);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:

					date = SystemClock.uptimeMillis();
					// With no network, a toast is shown and the gesture is ignored.
					started = AppUtils.isNetworkConnected(context);
					if (started == false) {
						AppUtils.showShortToast(R.string.error_network_not_available, this.callback.getFragment().getActivity());
					} else {
						final VoiceRecorderFragment fragment = this.callback.getFragment();
						if (ContextCompat.checkSelfPermission(fragment.getActivity(), (Manifest.permission.RECORD_AUDIO)) == PackageManager.PERMISSION_GRANTED) {
							VoiceRecorderFragment.startRecording(fragment);
						} else {
							// Without permission, a permission request is made instead of
							// recording. The cast requires the host activity to be
							// VoiceShowActivity.
							VoiceShowActivity.showMessage((VoiceShowActivity) fragment.getActivity(), fragment.getString(R.string.permission_record_audio_title));
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (started) {
						final float rawX = event.getRawX();
						final float rawY = event.getRawY();
						this.callback.onMove(rawX, rawY);
					}
					break;
			}
			// Consuming every event keeps the rest of the gesture coming to this listener.
			return true;
		}
	}

	/**
	 * Shows upload progress, then runs ProfileRequestRunnable mode 2 with the bytes on the shared
	 * executor, but only if the connectivity check passes. The check gets the same callback.
	 */
	private void upload(final byte[] audioData) {
		ChatHelper.showProgress(R.string.show_uploading, this);
		final ShowUiUpdateCallback callback = new ShowUiUpdateCallback(this, 1);
		if (RequestSession.checkConnectivity(this, callback)) {
			AccountSession.executor.execute(
					new ProfileRequestRunnable(this, audioData, callback, 2)
			);
		}
	}
}
