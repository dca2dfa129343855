package app.chatroom;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BkgPreviewActivity;

import app.gift.GiftConfig;
import app.gift.GiftDialog;

public final class ChatRoomClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int kind;

    public ChatRoomClickListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // kind 0 needs a BaseChatRoomActivity. Any other kind closes a BkgPreviewActivity.
        switch (kind) {
            case 0: {
                BaseChatRoomActivity chatRoom = (BaseChatRoomActivity) activity;
                // The shared base URL gets a default before the check only when it is unset. The gift
                // dialog is shown only when the URL is non-empty.
                if (TextUtils.isEmpty(GiftConfig.baseUrl)) {
                    GiftConfig.baseUrl = "https://cdn.example/";
                }
                if (!TextUtils.isEmpty(GiftConfig.baseUrl)) {
                    // The "giftdlg" tag lets the fragment manager find this dialog again.
                    new GiftDialog().show(chatRoom.getSupportFragmentManager(), "giftdlg");
                }
                break;
            }
            default:
                ((BkgPreviewActivity)activity).finish();
                break;
        }
    }
}
