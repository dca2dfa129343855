/*
 * LiveData observer that renders a RoomDetail into the header views captured at construction. A
 * state of -1 only shows the ban hint dialog. Otherwise, when info is present, it fills the title,
 * level badge, flag, status line, lock icon, avatar, user count and a playing wave animation, then
 * registers the daily dialog. When info is missing, it shows defaults built from RoomDataManager's
 * current icon key and room id.
 */
package app.chatroom;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.theme.ThemeHelper;

import com.dorraro.voice.BaseChatRoomListActivity;

import common.customview.AlertUtil;
import common.customview.ChatRoomDailyDialog;

import model.RoomDetail;
import model.RoomInfo;

import live.alohanow.chatroom.R;

/** 房间信息（房间名、头像、人数等）的 LiveData Observer */
public final class RoomInfoObserver implements Observer {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomListActivity activity;
    /** 房间名称 TextView */
    public final TextView titleView;
    /** 等级标签 TextView */
    public final TextView levelView;
    /** 宿主 Activity（用于等级文本格式化） */
    public final Activity hostActivity;
    /** 显示国旗图标的 ImageView */
    public final ImageView avatarView;
    /** 房间描述 TextView（无描述时显示提示） */
    public final TextView nameView;
    /** 头像 ImageView */
    public final ImageView coverView;
    /** 人数 TextView */
    public final TextView countView;
    /** 正在播放的波浪形动画图标 ImageView */
    public final ImageView iconView;

    public RoomInfoObserver(BaseChatRoomListActivity activity, TextView titleView,
                            TextView levelView, Activity hostActivity, ImageView avatarView, TextView nameView,
                            ImageView coverView, TextView countView, ImageView iconView) {
        this.activity = activity;
        this.titleView = titleView;
        this.levelView = levelView;
        this.hostActivity = hostActivity;
        this.avatarView = avatarView;
        this.nameView = nameView;
        this.coverView = coverView;
        this.countView = countView;
        this.iconView = iconView;
    }

    @Override
    public final void onChanged(Object detailProp) {
        RoomDetail detail = (RoomDetail) detailProp;
        BaseChatRoomListActivity activity = this.activity;
        // State -1 skips every view update, so the header keeps whatever it showed before.
        if (detail.state == -1) {
            AlertUtil.showBanHintDialog(activity);
        } else {
            TextView title = this.titleView;
            TextView name = this.nameView;
            ImageView cover = this.coverView;
            TextView count = this.countView;
            RoomDetail.RoomData info = detail.info;
            if (info != null) {
                title.setText(info.name);
                long levelValue = info.level;
                String userId = info.roomId;
                // Whether the room id carries an uppercase prefix is passed to getLevelText to
                // pick the level formatting.
                boolean isUpper = RoomDataManager.isUpperCasePrefixed(userId);
                String levelText = RoomInfo.getLevelText(hostActivity, levelValue, isUpper);
                TextView level = levelView;
                level.setText(levelText);
                try {
                    level.setBackgroundResource(R.drawable.bkg_icon_level);
                } catch (Resources.NotFoundException e) {}
                String avatar = info.country;
                // A null country skips loadFlag, so the flag view keeps its previous image; an
                // empty or "UN" code still goes in and clears it.
                if (avatar != null) ImageLoadUtil.loadFlag(activity, avatarView, avatar);
                if (!TextUtils.isEmpty(info.status)) {
                    name.setText(info.status);
                } else {
                    name.setText(R.string.hint_enter_my_room);
                }
                // Any nonzero locked value counts as locked and puts the lock icon at the start of
                // the title; zero removes all compound drawables.
                if (info.locked != 0) {
                    title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_room_lock, 0, 0, 0);
                } else {
                    title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
                ImageLoadUtil.loadAvatar(activity, userId, info.avatar, cover);
                // String concatenation turns the count into text, e.g. 12 shows as "12".
                count.setText("" + info.userCount);
                // The wave drawable is cast to AnimationDrawable and restarted on every update; a
                // drawable of another type would throw ClassCastException here.
                AnimationDrawable drawable = (AnimationDrawable) ThemeHelper.getDrawableById(activity, R.drawable.wave_playing);
                iconView.setImageDrawable(drawable);
                drawable.start();
                ChatRoomDailyDialog.registerDailyDialog(activity);
            } else {
                // An empty URL makes loadAvatar show the default image over a colour chosen from
                // the current icon key.
                ImageLoadUtil.loadAvatar(activity, RoomDataManager.currentIconKey, "", cover);
                // The default title inserts the current chat room id into the ch_room_name_default
                // format string.
                title.setText(activity.getString(R.string.ch_room_name_default, RoomDataManager.chatRoomId));
                count.setText("");
                name.setText(R.string.hint_enter_my_room);
            }
        }
    }
}
