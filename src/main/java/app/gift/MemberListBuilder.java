/*
 * Builds the list of gift recipients from a list of online users. Users in seats come first, in
 * seat order, followed by online users who are not yet listed. Both groups skip
 * RoomDataManager.currentIconKey. Each ID is looked up through RoomDataManager and becomes a
 * GiftDialog.GiftInfo row holding the ID, name, avatar URL and an on-mic flag, and host rows are
 * moved to the front.
 */
package app.gift;

import android.text.TextUtils;

import com.dorraro.voice.ChatRoomController;

import app.chatroom.RoomDataManager;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import model.SeatState;
import model.UserInfo2;

public final class MemberListBuilder implements Function1 {
    public final GiftDialog panel;
    public final ChatRoomController room;

    public MemberListBuilder(GiftDialog giftDialog, ChatRoomController chatRoomManager) {
        this.panel = giftDialog;
        this.room = chatRoomManager;
    }

    @Override
    public final Object invoke(Object obj) {
        // A null list means only seated users are collected.
        ArrayList online = (ArrayList) obj; // 在线用户列表
        GiftDialog giftDialog = this.panel;
        giftDialog.getClass();
        
        // 1. 准备基础容器
        ArrayList userDataList = new ArrayList(); // 原始数据
        ArrayList displayData = new ArrayList(); // 转换后的展示数据
        
        ChatRoomController chatRoomManager = this.room;
        // 2. 收集麦位上的用户 (On Mic)
        // 获取当前麦位的即时数据
        SeatState[] seats = chatRoomManager.getSeatManager().getSeats();
        ArrayList userList = new ArrayList(); // 最终用户名单
        // userList mixes both groups, so this set records which IDs came from seats for the on-mic
        // flag in step 4.
        HashSet<String> seatedIds = new HashSet<String>(10); // 仅包含在麦用户的 ID 集合
        for (SeatState seatState : seats) {
            if (seatState != null && !TextUtils.isEmpty(seatState.getUserId())) {
                String user = seatState.getUserId();
                // A seat counts only if it is not currentIconKey and isOnSeat confirms it; the
                // contains check keeps a user found in two seats from being listed twice.
                if (!TextUtils.equals(RoomDataManager.currentIconKey, user) && 
                    chatRoomManager.getSeatManager().isOnSeat(seatState.getUserId())) {
                    if (!userList.contains(seatState.getUserId())) {
                        userList.add(seatState.getUserId());
                        seatedIds.add(seatState.getUserId());
                    }
                }
            }
        }
        
        // 3. 补充在线但未上麦的用户 (Watching)
        // 逻辑：遍历在线用户列表，如果不在名单中，则追加到列表末尾，方便用户给观众送礼
        if (online != null) { 
            Iterator it2 = online.iterator(); 
            while (it2.hasNext()) { 
                UserInfo2 userInfo = (UserInfo2) it2.next(); 
                // An online user who is already seated keeps their earlier place in the list and
                // is not added again.
                if (!userList.contains(userInfo.getUserId())) { 
                    String onlineId = userInfo.getUserId(); 
                    if (!TextUtils.equals(RoomDataManager.currentIconKey, onlineId)) { 
                        userList.add(userInfo.getUserId()); 
                    } 
                } 
            } 
        }

        // 4. 数据装配
        // 将 ID 列表转换为包含 ID、昵称、头像、是否在麦的 String[4] 数组
        Iterator it3 = userList.iterator(); 
        while (it3.hasNext()) { 
            String userId = (String) it3.next(); 
            UserInfo2 userInfoById = RoomDataManager.getUser(userId); 
            // IDs with no user info from RoomDataManager are dropped without a row.
            if (userInfoById != null) { 
                String onMicFlag = seatedIds.contains(userId) ? "1" : ""; // 标记是否在麦上
                giftDialog.getContext();
                String[] row = { 
                    userInfoById.getUserId(), 
                    userInfoById.getName(), 
                    RoomDataManager.getAvatarUrl(userInfoById), 
                    onMicFlag 
                }; 
                // 如果是主持人，插入到第一位；其他用户则按顺序排列
                if (chatRoomManager.getSeatManager().isHost(userId)) { 
                    // Each host row is inserted at index 0, so with several hosts the last one in
                    // userList ends up first. Example: seats A and B with host B, plus online C,
                    // give rows B("1"), A("1"), C("").
                    userDataList.add(0, row); 
                } else { 
                    userDataList.add(row);
                } 
            } 
        } 
        
        // 5. 类型转换
        // 将 String[] 数组封装为 UI 适配器可用的 GiftInfo 对象
        Iterator it4 = userDataList.iterator(); 
        while (it4.hasNext()) {
            String[] row = (String[]) it4.next(); 
            displayData.add(new GiftDialog.GiftInfo(row));
        } 
        // This is empty when no seated or online user remains or none has user info.
        return displayData;
    }
}
