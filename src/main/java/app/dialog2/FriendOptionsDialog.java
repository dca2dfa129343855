/*
 * Builds and handles a per-user options menu. onStart derives the item labels from three checks:
 * whether a chat summary exists for the user, the nullable block status, and whether the user has
 * no last-seen value. It shows the labels in a StringListAdapter. ItemClickListener maps a tapped
 * label back to its action by comparing it with the same resource strings, so the label text
 * itself is the action key. Actions lead to a removal confirmation alert, to ChatManager.addFriend
 * through removeFriend, to a profile request or block dialog, or to an AliasDialog. The menu
 * dismisses itself after every tap.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.billing.AppUtils;
import app.callbacks2.ChatRowBinder;
import app.effect.AvatarCache;
import app.effect.ProfileInfo;
import app.effect.UserProfile;
import app.theme.ThemeHelper;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import common.customview.CustomAlertBuilderNew;
import common.customview.RoundDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;

/*
    Options list for a user: friend add/remove, block/unblock and set alias.
*/
public final class FriendOptionsDialog extends Dialog {
    private Activity activity;
    private  UserProfile buddy;
    /**
     * Null means the block state is unknown, and then no block or unblock item is offered.
     */
    private ProfileInfo blockStatus;


    public FriendOptionsDialog(Activity activity, UserProfile buddy, ProfileInfo blockStatus) {
        super(activity, R.style.dialog);
        AppUtils.setDialogDim(this, 0.75f);
        final HashMap<String, Drawable> drawables = ThemeHelper.drawableMap;

        // The content view is set here so that onStart can find the list view every time the
        // dialog starts.
        setContentView(R.layout.dialog_list);
        this.activity = activity;
        this.buddy = buddy;
        this.blockStatus = blockStatus;
    }


    @Override
    protected final void onStart() {
        super.onStart();

        final ListView lv = findViewById(android.R.id.list);
        ThemeHelper.setViewBackground(lv);
        ThemeHelper.tintSelector(lv);
        final UserProfile buddy = this.buddy;
        final String userId = buddy.userId;
        final Activity activity = this.activity;
        // Recomputed on every start; both the remove/add label and whether Set alias appears
        // follow from it.
        final boolean isFriend = ChatHelper.hasChatSummary(activity, userId);
        final int removeStringId = isFriend ? R.string.ctx_remove_from_friend_list : R.string.ctx_add_friend;
        final int blockStringId;
        ProfileInfo blockStatus = this.blockStatus;
        // blockStringId 0 marks "no block item"; the click handler tests for it before calling
        // getString.
        if(blockStatus == null) {
            blockStringId = 0;
        } else if(blockStatus.isBuddyActive()) {
            blockStringId = R.string.ctx_unblock;
        } else {
            blockStringId = R.string.ctx_block;
        }
        
        List<String> list = new ArrayList<>();
            // Example: a user with a last-seen value, a chat summary and a non-null status whose
            // isBuddyActive() is true gets [unblock, set alias]. The same user with
            // isBuddyActive() false gets [block, remove, set alias]. A user with no last-seen
            // value and no summary gets only the literal ACCOUNT REMOVED item.
            if(buddy.hasNoLastSeen()) {
                if(isFriend) {
                    list.add(activity.getString(removeStringId));
                } else {
                    list.add("ACCOUNT REMOVED");
                }
            }else {
                if(blockStringId !=0) {
                    list.add(activity.getString(blockStringId));
                    // blockStatus is non-null here, because blockStringId is non-zero only when it
                    // was.
                    if(!blockStatus.isBuddyActive()){
                        list.add(activity.getString(removeStringId));
                    }
                }else {
                    list.add(activity.getString(removeStringId));
                }
                if (isFriend) {
                    list.add(activity.getString(R.string.set_alias));
                }
            }

        // The array keeps the list order, which is also the adapter order, so a click position
        // indexes the same label the user saw.
        final String[] items = new String[list.size()];
        for(int i =0, n= items.length; i < n; i++) {
            items[i] = list.get(i);
        }
        
        lv.setAdapter(new StringListAdapter(activity, items));
        lv.setOnItemClickListener(new ItemClickListener(items, removeStringId, blockStringId));
    }

    /**
     * Handles a tap in the options list; owner is the dialog that shows the list.
     */
    final class ItemClickListener implements AdapterView.OnItemClickListener {
            final FriendOptionsDialog owner = FriendOptionsDialog.this;
            final String[] items;
            final int removeStringId;
            final int blockStringId;

            ItemClickListener(String[] items, int removeStringId, int blockStringId) {
                this.items = items;
                this.removeStringId = removeStringId;
                this.blockStringId = blockStringId;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Branches are tried in order and compared by text, so two actions whose labels
                // resolve to the same string would route to the first matching branch.
                final String selectedString = items[position];
                if (selectedString.equals(activity.getString(R.string.report_abuse))) {
                    ChatHelper.setCurrentChatId(buddy.userId);
                    // report abuse dialog
                    getActivity(FriendOptionsDialog.this).showDialog(1204);
                }else if(selectedString.equals("ACCOUNT REMOVED")){
                    // do nothing for now
                }else if(selectedString.equals(activity.getString(removeStringId))) {
                    // The summary is checked again at tap time: with one, removal is confirmed
                    // through an alert; without one, removeFriend sends an add request.
                    ChatManager.getInstance();
                    if(ChatHelper.hasChatSummary(getActivity(FriendOptionsDialog.this), getBuddy(FriendOptionsDialog.this).userId)) {
                        // Reserved ids get no alert, though the menu still closes further below.
                        if (AppUtils.isReservedId(getBuddy(FriendOptionsDialog.this).userId)) {
                            // nothing to do for reserved ids
                        } else {
                            String displayName = getBuddy(FriendOptionsDialog.this).getDisplayNameOrFallback(getActivity(FriendOptionsDialog.this));
                            CustomAlertBuilderNew alertBuilder = new CustomAlertBuilderNew(getActivity(FriendOptionsDialog.this), 1)
                                    .setBanner(R.drawable.alert_dialog_banner_bkg,
                                    R.drawable.alert_dialog_banner_img);
                            final ExecutorService executor = AccountSession.executor;
                            // A cached avatar becomes a round top icon; without one, the default
                            // request icon is used.
                            Bitmap bmp = AvatarCache.getBitmap(getBuddy(FriendOptionsDialog.this).userId);
                            if (bmp == null) {
                                alertBuilder = alertBuilder.setTopIcon(R.drawable.img_add_request_big);
                            } else {
                                Drawable dr = new RoundDrawable(getActivity(FriendOptionsDialog.this), bmp);
                                alertBuilder = alertBuilder.setTopIcon(dr);
                            }
                            AlertDialog ad = alertBuilder.setTitle(R.string.ctx_remove_from_friend_list)
                                    .setMessage(getActivity(FriendOptionsDialog.this).getString(R.string.ctx_remove_from_friend_list_ask, displayName))
                                    .show();
                            // The listeners are attached after show() and receive the shown
                            // AlertDialog so that they can act on that instance.
                            alertBuilder.setOnActionListener(R.string.yes, new ItemDialogClickListener(this, ad,activity));
                            alertBuilder.setOnActionCancelListener(R.string.cancel,
                                    new DialogClickListener(ad, 0));
                        }

                    } else {
                        removeFriend(FriendOptionsDialog.this);
                    }
                }else if(blockStringId !=0 && selectedString.equals(activity.getString(blockStringId))){
                    final HolderUpdateCallback callback = new HolderUpdateCallback(this);
                    // When the unblock label was shown, the profile is requested with
                    // HolderUpdateCallback; otherwise the block dialog opens.
                    if(getBlockStatus(FriendOptionsDialog.this) !=null && getBlockStatus(FriendOptionsDialog.this).isBuddyActive()){
                        ChatManager.getInstance().requestProfile(getActivity(FriendOptionsDialog.this), getBuddy(FriendOptionsDialog.this).userId, false, callback);
                    }else {
                        ChatRowBinder.showBlockDialog(getActivity(FriendOptionsDialog.this), getBuddy(FriendOptionsDialog.this));
                    }
                }
                else if(selectedString.equals(activity.getString(R.string.set_alias))) {
                            new AliasDialog(getActivity(FriendOptionsDialog.this),
                                    getBuddy(FriendOptionsDialog.this)).show();
                    }
                // Runs after every branch, including the ones that do nothing; a failure while
                // dismissing is ignored.
                try {
                    dismiss();
                } catch (Exception e) {
                   // ignore
                }
            }

    }
    /**
     * Static accessors used by the inner listener and by other classes in this package.
     */
    static UserProfile getBuddy(FriendOptionsDialog d) {
        return d.buddy;
    }

    static Activity getActivity(FriendOptionsDialog d) {
        return d.activity;
    }
    static ProfileInfo getBlockStatus(FriendOptionsDialog d){
        return d.blockStatus;
    }
    /**
     * Looks up an optional message for the user in AccountSession.stringCache, which is null when
     * absent. It passes that message to ChatManager.addFriend together with a FriendAddCallback
     * that receives this dialog.
     */
    static void removeFriend(FriendOptionsDialog dialog) {
        String alias = null;
        if (AccountSession.stringCache.containsKey(dialog.buddy.userId)) {
            alias = AccountSession.stringCache.get(dialog.buddy.userId);
        }
        final ChatManager cc = ChatManager.getInstance();
        final Activity act = dialog.activity;
        final String userId = dialog.buddy.userId;
        final String userMsg = alias;

        cc.getClass();
        ChatManager.addFriend(act, userId, userMsg, false, false,
                new FriendAddCallback(dialog));
    }


}
