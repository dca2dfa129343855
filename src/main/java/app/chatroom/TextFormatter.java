/*
 * String helpers for chat room ids and avatars: a base-33 codec over a fixed alphabet, a
 * hash-based avatar colour picker, a timestamped key builder, and toDisplayCode, which uses encode
 * to shorten matching numeric ids.
 */
package app.chatroom;

import android.content.Context;
import android.content.res.Resources;

import live.alohanow.chatroom.R;

public final class TextFormatter {
    /**
     * Each symbol's index is its digit value, so 33 symbols give base 33; the alphabet leaves out
     * 1, l and o.
     */
    private static final String CODE_ALPHABET = "023456789abcdefghijkmnpqrstuvwxyz";
    private static final long BASE = 33L;

    /** 将自定义 base33 字符串解码为 long 值 */
    public static long decode(String channelNoStr) {
        long result = 0L;
        // Digits are weighted from the left. For example, "20" gives 1*33 + 0 = 33, since '2' sits
        // at index 1. A character not in the alphabet has index -1 and subtracts its weight.
        for (int i = 0; i < channelNoStr.length(); i++) {
            result += (long) (CODE_ALPHABET.indexOf(channelNoStr.charAt(i)) *
                    Math.pow(BASE, channelNoStr.length() - i - 1));
        }
        return result;
    }

    /** 将 long 值编码为自定义 base33 字符串 */
    public static String encode(long channelNo) {
        StringBuilder builder = new StringBuilder();
        long value = channelNo;
        // Digits come out least significant first and are reversed at the end. For example, 33
        // yields remainder 0 ("0") and quotient 1 ("2"), which reverses to "20"; an input of zero
        // yields "0".
        while (value > BASE - 1) {
            builder.append(CODE_ALPHABET.charAt(Long.valueOf(value % BASE).intValue()));
            value /= BASE;
        }
        builder.append(CODE_ALPHABET.charAt(Long.valueOf(value).intValue()));
        return builder.reverse().toString();
    }

    /** 根据 key 的哈希值取 15 种头像背景色之一 */
    public static int avatarColor(Context context, String colorKey) {
        try {
            Resources res = context.getResources();
            int[] colors = new int[]{
                    R.color.chatroom_avatar_bkg_1, R.color.chatroom_avatar_bkg_2,
                    R.color.chatroom_avatar_bkg_3, R.color.chatroom_avatar_bkg_4,
                    R.color.chatroom_avatar_bkg_5, R.color.chatroom_avatar_bkg_6,
                    R.color.chatroom_avatar_bkg_7, R.color.chatroom_avatar_bkg_8,
                    R.color.chatroom_avatar_bkg_9, R.color.chatroom_avatar_bkg_10,
                    R.color.chatroom_avatar_bkg_11, R.color.chatroom_avatar_bkg_12,
                    R.color.chatroom_avatar_bkg_13, R.color.chatroom_avatar_bkg_14,
                    R.color.chatroom_avatar_bkg_15};
            // The key's hash picks one of the 15 colours, so equal keys always map to the same
            // colour.
            int index = Math.abs(colorKey.hashCode()) % (colors.length);
            return res.getColor(colors[index]);
        } catch (Resources.NotFoundException e) {
            return -3609612;
        }
    }

    /** 生成唯一 key（前缀 + 时间戳 + "_" + currentIconKey） */
    public static String createUniqueKey(String channelNo) {
        return channelNo + System.currentTimeMillis() + "_" + RoomDataManager.currentIconKey;
    }

    /** 符合 hasLowerPrefix 时将第 2 位之后的数字编码为 base33（非 's' 开头时保留大写首字母），否则原样返回 */
    public static String toDisplayCode(String id) {
        try {
            if (RoomDataManager.hasLowerPrefix(id)) {
                // A leading 's' is dropped entirely; any other first letter is kept, uppercased,
                // in front of the encoded number.
                if (id.charAt(0) == 's') {
                    // Characters from index 2 on are parsed as a decimal number; a parse failure
                    // is caught below and the id is returned unchanged.
                    id = encode(Long.parseLong(id.substring(2)));
                } else {
                    id = id.substring(0, 1).toUpperCase() +
                            encode(Long.parseLong(id.substring(2)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }
}
