package app.chatutil;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;

import com.velbetro.sayhi.BubbleChatActivity;

/**
 * mode 0 expects a FragmentActivity and a String and shows a long toast. Any other mode expects a
 * ChatFragment and a Context and forwards them to loadInfo. Wrong types throw
 * ClassCastException when run.
 */
public final class DispatchRunnable implements Runnable {

    public final int mode;
    public final Object subject;
    public final Object argument;

    public DispatchRunnable(int mode, Object subject, Object argument) {
        this.mode = mode;
        this.subject = subject;
        this.argument = argument;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                runTask0(subject, argument);
                break;
            default:
                runTask1(subject, argument);
        }
    }

    private void runTask0(Object subject, Object argument) {
        final FragmentActivity activity = (FragmentActivity) subject;
        final String s = (String) argument;
        AppUtils.showLongToast(activity, s);
    }

    private void runTask1(Object subject, Object argument) {
        final BubbleChatActivity.ChatFragment chatFragment = (BubbleChatActivity.ChatFragment) subject;
        final Context context = (Context) argument;

        BubbleChatActivity.ChatFragment.loadInfo(chatFragment, context);
    }
}
