/*
 * Click handler for a button with two roles. With an empty input it launches the platform speech
 * recognizer through the supplied launcher. With text present it passes the text and the adapter's
 * messages to ZenraRiaFragment.sendChatGptMessage on the worker pool. The recognizer's result goes
 * to whatever callback the launcher was registered with, not back to this class.
 */
package app.zenraria.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import callback.UpdateCallback;
import app.chatutil.ServerUrls;
import androidx.activity.result.ActivityResultLauncher;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

import java.util.ArrayList;
import java.util.Locale;

public final class SpeechRecognizeClickListener implements View.OnClickListener {
    public final ZenraRiaFragment fragment;
    public final EditText editText;
    public final ActivityResultLauncher launcher;
    public final ZenraRiaFragment.MessageAdapter adapter;

    public SpeechRecognizeClickListener(ZenraRiaFragment zenraRiaFragment, EditText editText, ActivityResultLauncher intentLauncher, ZenraRiaFragment.MessageAdapter messageAdapter) {
        this.fragment = zenraRiaFragment;
        this.editText = editText;
        this.launcher = intentLauncher;
        this.adapter = messageAdapter;
    }

    @Override
    public final void onClick(View view) {
        ActivityResultLauncher intentLauncher = this.launcher;
        int i = ZenraRiaFragment.NO_OP_FLAG;
        ZenraRiaFragment zenraRiaFragment = this.fragment;
        Fragment hostFragment = zenraRiaFragment;
        EditText editText = this.editText;
        // Empty input starts speech recognition, otherwise the typed text is sent
        if (TextUtils.isEmpty(editText.getText().toString())) {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            // free_form selects the general dictation model rather than the web-search model.
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
            try {
                intentLauncher.launch(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(zenraRiaFragment.getActivity(), " " + e.getMessage(), 0).show();
                return;
            }
        }
        // The text, message list and context are all read here on the click thread, and the lambda
        // captures those values for the worker.
        String obj = editText.getText().toString();
        ArrayList messages = this.adapter.getMessages();
        UpdateCallback sendResultCallback = new ReadyUpdateCallback(zenraRiaFragment, editText);
        // getContext returns null once the fragment is detached, and the worker receives whatever
        // value it returns at this moment.
        Context context = zenraRiaFragment.getContext();
        // sendChatGptMessage runs on the shared worker pool; its outcome comes back through
        // ReadyUpdateCallback, which holds the fragment and input field.
        ServerUrls.workerPool.execute(() -> ZenraRiaFragment.sendChatGptMessage(sendResultCallback, obj, messages, context, hostFragment));
    }
}
