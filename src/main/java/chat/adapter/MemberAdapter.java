/*
 * Keeps its own copy of the room's users and binds each row with avatar, name and crown. Whether
 * the seat and mute buttons show is read live from the ChatRoomController singleton at bind time.
 * Clicks are turned into an (view, id, userId) report to one listener, with the position resolved
 * only at click time.
 */
package chat.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorraro.voice.ChatRoomController;

import java.util.ArrayList;

import app.chatroom.RoomDataManager;
import model.SeatManager;
import model.UserInfo2;

import live.alohanow.chatroom.R;

/**
 * The users now in the room (member list, first tab). The owner and admins get a seat button
 * (take a seat / move to the audience) and, for seated users, a mute button. A tap on the row
 * reports id -1, a tap on a button reports the button's view id.
 */
public final class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

    /**
     * id is -1 for a tap on the row, or else the view id of the button that was tapped.
     */
    public interface OnItemActionListener {
        void onItemAction(View view, int id, String userId);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ArrayList<UserInfo2> users = new ArrayList<>();
    /**
     * Stays null until setItemClickListener is called; clicks before that are ignored.
     */
    private OnItemActionListener listener;

    public MemberAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public final void setItemClickListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list do not
     * show until the next call. Passing null empties the list.
     */
    public final void updateData(ArrayList<UserInfo2> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first row with that user id is redrawn, and nothing happens when the id is absent.
     */
    public final void refreshItem(String userId) {
        for (int i = 0; i < users.size(); i++) {
            if (TextUtils.equals(userId, users.get(i).getUserId())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        return users.size();
    }

    @Override
    public final MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MemberViewHolder holder = new MemberViewHolder(inflater.inflate(R.layout.item_member, parent, false));
        // Listeners are attached once for each holder. The row's position is looked up when the
        // click happens, so a recycled holder reports its current user.
        holder.itemView.setOnClickListener(v -> onAction(holder, v, -1));
        holder.roleButton.setOnClickListener(v -> onAction(holder, v, v.getId()));
        holder.muteButton.setOnClickListener(v -> onAction(holder, v, v.getId()));
        return holder;
    }

    private void onAction(MemberViewHolder holder, View v, int id) {
        // A holder that is being removed or is not yet bound returns a negative position; without
        // this check, users.get would throw.
        final int pos = holder.getBindingAdapterPosition();
        if (pos < 0 || listener == null) {
            return;
        }
        listener.onItemAction(v, id, users.get(pos).getUserId());
    }

    @Override
    public final void onBindViewHolder(MemberViewHolder holder, int position) {
        final UserInfo2 user = users.get(position);
        final String userId = user.getUserId();
        holder.nameView.setText(user.getName());
        Glide.with(holder.avatarView).load(RoomDataManager.getAvatarUrl(user)).circleCrop().into(holder.avatarView);
        final String crownUrl = RoomDataManager.getCrownUrl(user);
        // An empty crown url clears the image, so a recycled row does not keep the crown of the
        // user it showed before.
        if (TextUtils.isEmpty(crownUrl)) {
            holder.crownView.setImageDrawable(null);
        } else {
            Glide.with(holder.crownView).load(crownUrl).into(holder.crownView);
        }

        final ChatRoomController controller = ChatRoomController.getInstance(activity, false);
        final SeatManager seats = controller.getSeatManager();
        // The room owner, or an admin for the current icon key, can manage seats.
        final boolean canManage = seats.isRoomOwner() || controller.isAdmin(RoomDataManager.currentIconKey);
        final boolean seated = seats.isOnSeat(userId);
        if (canManage) {
            holder.roleButton.setVisibility(View.VISIBLE);
            // A seated user gets ic_disable (move to the audience); anyone else gets ic_join (take
            // a seat).
            holder.roleButton.setImageResource(seated ? R.drawable.ic_disable : R.drawable.ic_join);
        } else {
            holder.roleButton.setVisibility(View.GONE);
        }
        // The mute button needs both manage rights and a seat; the icon shows the user's current
        // mute state.
        if (canManage && seated) {
            holder.muteButton.setVisibility(View.VISIBLE);
            holder.muteButton.setImageResource(seats.isMuted(userId) ? R.drawable.ic_mic_off : R.drawable.ic_mic_on);
        } else {
            holder.muteButton.setVisibility(View.GONE);
        }
    }

    public static final class MemberViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final ImageView crownView;
        final ImageView roleButton;
        final ImageView muteButton;

        MemberViewHolder(View itemView) {
            super(itemView);
            // The avatar and name use the platform ids android.R.id.icon and text1, so item_member
            // must declare them.
            avatarView = itemView.findViewById(android.R.id.icon);
            nameView = itemView.findViewById(android.R.id.text1);
            crownView = itemView.findViewById(R.id.iv_crown);
            roleButton = itemView.findViewById(R.id.btn_role);
            muteButton = itemView.findViewById(R.id.btn_mute);
        }
    }
}
