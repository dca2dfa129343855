/*
 * Shows the option list for a long-pressed chat message and runs the picked option. The dialog
 * reads the selected message from the hosting activity's ChatAdapter, so the activity must
 * implement ChatAdapterProvider. The constructor wires row taps to onOptionSelected through
 * MessageItemClickListener, or to onDeleteSelected through DeleteItemClickListener when the
 * profile is the message center; onStart then fills the rows to match. Each handled option acts on
 * the adapter's selected position and dismisses the dialog.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.AppUtils;
import app.billing.PermissionManager;
import app.ui.ChatAdapterProvider;
import app.chatutil.ServerUrls;
import app.chatutil.MessageTextUtils;
import app.effect.UserProfile;
import app.social.ui.ChatAdapter;
import app.theme.ThemeHelper;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.io.File;
import java.util.HashMap;

import live.alohanow.R;

public final class MessageDialog extends Dialog {

    /**
     * Renders each option as a plain TextView row; the root of simple_list_item must be a
     * TextView, because getView casts it.
     */
    final class OptionsAdapter extends ArrayAdapter<String> {

        private final String[] items;
        private final LayoutInflater inflater;
        private final int layoutRes;

        public OptionsAdapter(Activity activity, String[] items) {
            super(activity, R.layout.simple_list_item, items);
            this.inflater = activity.getLayoutInflater();
            this.layoutRes = R.layout.simple_list_item;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The text color is set only when a row is inflated; recycled rows already carry it.
            if (convertView == null) {
                convertView = inflater.inflate(layoutRes, parent, false);

                // 텍스트 색상은 검정
                ((TextView) convertView).setTextColor(0xFF000000);
            }
            ((TextView) convertView).setText(items[position]);
            return convertView;
        }
    }


    /**
     * Profile the dialog was opened for; its userId together with a message time identifies the
     * message to delete.
     */
    private final UserProfile message;
    private final ListView list;
    private final Activity activity;

    /**
     * Positions follow the message_text_long_click arrays: 0 stores the details for MessageDetailsDialog and
     * opens activity dialog 1194, 1 copies, saves or favourites, 2 deletes one message, and 3
     * (offered for a failed message) sends it again under its time.
     */
    public static void onOptionSelected(final MessageDialog self, final UserProfile message,
                                        final Activity act, final PermissionManager manager,int position) {

        Activity activity = self.activity;
        try {

            // If the activity is not a ChatAdapterProvider the cast throws, the outer catch logs
            // it and the dialog stays open.
            ChatAdapter adapter = ((ChatAdapterProvider) activity).getChatAdapter();
            int clickedIndex = adapter.getSelectedPosition();
            switch (position) {


                case 0: {
                    final long messageTimestamp =  adapter.getMessageTime(clickedIndex);
                    MessageDetailsDialog.setDetails(message, adapter.getMessageText(clickedIndex),
                            messageTimestamp, adapter.isOutgoing(adapter.getSelectedPosition()));
                    activity.showDialog(1194);
                    self.dismiss();
                }
                    break;


                case 1: { // copy to clipboard or save (picture)
                    String sb = adapter.getMessageText(clickedIndex);
                    final int messageType = MessageTextUtils.getMessageType(sb);
                    // For type 3 the first four characters of the text are dropped and the rest is
                    // appended to ServerUrls.localDir to form the file path, so "XXXXpic.jpg"
                    // yields a path ending in "pic.jpg". Text shorter than four characters throws,
                    // is logged, and is appended whole.
                    if (messageType == 3) {
                        final StringBuilder builder = new StringBuilder().append(ServerUrls.localDir);
                        try {
                            sb = sb.substring(4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        builder.append(sb);
                        File file = new File(builder.toString());
                        // Saving goes through the PermissionManager; PicSavedCallback shows its
                        // toast when the save reports back, after this dialog has already been
                        // dismissed below.
                        AppUtils.saveImageToGallery(act,manager,file,
                                new PicSavedCallback(self));
                    } else if(messageType == 12){
                        SmileyPanel.addToRecent(activity, sb);
                        final Toast t = Toast.makeText(activity,activity.getString(R.string.action_add_favourite), Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        t.show();
                    } else {
                        // Other messages copy their preview text rather than the raw stored text.
                        final String previewText = MessageTextUtils.getPreviewText(activity,sb).toString();
                        ChatHelper.copyToClipboard(activity, previewText);
                    }
                    self.dismiss();

                }
                break;

                case 2: { //delete current message
                    final long messageTimestamp =  adapter.getMessageTime(clickedIndex);
                    // A message is identified by the profile's user id and its timestamp.
                    ChatHelper.deleteMessage(activity.getContentResolver(), message.userId, messageTimestamp);
                    self.dismiss();
                }
                break;
                case 3: {
                    final long messageTimestamp =  adapter.getMessageTime(clickedIndex);
                    ChatManager.getInstance();
                    try {
                        // Failures are logged, and the dialog still closes.
                        AccountSession.getInstance(act).fetchNext(messageTimestamp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    self.dismiss();
                }
                break;

                default: break;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message-center dialogs list a single delete row, so only position 0 acts; it deletes the
     * same way as option 2 of onOptionSelected.
     */
    public static void onDeleteSelected(final MessageDialog self, final UserProfile message,
                                        int position) {
        Activity activity = self.activity;
        try {
            ChatAdapter adapter = ((ChatAdapterProvider) activity).getChatAdapter();
            int clickedIndex = adapter.getSelectedPosition();
            switch (position) {
                case 0: {
                    final long messageTimestamp =  adapter.getMessageTime(clickedIndex);
                    ChatHelper.deleteMessage(activity.getContentResolver(), message.userId, messageTimestamp);
                    self.dismiss();
                }
                break;
                default: break;

            }

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets PicSavedCallback reach the private activity for its toast.
     */
    static Activity getActivity(MessageDialog dlg) {
        return dlg.activity;
    }

    public MessageDialog(final Activity context, UserProfile m, final PermissionManager manager) {
        super(context, R.style.dialog);
        // Dims what lies behind the dialog to 65 percent before the content is set.
        AppUtils.setDialogDim(this, 0.65F);
        activity = context;
        message = m;
        final HashMap<String, Drawable> colorMap = ThemeHelper.drawableMap;
        setContentView(R.layout.dialog_message_item);

        list = findViewById(android.R.id.list);
        ThemeHelper.tintSelector(list);

        // A null profile falls through to the full option handler.
        if(m != null && m.isMessageCenter()) {
            list.setOnItemClickListener(new DeleteItemClickListener(this, m));
        } else {
            list.setOnItemClickListener(new MessageItemClickListener(this, m, context, manager));
        }
    }

    @Override
    protected void onStart() {
        // The options are rebuilt each time the dialog starts, from the adapter's current
        // selection.
        final Activity act = activity;
        super.onStart();
        final String[] list;
        boolean isSelectedFailed = false;
        String msgText2Check = "";
        try {
            final ChatAdapter adapter = ((ChatAdapterProvider) act).getChatAdapter();
            isSelectedFailed = adapter.isSelectedFailed();
            final int clickedIndex = adapter.getSelectedPosition();
            msgText2Check = adapter.getMessageText(clickedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the adapter lookup failed, isSelectedFailed stays false and the text stays empty, so
        // the base array is chosen.
        int arrayResId = -1;
        // Message-center profiles get only a delete row, matching onDeleteSelected.
        if(message.isMessageCenter()) {
            arrayResId = -1;
        } else {
            if(isSelectedFailed) {
                // A failed message uses the _plus array, which offers the resend option at
                // position 3.
                arrayResId = R.array.message_text_long_click_plus;
            }else{
                arrayResId = R.array.message_text_long_click;
            }
        }

        if(arrayResId != -1) {
            list = act.getResources().getStringArray(arrayResId);
            final int msgType = MessageTextUtils.getMessageType(msgText2Check);
            // Row 1 is relabeled to match case 1 of onOptionSelected: save for pictures, favourite
            // for type 12; other types keep the array's label.
            if(msgType == 3) {
                list[1] = act.getString(R.string.save);
            } else if(msgType == 12) {
                list[1] = act.getString(R.string.favourite);
            }
        } else {
            list = new String[1];
            list[0] = act.getString(R.string.delete);
        }
        // create an adapter
        OptionsAdapter adapter = new OptionsAdapter(act,list);
        this.list.setAdapter(adapter);
    }

}
