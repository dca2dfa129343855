/*
 * Shows the room's seats in a RecyclerView, one row per entry of SeatManager.getSeats(), read live
 * from the controller's shared SeatManager. Each bind draws one of three states. A null entry is
 * an empty seat with a join icon; a locked seat is dimmed; an occupied seat shows the avatar, mute
 * icon, crown and a SpreadView colored by the occupant's role. refreshSeat finds a user's seat and
 * requests a rebind, optionally with a payload that also starts the spread animation. Taps go
 * through ItemClickListener to onSeatClicked, which hands the seat to the activity's seat menu.
 */
package chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import common.customview.CustomSVGAView2;
import common.customview.SpreadView;

import app.chatroom.RoomDataManager;

import model.SeatManager;
import model.SeatState;

import java.util.List;

import live.alohanow.chatroom.R;

public final class SeatAdapter extends RecyclerView.Adapter {

    /**
     * While this is null, taps are ignored. onSeatClicked casts it to BaseChatRoomActivity, so the
     * object set must be that activity.
     */
    private SeatClickListener listener;
    private LayoutInflater inflater;
    private final Context context;
    private SeatManager seatData;

    public SeatAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        seatData = ChatRoomController.getInstance(context, false).getSeatManager();
        setHasStableIds(true);
    }

    public static void onSeatClicked(SeatAdapter adapter, SeatViewHolder holder) {
        int pos = holder.getBindingAdapterPosition();
        if (pos < 0 || adapter.listener == null) {
            return;
        }
        SeatManager seatData = adapter.seatData;
        // Seats are indexed directly by adapter position, so row order is array order.
        SeatState seat = seatData.getSeats()[pos];
        // An unlocked, unreserved seat is handed on as null
        if (seat != null && !seat.isLocked() && !seatData.isOnSeat(seat.getUserId())) {
            seat = null;
        }
        SeatClickListener listener = adapter.listener;
        View itemView = holder.itemView;
        ((BaseChatRoomActivity) listener).showSeatMenu(itemView, pos, seat);
    }

    @Override
    public final int getItemCount() {
        // A null seatData gives an empty list.
        if (seatData == null) {
            return 0;
        }
        return seatData.getSeats().length;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * A negative index means the user holds no seat, so nothing refreshes. The true payload routes
     * through the payload overload, which also starts the spread animation. Both paths run the
     * full bind, because that overload delegates to super, which calls the two-argument bind.
     */
    public final void refreshSeat(String userId, boolean requiresAnimation) {
        int index = seatData.indexOfUser(userId);
        if (index >= 0) {
            if (requiresAnimation) {
                notifyItemChanged(index, true);
            } else {
                notifyItemChanged(index);
            }
        }
    }

    public final void setSeatClickListener(SeatClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int pos) {
        SeatViewHolder holder = (SeatViewHolder) rawHolder;

        SeatState seat = seatData.getSeats()[pos];
        // Stays null unless the seat is occupied, so locked and empty seats get their crown
        // cleared at the end.
        String seatUrl = null;
        if (seat != null) {
            if (!seat.isLocked()) {
                // Reset because a recycled holder may have been dimmed to 80 by the locked branch.
                holder.seatImage.setImageAlpha(255);
                String userId = seat.getUserId();

                // The ring color depends on role: host first, then a currentIconKey match,
                // otherwise the default; each is a fixed color int.
                if (seatData.isHost(userId)) {
                    holder.spreadView.setViewColor(2146647676);
                } else {
                    if (TextUtils.equals(RoomDataManager.currentIconKey, userId)) {
                        holder.spreadView.setViewColor(2135400153);
                    } else {
                        holder.spreadView.setViewColor(2147478331);
                    }
                }

                ImageView seatImage = holder.seatImage;
                String avatarUrl = RoomDataManager.getAvatarUrl(RoomDataManager.getUser(userId));
                Glide.with(seatImage).load(avatarUrl).circleCrop().into(seatImage);
                holder.muteIcon.setVisibility(seatData.isMuted(userId) ? View.VISIBLE : View.GONE);
                seatUrl = RoomDataManager.getCrownUrl(RoomDataManager.getUser(userId));
            } else {
                // The pending Glide request is cleared before nulling the drawable, so a late
                // avatar load cannot repaint a locked seat.
                Glide.with(holder.seatImage).clear(holder.seatImage);
                holder.seatImage.setImageDrawable(null);
                holder.seatImage.setImageAlpha(80);
                holder.muteIcon.setVisibility(View.GONE);
            }
        } else {
            holder.seatImage.setImageResource(R.drawable.ic_join);
            holder.seatImage.setImageAlpha(255);
            holder.muteIcon.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(seatUrl)) {
            holder.seatCrownView.setImageDrawable(null);
        } else {
            Glide.with(holder.seatCrownView).load(seatUrl).into(holder.seatCrownView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_item_seat, parent, false);
        SeatViewHolder holder = new SeatViewHolder(view);
        // MessageAdapter passes 0 as the third argument to this same listener class.
        holder.seatImage.setOnClickListener(new ItemClickListener(this, holder, 1));
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder((SeatViewHolder) holder, position, payloads);
        // An empty payload list means a plain rebind; any payload (refreshSeat sends true) starts
        // the animation.
        if (payloads.size() > 0) {
            ((SeatViewHolder) holder).spreadView.startAnimation();
        }
    }

    /**
     * Declares no methods; onSeatClicked casts the registered listener to BaseChatRoomActivity.
     */
    public interface SeatClickListener {
    }

    public static final class SeatViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the superclass itemView field with the same inflated view.
         */
        public View itemView;
        public ImageView muteIcon;
        public SpreadView spreadView;
        public ImageView seatImage;
        public CustomSVGAView2 seatCrownView;

        public SeatViewHolder(View view) {
            super(view);
            this.itemView = view;
            spreadView = (SpreadView) view.findViewById(R.id.view_anim);
            seatImage = (ImageView) view.findViewById(R.id.iv_seat);
            muteIcon = (ImageView) view.findViewById(R.id.iv_mute);
            seatCrownView = (CustomSVGAView2) view.findViewById(R.id.iv_crown);
        }
    }
}
