package app.chatutil;

import android.content.Context;
import android.content.SharedPreferences;

import app.effect.PromptCard;

import com.melrabex.chatroulette.request.ReportRequest;
import com.velbetro.sayhi.ChatManager;

/**
 * Sends a report. If it succeeds and clearPrompt is set, the stored entry for the target is
 * removed from the "CntPrompt" preferences.
 */
public final class ClearPromptTask implements Runnable {


    public final ChatManager manager;
    public final String url;
    public final boolean clearPrompt;
    public final String detail;
    public final Context context;

    public ClearPromptTask(ChatManager manager, String url, boolean clearPrompt, String detail, Context context) {
        this.manager = manager;
        this.url = url;
        this.clearPrompt = clearPrompt;
        this.detail = detail;
        this.context = context;
    }

    @Override
    public void run() {

        final String url = this.url;
        final boolean clearPrompt = this.clearPrompt;
        final String detail = this.detail;
        final Context context = this.context;

        int resultCode;

        try {
            resultCode = new ReportRequest(url, detail, clearPrompt).getJSONResult();
            if (resultCode == 0 && clearPrompt) {
                String id = url;
                try {
                    if (url.startsWith("market://")) {
                        int st = url.indexOf("id=");
                        if (st > -1) {
                            st +=3;
                            String s = url.substring(st);
                            int end = s.indexOf("&");
                            if (end > -1) {
                                id = s.substring(0, end);
                            } else {
                                id = s;
                            }
                        }
                    }
                } catch (Exception ex) {

                }

                // A parse failure leaves the key as the full URL.
                int type = PromptCard.DEFAULT_TYPE;
                SharedPreferences settings = context.getSharedPreferences("CntPrompt", Context.MODE_PRIVATE);
                // Removing a key that is absent has no effect.
                settings.edit().remove(id).apply();
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
