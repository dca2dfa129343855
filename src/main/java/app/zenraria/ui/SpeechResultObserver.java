/*
 * Receives the speech recognizer's ActivityResult and writes the best recognition candidate into
 * the edit text.
 */
package app.zenraria.ui;

import android.widget.EditText;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;

import androidx.activity.result.ActivityResultCallback;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class SpeechResultObserver implements ActivityResultCallback {
    public final EditText editText;

    public SpeechResultObserver(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        int i = ZenraRiaFragment.NO_OP_FLAG;
        // Only RESULT_OK (-1) with data is used; cancelled or dataless results leave the field
        // unchanged.
        if (activityResult != null && activityResult.getResultCode() == -1 && activityResult.getData() != null) {
            ArrayList<String> stringArrayListExtra = activityResult.getData().getStringArrayListExtra("android.speech.extra.RESULTS");
            // Results are ordered best match first, so ["hello there", "hello their"] gives hello
            // there, and an empty list clears the field.
            this.editText.setText(stringArrayListExtra.size() == 0 ? "" : stringArrayListExtra.get(0));
        }
    }
}
