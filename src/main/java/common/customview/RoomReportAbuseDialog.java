/*
 * Shows a modal dialog in which the user picks one of six report categories, types a reason of up
 * to 200 characters and submits an abuse report about the id passed to the constructor. A category
 * tap only highlights its label and stores an integer code in type. Submit checks that a category
 * and a non-blank reason exist, hands the work to a worker-pool task and closes the dialog.
 * sendReport gathers matching chat lines into one transcript, then either calls the update
 * listener at once with a no-network code or queues a ReportRunnable. The static handle methods
 * let outside listener and task classes reach the private steps.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.billing.AppUtils;
import app.chatroom.ChatRoomDispatch;
import app.chatroom.RoomDataManager;
import model.ChatMessage;
import app.request.DialogTaskRunnable;
import app.request.ReportRunnable;
import app.chatutil.ServerUrls;

import com.dorraro.voice.ChatRoomController;

import java.util.ArrayList;

import live.alohanow.chatroom.R;

public class RoomReportAbuseDialog extends Dialog {

    /**
     * Joins the current length and the maximum for the counter label, so 12 typed characters show
     * as "12/200".
     */
    private static final String INPUT_DIVIDER = "/";
    /**
     * Used both by the LengthFilter that caps the input and as the right-hand side of the counter
     * text.
     */
    private static final int INPUT_MAX = 200;

    /**
     * Matched against each message's sender when building the transcript, and passed as the roomId
     * argument of ReportRunnable.
     */
    private final String mId;

    /**
     * Holds -1 until a category is tapped, and submitReport rejects any value of 0 or less. The
     * codes are porn 1, violence 2, fraud 3, spam 4, illegal 5 and other 6.
     */
    private int type = -1;
    /**
     * Source of drawables, toasts, the network check and the UI thread for results, so it stays
     * usable after the dialog is dismissed.
     */
    private Activity mActivity;

    public RoomReportAbuseDialog(Activity context, String id) {
        super(context, R.style.MusicDialogStyle);
        mActivity = context;
        mId = id;
    }

    // Entry points used by the listener and task classes of this dialog.
    public static void handleSubmitClick(RoomReportAbuseDialog dialog, EditText text, View view) {
        dialog.submitReport(text, view);
    }

    public static void handleSendResult(RoomReportAbuseDialog dialog, int result) {
        dialog.showSendResult(result);
    }

    public static void handleReportUpdate(RoomReportAbuseDialog dialog, int result, Object data) {
        dialog.postResultToUi(result, data);
    }

    public static void handleCloseClick(RoomReportAbuseDialog dialog, View view) {
        dialog.onCloseClicked(view);
    }

    public static void handleSendReport(RoomReportAbuseDialog dialog, ChatRoomController chatRoomManager, String reason) {
        dialog.sendReport(chatRoomManager, reason);
    }

    public static void handlePornCategoryClick(RoomReportAbuseDialog dialog, TextView porn, TextView spam,
            TextView violence, TextView fraud, TextView illegal, TextView other, View view) {
        dialog.selectPornCategory(porn, spam, violence, fraud, illegal, other, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_dialog_report_abuse);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.btn_close).setOnClickListener(new ContextMenuClickListener(this, 2));

        EditText et_message = findViewById(R.id.edit_input);
        // LengthFilter truncates typing or pasting past 200 characters, so the counter never goes
        // above 200/200.
        et_message.setFilters(new InputFilter[] {new InputFilter.LengthFilter(INPUT_MAX)});

        TextView inputlimitTv = findViewById(R.id.tv_input_limit);
        // Until the first edit the counter shows only "200", not "0/200"; the watcher switches it
        // to the n/200 form.
        inputlimitTv.setText(String.valueOf(INPUT_MAX));

        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs after the change is applied, so this length already includes
                // the edit.
                String inputContentLimit =
                        et_message.getText().length() + INPUT_DIVIDER + INPUT_MAX;
                inputlimitTv.setText(inputContentLimit);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView porn = findViewById(R.id.tv_porn);
        TextView spam = findViewById(R.id.tv_spam);
        TextView violence = findViewById(R.id.tv_violence);
        TextView fraud = findViewById(R.id.tv_fraud);
        TextView illegal = findViewById(R.id.tv_illegal);
        TextView other = findViewById(R.id.tv_other);

        // The porn label goes through CategoryClickListener with the same six views that
        // handlePornCategoryClick forwards to selectPornCategory; the other five labels call their
        // select methods directly.
        porn.setOnClickListener(new CategoryClickListener(this, porn, spam, violence, fraud, illegal, other));
        spam.setOnClickListener(v -> selectSpamCategory(porn, spam, violence, fraud, illegal, other, v));
        violence.setOnClickListener(v -> selectViolenceCategory(porn, spam, violence, fraud, illegal, other, v));
        fraud.setOnClickListener(v -> selectFraudCategory(porn, spam, violence, fraud, illegal, other, v));
        illegal.setOnClickListener(v -> selectIllegalCategory(porn, spam, violence, fraud, illegal, other, v));
        other.setOnClickListener(v -> selectOtherCategory(porn, spam, violence, fraud, illegal, other, v));

        // The submit listener is given the input field, matching the EditText argument of
        // handleSubmitClick.
        findViewById(R.id.bt_action).setOnClickListener(new RankItemClickListener(1, this, et_message));
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Like the other five select methods, this sets the pressed drawable on its own label and the
     * plain one on the other five, so only one label looks chosen. It then overwrites type, so the
     * last tap wins.
     */
    private void selectPornCategory(TextView porn, TextView spam, TextView violence, TextView fraud, TextView illegal,
                                   TextView other, View view) {
        porn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
        spam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        violence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        fraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        illegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        other.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        type = 1;
    }

    private void selectSpamCategory(TextView porn, TextView spam, TextView violence, TextView fraud, TextView illegal,
                                    TextView other, View view) {
        porn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        spam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
        violence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        fraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        illegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        other.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        type = 4;
    }

    private void selectViolenceCategory(TextView porn, TextView spam, TextView violence, TextView fraud,
                                        TextView illegal,  TextView other, View view) {
        porn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        spam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        violence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
        fraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        illegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        other.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        type = 2;
    }

    private void selectFraudCategory(TextView porn, TextView spam, TextView violence, TextView fraud, TextView illegal,
                                    TextView other, View view) {
        porn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        spam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        violence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        fraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
        illegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        other.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        type = 3;
    }

    private void selectIllegalCategory(TextView porn, TextView spam, TextView violence, TextView fraud, TextView illegal,
                                      TextView other, View view) {
        porn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        spam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        violence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        fraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        illegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
        other.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        type = 5;
    }

    private void selectOtherCategory(TextView porn, TextView spam, TextView violence, TextView fraud, TextView illegal,
                                       TextView other, View view) {
        porn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        spam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        violence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        fraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        illegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        other.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
        type = 6;
    }

    private void submitReport(EditText text, View view) {
        // Catches a submit made before any category tap, while type still holds its initial -1.
        if (type <= 0) {
            AppUtils.showShortToast(live.alohanow.R.string.error_need_category, mActivity);
            return;
        }

        // Trimming makes a whitespace-only reason such as "   " count as empty.
        String reason = text.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            AppUtils.showShortToast(live.alohanow.R.string.error_empty_reason, mActivity);
            return;
        }

        ChatRoomController chatRoomManager = ChatRoomController.getInstance(mActivity, false);
        // The report work leaves the UI thread, and the dialog closes right away, so feedback is
        // shown as toasts through mActivity rather than in this dialog.
        ServerUrls.workerPool.execute(new DialogTaskRunnable(this, chatRoomManager, reason));
        dismiss();
    }

    private void showSendResult(int result) {
        // Only 0 counts as success; any other result code shows the send-failed toast.
        if (result == 0) {
            AppUtils.showShortToast(live.alohanow.R.string.action_succeed, mActivity);
        } else {
            AppUtils.showShortToast(live.alohanow.R.string.send_failed, mActivity);
        }
    }

    private void postResultToUi(int result, Object data) {
        // The data argument is ignored. Results can arrive from worker threads, so the
        // ChatRoomDispatch built from the result is run on the activity's UI thread.
        mActivity.runOnUiThread(new ChatRoomDispatch(result, 2, this));
    }

    private void sendReport(ChatRoomController chatRoomManager, String reason) {
        // The current user's id is the first argument of ReportRunnable.
        String userId = chatRoomManager.getCurrentUserId();

        // Collect the text messages of the reported user and of the current user.
        ArrayList<ChatMessage> messages = chatRoomManager.getSeatManager().getMessages();
        StringBuilder builder = new StringBuilder();
        for (ChatMessage message : messages) {
            // Only type-0 messages are kept. For example, if A is mId and B is currentIconKey,
            // then messages A "hi", C "yo" and B "ok" produce "A:hi\nB:ok".
            if (message.getType() == 0 &&
                    (TextUtils.equals(message.getUserId(), mId)
                            || TextUtils.equals(message.getUserId(), RoomDataManager.currentIconKey))) {
                // A newline goes only between entries, with none leading or trailing. If no
                // message matches, the transcript is an empty string.
                if (builder.length() != 0) {
                    builder.append("\n");
                }
                builder.append(message.getUserId());
                builder.append(":");
                builder.append(message.getContent());
            }
        }

        // Copying the fields into locals fixes the values handed to the runnable, so a category
        // tap after this point cannot change the queued report.
        Activity context = mActivity;
        String roomId = mId;
        int type = this.type;
        String chat = builder.toString();
        MusicOrReportUpdateListener listener = new MusicOrReportUpdateListener(this, 1);

        if (!AppUtils.isNetworkConnected(context)) {
            // With no connection, no request is queued: the listener is called at once on the
            // current thread with code 19235 and null data.
            listener.onUpdate(19235, null);
        } else {
            // Arguments in order are the reporter's id, mId as the room id, the category code, the
            // trimmed reason and the chat transcript, followed by the listener.
            ServerUrls.workerPool.execute(new ReportRunnable(userId, roomId, type, reason, chat, listener));
        }
    }
}
