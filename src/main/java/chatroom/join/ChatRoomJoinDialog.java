/*
 * Gets the user into a chat room that lives in the on-demand "chatroom" module. launch() opens the
 * room at once when that module is already installed. Otherwise it shows this dialog, which starts
 * the module install and keeps the returned session id. It then follows that session's state
 * updates through ProgressListener, which is registered only between resume and pause of the
 * dialog's view via LifecycleListener. A download shows a percentage, a finished install opens the
 * room, and failure, cancellation or dismissal ends the dialog, cancelling any unfinished install.
 */
package chatroom.join;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import com.melrabex.chatroulette.request.RequestSession;
import com.google.android.gms.tasks.Task;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import java.util.Calendar;

import live.alohanow.R;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;

public class ChatRoomJoinDialog extends DialogFragment {
    private TextView statusView;
    /**
     * Room to open after the install; read from the "rid" argument in onViewCreated, and null when
     * none was given.
     */
    private String roomId = null;
    /**
     * Install session id from startInstall; it stays -1 until the request succeeds, and while it
     * is -1 onDismiss cancels nothing.
     */
    private int requestId = -1;

    private SplitInstallManager client;

    /**
     * A single instance, so the same object is registered and later unregistered.
     */
    private final ProgressListener progressListener = new ProgressListener(this);


    /**
     * Called from LifecycleListener, so the dialog receives install updates only while its view is
     * resumed; updates arriving while paused are not delivered to it.
     */
    public static void onLifecycleEvent(ChatRoomJoinDialog dialog, Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_RESUME)) {
            dialog.client.registerListener(dialog.progressListener);
        } else if (event.equals(Lifecycle.Event.ON_PAUSE)) {
            dialog.client.unregisterListener(dialog.progressListener);
        }
    }

    /**
     * Receives the outcome of startInstall through TaskCompleteListener kind 0. On success the
     * result is the session id that onProgressUpdate and onDismiss match against. On failure it
     * prints the error, shows a try-later toast and closes the dialog, and any exception raised
     * while doing so is only printed.
     */
    public static void onRequestComplete(ChatRoomJoinDialog dialog, Task task) {
        if (task.isSuccessful()) {
            dialog.requestId = (int) task.getResult();
        } else {
            try {
                //noinspection ThrowableResultOfMethodCallIgnored
                task.getException().printStackTrace();
                AppUtils.showShortToast(R.string.error_try_later, dialog.getActivity());
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onProgressUpdate(ChatRoomJoinDialog dialog, SplitInstallSessionState progress) {
        // Updates from any other install session are ignored.
        if (progress.sessionId() == dialog.requestId) {
            // state 2 reports progress, 5 opens the room, 6 and 7 only close the dialog
            switch (progress.status()) {
                case 6:
                case 7:
                    dialog.dismiss();
                    break;
                case 2:
                    final long total = progress.totalBytesToDownload();
                    // Guards against division by zero before the size is known; e.g. 512 of 2048
                    // bytes gives 512*100/2048 = 25%, with integer division rounding down.
                    if (total > 0) {
                        dialog.statusView.setText((progress.bytesDownloaded() * 100 / total) + "%");
                    }
                    break;
                case 5:
                    // Makes the newly installed module's code and resources available to the app
                    // context before an activity from that module is started.
                    SplitCompat.install(dialog.getContext().getApplicationContext());
                    dialog.dismiss();
                    openChatRoom(dialog.getActivity(), dialog.roomId);
                    break;

            }

        }
    }

    /**
     * Starts the room list activity from the module, passing the signed-in account and an optional
     * room id. It stops with a toast instead when there is no request session id, or when the
     * special room id is outside its time window.
     */
    private static void openChatRoom(Activity activity, String roomId) {
        if (TextUtils.isEmpty(RequestSession.sSessionId)) {
            AppUtils.showShortToast(R.string.error_try_later, activity);
            return;
        }
        // Only this room id is limited to a window between two fixed calendar bounds, checked
        // against ChatManager.getServerTimeMillis().
        if (TextUtils.equals(roomId, "RD_001")) {
            long serverTime = ChatManager.getServerTimeMillis();
            Calendar now = Calendar.getInstance();
            long timeDiff = 0;
            now.set(2024, 2, 10, 0, 0, 0);
            final long ts1 = now.getTimeInMillis();
            now.set(2024, 3, 9, 0, 0, 0);
            final long ts2 = now.getTimeInMillis();
            // timeDiff stays 0 inside the window. It is negative before the start, holding the
            // time left, and positive after the end.
            if (ts1 > serverTime) {
                timeDiff = serverTime - ts1;
            } else if (ts2 < serverTime) {
                timeDiff = serverTime - ts2;
            }
            if (timeDiff != 0) {
                if (timeDiff > 0) {

                    AppUtils.showShortToast(R.string.activity_ended, activity);
                } else {
                    timeDiff = -timeDiff;

                    // More than one whole day left shows days; otherwise it shows hours and
                    // minutes, e.g. 5,430,000 ms gives 1 hour and 1,830,000 / 60,000 = 30 minutes.
                    int rd = (int) (timeDiff / (1000 * 60 * 60 * 24));
                    String s;
                    if (rd > 1) {
                        s = activity.getString(R.string.will_start_in_days, rd);
                    } else {
                        rd = (int) (timeDiff / (1000 * 60 * 60));
                        int ds = (int) ((timeDiff % (1000 * 60 * 60)) / (1000 * 60));
                        s = activity.getString(R.string.will_start_in_hours_mintues, rd, ds);

                    }
                    AppUtils.showShortToast(activity, s);
                }
                return;
            }
        }

        try {
            final Intent intent = new Intent();
            // The component is named explicitly by class name, so starting it throws
            // ActivityNotFoundException when that class is absent from the app.
            intent.setClassName(activity, "com.chatroom.app.ChatRoomListAHAActivity");
            intent.putExtra("live.aha.dt", AccountSession.userId);
            intent.putExtra("live.aha.dt2", AccountSession.nickname);
            intent.putExtra("live.aha.dt3", AccountSession.imageUrls);
            intent.putExtra("live.aha.dt4", AccountSession.gender);
            // Without a room id this extra is left out entirely.
            if (!TextUtils.isEmpty(roomId)) {
                intent.putExtra("live.aha.dt5", roomId);
            }
            // An array of three strings: empty, the VIP flag as "1" or "0", then "0".
            intent.putExtra("live.aha.dt6", new String[]{
                    "",
                    String.valueOf(ChatHelper.isVipActive(activity) ? 1 : 0),
                    String.valueOf(0)});

            activity.startActivity(intent);

            ActivityNavigator.applyBackTransition(activity);
        } catch (ActivityNotFoundException e) {
            AppUtils.showLongToast(R.string.please_update_to_latest_version, activity);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the module already installed, the room opens immediately and no dialog is shown;
     * otherwise the room id travels in the dialog arguments under "rid".
     */
    public static void launch(FragmentActivity activity, String roomId) {
        if (SplitInstallManagerFactory.create(activity).getInstalledModules().contains("chatroom")) {
            openChatRoom(activity, roomId);
            return;
        }
        ChatRoomJoinDialog dialog = new ChatRoomJoinDialog();
        Bundle bundle = new Bundle();
        bundle.putString("rid", roomId);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), ChatRoomJoinDialog.class.getSimpleName());
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_load_anim, container, false);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Closing the dialog for any reason cancels an install that was accepted but has not
        // reached a final state.
        if (requestId != -1 && !client.getSessionState(requestId).isComplete()) {
            client.cancelInstall(requestId);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("rid")) {
            roomId = getArguments().getString("rid");
        }

        statusView = view.findViewById(R.id.tv_msg);
        TextView titleView = view.findViewById(R.id.tv_title);

        // client must be set before the lifecycle observer is added, because onLifecycleEvent uses
        // it on resume.
        client = SplitInstallManagerFactory.create(getActivity());
        // The request installs the "chatroom" feature module, the one launch() checks for.
        SplitInstallRequest request = SplitInstallRequest.newBuilder()
                .addModule("chatroom")
                .build();
        // Kind 0 routes the task result back to onRequestComplete.
        client.startInstall(request).addOnCompleteListener(new TaskCompleteListener(this, 0));
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleListener(this));
    }
}
