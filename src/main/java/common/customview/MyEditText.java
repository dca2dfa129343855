/*
 * onCreateInputConnection announces the image MIME types to the keyboard and wraps the connection
 * so committed content reaches the listener. The listener is captured when the connection is
 * created, so setting it later takes effect only once the keyboard asks for a new connection.
 */
package common.customview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Edit text that accepts images committed by the keyboard (stickers, GIFs) and hands them to a
 * KeyBoardInputCallbackListener. Without a listener the keyboard is offered no image types.
 */
public class MyEditText extends AppCompatEditText {

    public interface KeyBoardInputCallbackListener {
        void onCommitContent(InputContentInfoCompat info, int flags, Bundle opts);
    }

    /**
     * Announced to the keyboard so it may commit GIF, PNG, JPEG or WebP content into this field.
     */
    private static final String[] IMAGE_MIME_TYPES = {"image/gif", "image/png", "image/jpeg", "image/webp"};

    private KeyBoardInputCallbackListener keyBoardInputCallbackListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyBoardInputCallbackListener(KeyBoardInputCallbackListener listener) {
        keyBoardInputCallbackListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        final KeyBoardInputCallbackListener listener = keyBoardInputCallbackListener;
        // A null connection is returned as is; without a listener editorInfo is left with no
        // content types.
        if (ic == null || listener == null) {
            return ic;
        }
        EditorInfoCompat.setContentMimeTypes(editorInfo, IMAGE_MIME_TYPES);
        // Returning true tells the keyboard the content was taken; false when the read permission
        // cannot be obtained, and then the listener is not called.
        return InputConnectionCompat.createWrapper(ic, editorInfo, (info, flags, opts) -> {
            // On API 25+ the content may only be read after its permission was requested.
            if (Build.VERSION.SDK_INT >= 25
                    && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // Called for each accepted commit with the flags and options as the keyboard sent
            // them.
            listener.onCommitContent(info, flags, opts);
            return true;
        });
    }
}
