/*
 * Dispatches a finished task by kind. Kind 0 treats the target as a ChatRoomJoinDialog and hands
 * it the install request result. Any other kind treats the target as a Context and, on success
 * only, sends the task's string result through AccountSession.sendRequest; failures of those kinds
 * are ignored.
 */
package chatroom.join;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.velbetro.sayhi.AccountSession;

import com.google.android.gms.tasks.OnCompleteListener;

public final class TaskCompleteListener implements OnCompleteListener {

    public final int kind;
    public final Object target;

    public TaskCompleteListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0:
                ChatRoomJoinDialog.onRequestComplete((ChatRoomJoinDialog) target, task);
                break;
            default:
                Context context = (Context) target;
                if (task.isSuccessful()) {
                    AccountSession.sendRequest(context, (String) task.getResult());
                }
                break;
        }
    }
}
