/*
 * A bottom-anchored dialog that controls music mixed into a chat room's voice stream: track name,
 * elapsed and total time, a seek bar, play/pause, volume and preset buttons. Two LiveData streams
 * from the audio mixer drive it. mixingState flips the play/pause icon and the isMixingPause flag,
 * or closes the dialog. mixingStateLiveData supplies the track name and duration, which set the
 * seek bar range and restart polling. A self-reposting Runnable on a single Handler polls the
 * mixer position; lifecycle start and stop, pause state and each new track add or clear its
 * callbacks.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.dorraro.voice.ChatRoomController;

import live.alohanow.chatroom.R;

import app.billing.AppUtils;

public class EditAudioMixingDialog extends DialogFragment {

    /**
     * Set from mixingState: true on 711, false on 710. While true, the poll writes nothing and no
     * new poll is started.
     */
    private boolean isMixingPause = false;
    /**
     * True while the user drags the seek bar, so the poll does not move the thumb under their
     * finger.
     */
    private boolean isTouchSeekBar = false;
    /**
     * Delay in milliseconds between position polls. It is recomputed by getRefreshInterval when
     * track info arrives while playing.
     */
    private int mRefreshInterval = 200;

    public static void stopMixing(final ChatRoomController chatRoomManager, View view) {
        stopMixingImpl(chatRoomManager, view);
    }

    private static void stopMixingImpl(final ChatRoomController chatRoomManager, View view) {
        // Only asks the mixer to stop; the dialog is not dismissed here and closes only if
        // mixingState then reports a code other than 710 or 711.
        chatRoomManager.getVoiceEngineInstance().getAudioMixer().stopMixingAsync();
    }

    /**
     * Turns milliseconds into zero-padded mm:ss. For example, 65000 gives 1 minute and 5 seconds,
     * so "01:05". Minutes are not capped, so 6000000 gives "100:00". Zero or negative input gives
     * an empty string.
     */
    private static String formatDurationString(int duration) {
        if (duration <= 0) {
            return "";
        }
        int minutes = duration / (1000 * 60);
        int seconds = (duration % (1000 * 60)) / 1000;
        StringBuilder sb = new StringBuilder();
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);
        sb.append(":");
        if (seconds < 10) {
            // Appending the int 0 adds the same character as appending "0".
            sb.append(0);
        }
        sb.append(seconds);
        return sb.toString();
    }

    private static int getEditDialogWidth(Activity activity) {
        // The 20 dp margin is converted once and subtracted once, so it is the total side margin,
        // not 20 dp per side.
        int leftRightMargin = 20;
        return AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, leftRightMargin);
    }

    /**
     * Poll delay is one millisecond per second of track length, clamped to 50–500. For example,
     * 120000 ms gives 120, 30000 ms gives 50, and 900000 ms gives 500; an unknown length (zero or
     * below) also gives 500.
     */
    private static int getRefreshInterval(int totalDuration) {
        if (totalDuration <= 0) {
            return 500;
        }
        int secondsDuration = totalDuration / 1000;
        if (secondsDuration < 50) {
            return 50;
        }
        if (secondsDuration > 500) {
            return 500;
        }
        return secondsDuration;
    }

    public static void updateMusicInfo(EditAudioMixingDialog editAudioMixingDialog, TextView musicTitle, TextView musicTotalDuration, SeekBar seekBar, ChatRoomController chatRoomManager, TextView musicCurrentDuration, Handler h, Runnable refreshMusicProgressTask, String[] strings) {
        editAudioMixingDialog.applyMusicInfo(musicTitle, musicTotalDuration, seekBar, chatRoomManager, musicCurrentDuration, h, refreshMusicProgressTask, strings);
    }

    private void applyMusicInfo(TextView musicTitle, TextView musicTotalDuration, SeekBar seekBar, ChatRoomController chatRoomManager, TextView musicCurrentDuration, Handler h, Runnable refreshMusicProgressTask, String[] strings) {
        // strings[0] is the track name and strings[1] the duration in decimal milliseconds. The
        // duration is parsed before the null check, so a non-numeric entry throws
        // NumberFormatException.
        int duration = Integer.parseInt(strings[1]);
        String musicName = strings[0];
        // A null name or a negative duration closes the dialog. A zero duration is accepted and
        // shows a blank total time.
        if (musicName == null || duration < 0) {
            dismiss();
        } else {
            musicTitle.setText(musicName);
            musicTotalDuration.setText(formatDurationString(duration));
            seekBar.setMax(duration);
            // While paused, the position is read once and polling is cleared. Otherwise the
            // interval is recomputed and the poll is restarted at once, with callbacks removed
            // first so only one chain runs.
            if (isMixingPause) {
                int currentPosition = chatRoomManager.getVoiceEngineInstance().getAudioMixer().getMixingPosition();
                musicCurrentDuration.setText(formatDurationString(currentPosition));
                seekBar.setProgress(currentPosition);
                h.removeCallbacksAndMessages(null);
            } else {
                mRefreshInterval = getRefreshInterval(duration);
                h.removeCallbacksAndMessages(null);
                h.post(refreshMusicProgressTask);
            }
        }
    }

    public static void togglePlayPause(EditAudioMixingDialog editAudioMixingDialog, ChatRoomController chatRoomManager, View view) {
        editAudioMixingDialog.handlePlayPause(chatRoomManager, view);
    }

    private void handlePlayPause(ChatRoomController chatRoomManager, View view) {
        // Blocked with a toast while micMuted is set. The icon and isMixingPause change only
        // when mixingState reports the new state.
        if (chatRoomManager.getVoiceEngineInstance().getAudioMixer().micMuted) {
            AppUtils.showShortToast(R.string.error_need_take_mic, getActivity());
            return;
        }
        if (isMixingPause) {
            chatRoomManager.getVoiceEngineInstance().getAudioMixer().resumeMixing();
        } else {
            chatRoomManager.getVoiceEngineInstance().getAudioMixer().pauseMixing();
        }
    }

    public static void openVolumeDialog(EditAudioMixingDialog editAudioMixingDialog, View view) {
        editAudioMixingDialog.showVolumeDialog(view);
    }

    private void showVolumeDialog(View view) {
        // The volume dialog is shown through the parent fragment manager, so it is a sibling of
        // this dialog rather than a child of it.
        new EditMixingVolumeDialog().show(getParentFragmentManager(), "editvolume");
    }

    public static void openMusicPreset(EditAudioMixingDialog editAudioMixingDialog, ChatRoomController chatRoomManager, View view) {
        editAudioMixingDialog.showMusicPreset(chatRoomManager, view);
    }

    private void showMusicPreset(ChatRoomController chatRoomManager, View view) {
        // Uses the same micMuted check as play/pause; the preset chooser opens only when the mic
        // is not muted.
        if (chatRoomManager.getVoiceEngineInstance().getAudioMixer().micMuted) {
            AppUtils.showShortToast(R.string.error_need_take_mic, getActivity());
            return;
        }
        new MusicPresetDialog().show(getParentFragmentManager(), "music_preset");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_audio_mixing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ColorDrawable(0) is fully transparent, so only the inflated layout paints the dialog's
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        int w = getEditDialogWidth(getActivity());
        getDialog().getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        ImageView action = view.findViewById(R.id.iv_action);
        // Every poll goes through this one Handler, so removeCallbacksAndMessages(null) cancels
        // all pending refreshes at once.
        Handler h = new Handler();
        ChatRoomController chatRoomManager = ChatRoomController.getInstance(getActivity(), false);

        // state 710: playing, 711: paused, anything else closes the dialog
        chatRoomManager.getVoiceEngineInstance().getAudioMixer().mixingState.observe(getViewLifecycleOwner(), codes -> {
            if (codes[0] == 710) {
                action.setImageResource(R.drawable.ch_show_music_pause_small);
                isMixingPause = false;
            } else if (codes[0] == 711) {
                action.setImageResource(R.drawable.ch_show_music_play_small);
                isMixingPause = true;
                // Pausing clears the poll. On 710 nothing is posted here, so polling restarts
                // through track info or the next ON_START.
                h.removeCallbacksAndMessages(null);
            } else {
                dismiss();
            }
        });
        TextView musicTitle = view.findViewById(R.id.tv_name);
        TextView musicTotalDuration = view.findViewById(R.id.tv_progress_total);
        SeekBar seekBar = view.findViewById(R.id.progress_seek);
        TextView musicCurrentDuration = view.findViewById(R.id.tv_progress);
        Runnable refreshMusicProgressTask = new Runnable() {
            @Override
            public void run() {
                // The poll stops reposting itself once the fragment is detached.
                if (isDetached()) {
                    return;
                }
                if (!isTouchSeekBar && !isMixingPause) {
                    int currentPosition = chatRoomManager.getVoiceEngineInstance().getAudioMixer().getMixingPosition();
                    // A position is shown only if it lies within 0 and the seek bar max, so
                    // negative values or positions past the known duration leave the display
                    // unchanged.
                    if (currentPosition >= 0 && seekBar.getMax() >= currentPosition) {
                        musicCurrentDuration.setText(formatDurationString(currentPosition));
                        seekBar.setProgress(currentPosition);
                    }
                }
                // Clearing before reposting keeps a single chain, even when the task was also
                // posted by applyMusicInfo or ON_START.
                h.removeCallbacksAndMessages(null);
                h.postDelayed(this, mRefreshInterval);
            }
        };
        chatRoomManager.getVoiceEngineInstance().getAudioMixer().mixingStateLiveData.observe(getViewLifecycleOwner(),
                strings -> updateMusicInfo(this, musicTitle, musicTotalDuration, seekBar, chatRoomManager, musicCurrentDuration, h, refreshMusicProgressTask, strings));
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // ON_START resumes polling after one interval unless paused, and ON_STOP clears all
            // callbacks, so nothing polls while the dialog is hidden.
            if (event.equals(Lifecycle.Event.ON_START)) {
                if (!isMixingPause) {
                    h.postDelayed(refreshMusicProgressTask, mRefreshInterval);
                }
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                h.removeCallbacksAndMessages(null);
            }
        });
        action.setOnClickListener(v -> togglePlayPause(this, chatRoomManager, v));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the elapsed label here; progress set by the poll
                    // already writes the label itself.
                    musicCurrentDuration.setText(formatDurationString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only on release, using the final progress in milliseconds. The
                // flag is then cleared so the poll can write positions again.
                chatRoomManager.getVoiceEngineInstance().getAudioMixer().seekMixing(seekBar.getProgress());
                isTouchSeekBar = false;
            }
        });
        view.findViewById(R.id.close).setOnClickListener(v -> stopMixing(chatRoomManager, v));
        view.findViewById(R.id.volume).setOnClickListener(v -> openVolumeDialog(this, v));
        view.findViewById(R.id.iv_select_music).setOnClickListener(v -> openMusicPreset(this, chatRoomManager, v));
    }

    /**
     * Volume sub-dialog with the same width and bottom anchoring as its parent. Its seek bar runs
     * 0 to 100 and starts at the publish volume, and each user move calls setMixingVolume
     * immediately, without waiting for release.
     */
    public static class EditMixingVolumeDialog extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_edit_audio_mixing_volume, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            int w = getEditDialogWidth(getActivity());
            getDialog().getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            SeekBar seekBar = view.findViewById(R.id.progress_seek);
            seekBar.setMax(100);
            ChatRoomController manager = ChatRoomController.getInstance(getActivity(), false);
            seekBar.setProgress(manager.getVoiceEngineInstance().getAudioMixer().getPublishVolume());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        manager.getVoiceEngineInstance().getAudioMixer().setMixingVolume(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }
}
