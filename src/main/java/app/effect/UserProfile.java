/*
 * A model of a chat user, parsed from JSON by fromJson and passed between components as a
 * Parcelable. It picks the name to show: a locally saved name held in SharedPreferences and a
 * static map, else a masked server name or a status string. It puts avatars into ImageViews from
 * AvatarCache, from local files under ServerUrls.localDir, through AvatarLoadTask on a background
 * executor, or by a fetch request to ChatManager. Account state sits in accountFlags bits read by
 * getAccountType, isRestricted and isBanned.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import app.billing.AppUtils;
import app.theme.ThemeHelper;
import app.chatutil.MessageTextUtils;
import app.chatutil.ServerUrls;

import common.customview.MyTransitionDrawable;
import common.customview.RoundDrawable;

import callback.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile implements Parcelable {

    /**
     * Maps userId to the saved local name, with "" for users who have none. Preferences are read
     * at most once per user per process, until saveLocalName overwrites the entry.
     */
    private static final HashMap<String, String> nameCache = new HashMap<>();


    public final String userId;
    private String displayName;
    public final int gender;
    public final static int NO_FLAGS = 0;
    /**
     * The low two bits give the account type and bit 2 (value 4) marks a banned account; other
     * bits are stored but not read here.
     */
    private long accountFlags;
    public long presence;
    /**
     * 0 means unknown (hasNoLastSeen). getMaskedName shows "ACCOUNT REMOVED" for any value that is
     * not positive.
     */
    private long lastSeen = 0L;
    public String avatarFile = "";
    /** The user's device, sent with an abuse report when known. */
    public String deviceId;
    private String language = "";

    public UserProfile(final String userId, final String displayName,
                       final int genderCode) {
    	// Country starts as "" here; fromJson and the parcel reader set it afterwards.
    	this(genderCode, userId, displayName, "");
    }

    public UserProfile(int genderCode, final String userId2, final String displayName,
			String country2) {
    	this.userId = userId2;
    	this.displayName = displayName;
    	this.gender = genderCode;
    	this.country = country2;
	}

	/**
	 * Hash and equality use userId alone, so profiles of the same user with different names or
	 * flags are interchangeable as set members or map keys. equals requires a UserProfile
	 * argument.
	 */
	@Override
    public final int hashCode() {
        return userId.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        final String id = ((UserProfile) o).userId;
        return userId.equals(id);
    }

    /**
     * Returns whether the name changed, so callers can skip a refresh when it did not. The current
     * displayName must not be null.
     */
    public final boolean setDisplayName(final String newName) {
        if (displayName.equals(newName)) {
            return false;
        }
        displayName = newName;
        return true;
    }

    /**
     * A non-empty locally saved name always wins. Otherwise, or if reading it throws, the status
     * text is used: the message-center title, the banned label or the masked name.
     */
    public final String getDisplayNameOrFallback(final Context context) {
        try {
            String savedName = getSavedName(context);
            if (savedName != null && savedName.length() > 0) {
                return savedName;
            }
            return getStatusText(context);
        } catch(Exception e) {
            return getStatusText(context);
        }
    }

    /**
     * Runs on the calling thread, file decoding included. It looks first in the memory cache under
     * userId, then in the file named avatarFile, then in the file named by the MD5 hex of the
     * resolved icon URL. When neither file exists it shows the default drawable.
     */
    public final void showAvatar(final Context context, final ImageView imageView) {
        ExecutorService executorService = AccountSession.executor;
        final Bitmap bitmap = AvatarCache.getBitmap(userId);
        if (bitmap != null ) {
            imageView.setImageDrawable(new RoundDrawable(imageView.getContext(), bitmap));
        } else {
            if (avatarFile != null && avatarFile.length() > 0) {
                File resolvedFile = new File(ServerUrls.localDir, avatarFile);
                if (!resolvedFile.exists()) { // fall back to the resolved icon file name
                    resolvedFile = new File(ServerUrls.localDir, AppUtils.md5Hex(MessageTextUtils.resolveIconUrl(avatarFile)));
                }

                // Neither file exists, so the default picture is shown and nothing is fetched
                // here.
                if (!resolvedFile.exists()) {
                    ExecutorService executorService2 = ChatHelper.executor;
                    imageView.setImageDrawable(ThemeHelper.getDrawableSafe(context,
                            R.drawable.avatar_unknown_default));
                    return;
                }
                // Any exception from here on is swallowed, leaving the ImageView as it was.
                try {
                    final BufferedInputStream inputStream = new BufferedInputStream(
                            new FileInputStream(resolvedFile));
                    final Bitmap newBitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {}
                    // Cached under userId, the same key loadAvatarAsync and AvatarLoadTask use.
                    // loadAvatar keys by avatar file name instead, and both kinds of key share one
                    // cache. putBitmap ignores a null decode result.
                    AvatarCache.putBitmap(userId, newBitmap);

                    TransitionDrawable td = new MyTransitionDrawable(
                            new Drawable[]{
                                    new ColorDrawable(0),
                                    new RoundDrawable(context,newBitmap)
                            });
                    imageView.setImageDrawable(td);
                    // Fades from a transparent color to the round avatar over 100 ms.
                    td.startTransition(100);
                } catch (Exception ignored) {}
            } else {
                ExecutorService executorService2 = ChatHelper.executor;
                imageView.setImageDrawable(ThemeHelper.getDrawableSafe(context,
                        R.drawable.avatar_unknown_default));
            }
        }
    }
    /**
     * Must be called on the main thread, because a cache hit updates iconView directly. On a miss,
     * nothing is shown until AvatarLoadTask decodes the file on AccountSession's executor and
     * posts the result back.
     */
    public final void loadAvatarAsync(final Activity activity,
                                      final ImageView iconView,
                                      final File file) {
        final ExecutorService executor = AccountSession.executor;
        final Bitmap bitmap = AvatarCache.getBitmap(userId);
        if(bitmap != null) {
            showFadeInAvatar(activity, bitmap, iconView);
        } else {
            executor.execute(new AvatarLoadTask(this, file, activity, iconView));
        }
    }

    static void setAvatarOnUi(final UserProfile userProfile, final Activity activity,
                              final ImageView iconView, final Bitmap bitmap) {
        showFadeInAvatar(activity,bitmap,iconView);
    }

    /**
     * Used by both the cache-hit path and AvatarLoadTask's UI callback, so both give the same 100
     * ms fade-in.
     */
    private static void showFadeInAvatar(final Activity activity,
                                         final Bitmap bitmap,
                                         final ImageView iconView) {
        TransitionDrawable td = new MyTransitionDrawable(
                new Drawable[]{
                        new ColorDrawable(0),
                        new RoundDrawable(activity, bitmap)
                });
        iconView.setImageDrawable(td);
        td.startTransition(100);
    }

    /**
     * Returns false only when the stored value already equals newFile as given. A name without an
     * underscore gets a prefix, so "abc" is stored as "moca-icon_abc", while "x_1" is stored
     * unchanged. newFile must not be null.
     */
    public final boolean setAvatarFile(final String newFile) {
        if (avatarFile.equals(newFile)) {
            return false;
        }
        if (newFile.indexOf('_') == -1) {
            avatarFile = "moca-icon_" + newFile;
        } else {
            avatarFile = newFile;
        }
        return true;
    }
    /**
     * The first call for a user reads default SharedPreferences under the userId key and caches
     * the result, or "" when nothing is saved. Later calls return the cached value even if
     * preferences change elsewhere.
     */
    public final String getSavedName(final Context ctx) {
    	final String xx = this.userId;
        if(nameCache.containsKey(xx)) {
            return nameCache.get(xx);
        }

        final String name = PreferenceManager.getDefaultSharedPreferences(ctx).getString(xx,"");
        nameCache.put(xx,name);
        return name;
    }

    public static void saveLocalName(final Context ctx, final String userId, final String name) {
        // The cache is updated first so getSavedName sees the new value at once. A null or empty
        // name removes the preference. The cache then holds that null or "", which
        // getDisplayNameOrFallback treats as no saved name.
        nameCache.put(userId, name);
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        if (name != null && name.length() > 0) {
            editor.putString(userId, name).apply();
        } else {
            editor.remove(userId).apply();
        }
    }

    public final void setFlags(final long flags) {
        accountFlags = flags;
    }

    /**
     * Unlike showAvatar, this reads only the file named avatarFile, with no MD5 fallback and no
     * caching. It returns null for an empty name, a missing file or a failed decode.
     */
    public final Bitmap loadAvatarBitmap() {
        Bitmap bitmap = null;
        if (avatarFile != null && avatarFile.length() != 0) {
            // try to load the avatar from the local file
            try {
                final File f = new File(ServerUrls.localDir, avatarFile);
                if (!f.exists()) {
                    return null;
                }
                final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
            } catch (final Exception ignored) {
            	
            }
        }
        return bitmap;
    }

    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Example: flags 6 (binary 110) give type 6 & 3 = 2, and bit 2 also makes isBanned true.
     */
    public final int getAccountType() {
        return ((int)accountFlags) & 0x03;
    }

    public final long getAccountFlags() {
        return accountFlags;
    }

    /**
     * The same test as getAccountType() != 0.
     */
    public final boolean isRestricted() {
        return (((int)accountFlags) & 0x03) != 0;
    }
    private String country;
    
    
    public final void setCountry(final String s) {
        country = s;
    }

    public final String getCountry() {
        return country;
    }

    public final long getLastSeen() {
        return lastSeen;
    }

    public final void setLastSeen(final long newLastSeen) {
        lastSeen = newLastSeen;
    }

    public final boolean hasNoLastSeen() {
        return lastSeen == 0L;
    }

    public long notifyTime;

    public final boolean isMessageCenter() {
        return userId.equals("10003");
    }

    /**
     * True only for that exact lastSeen value, and never for an id that AppUtils.isReservedId
     * accepts.
     */
    public final boolean isSystemAccount() {
        return lastSeen == 1688888L && !AppUtils.isReservedId(userId);
    }

    private int vipLevel;

    /**
     * VIP level of a voice-room user, set from the room's user info (RoomDataManager).
     */
    public final void setVipLevel(final int level) {
        vipLevel = level;
    }

    /**
     * A VIP room owner may use a custom (video) room background.
     */
    public final boolean hasCustomBackground() {
        return vipLevel > 0;
    }

    public final boolean isBanned() {
        return (((int)accountFlags) & 0x4) != 0;
    }

    /**
     * Checks run in this order: the message-center id, then the banned bit (the same test as
     * isBanned), then the masked name.
     */
    public final String getStatusText(final Context context) {
        if(isMessageCenter()) {
            return context.getString(R.string.message_center);
        }
        if((((int)accountFlags) & 4) != 0) {
            return context.getString(R.string.account_banned);
        }
        // When not logged in, AccountSession.loadHaveList runs as a side effect before the name is
        // returned.
        if (!AccountSession.isLoggedIn()) {
            AccountSession.loadHaveList(context);
        }
        return getMaskedName();
    }

    /**
     * Reserved ids and the message center are never masked. Otherwise a positive lastSeen is
     * needed, and users in AvatarCache.blockedIds keep their full name. Other names lose their
     * last two characters to "**" ("Alice" gives "Ali**"), a two-character name keeps its first
     * ("Jo" gives "J*"), and a one-character or empty name is unchanged. A lastSeen of 0 or less
     * yields "ACCOUNT REMOVED".
     */
    public final String getMaskedName() {

        // mask the name
        if (AppUtils.isReservedId(userId) ||isMessageCenter()) {
            return displayName;
        }

        if (lastSeen > 0L) {
            if(AvatarCache.blockedIds.contains(userId)) {
                return displayName;
            }
            final int l = displayName.length();
            if(l==0) {
                return displayName;
            }
            if(l>2) {
                return displayName.substring(0,l-2)+"**";
            } else if(l==2) {
                return displayName.substring(0,1)+"*";
            }
            return displayName;
        }
        return "ACCOUNT REMOVED";
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String newLanguage) {
        language = newLanguage;
    }

    /**
     * "h", "n" and "g" are required and throw JSONException. The rest are optional and read inside
     * a try, so a failure part way through still returns the profile with the fields set so far.
     */
    public static UserProfile fromJson(JSONObject jsonObj) throws JSONException {

        final UserProfile profile = new UserProfile(jsonObj.getString("h"),
                jsonObj.getString("n"), jsonObj.getInt("g"));
        try {
            profile.avatarFile = jsonObj.optString("img", "");
            if (jsonObj.has("ls")) {
                // Server time shifted by RequestSession.sTSOffset. Without "ls" the user counts as
                // seen now, which keeps the name masked rather than "ACCOUNT REMOVED".
                profile.setLastSeen(jsonObj.getLong("ls") + RequestSession.sTSOffset);
            } else {
                profile.setLastSeen(System.currentTimeMillis());
            }
            profile.setFlags(jsonObj.optLong("ut"));
            jsonObj.optInt("v");
            profile.presence = jsonObj.optInt("p");
            jsonObj.optLong("j");
            profile.notifyTime = jsonObj.optLong("nn");
            profile.setCountry(jsonObj.optString("c", ""));
            profile.setLanguage(jsonObj.optString("lan", ""));
            jsonObj.optString("hob", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Keyed by avatar file name, not userId, and decodes on the calling thread. shiningEffect
     * picks a round drawable over a plain bitmap. A defaultAvatar of -1 leaves the view unchanged
     * when no bitmap is available.
     */
    public static void loadAvatar(final Activity activity,
                                  ChatManager cm,
                                  final ImageView view,
                                  String avatar,
                                  int defaultAvatar,
                                  final UpdateCallback callback,
                                  final boolean shiningEffect) {
        if (avatar != null && avatar.length() != 0) {
            ExecutorService executorService = AccountSession.executor;
            // first check memory cache
            final Bitmap bitmap = AvatarCache.getBitmap(avatar);
            if (bitmap != null) {
                if(shiningEffect) {
                    view.setImageDrawable(new RoundDrawable(activity, bitmap));
                } else {
                    view.setImageBitmap(bitmap);
                }
                return;
            } else { // load from local file
                final File file = new File(ServerUrls.localDir, avatar);
                // When the file is not on disk, ChatManager is asked to fetch it. The callback
                // is handed over with that request.
                if (!file.exists()) {
                    // Any value other than -1 shows a default, but which resource is chosen
                    // depends on shiningEffect, not on defaultAvatar.
                    if(defaultAvatar != -1) {
                        ExecutorService executorService2 = ChatHelper.executor;
                        view.setImageDrawable(ThemeHelper.getDrawableSafe(activity,
                                shiningEffect ?
                                        R.drawable.avatar_unknown_default
                                        :
                                        R.drawable.avatar_unknown_default_large
                        ));
                    }
                    // Requested whether or not a default was shown; this method does not itself
                    // update the view when the bytes arrive.
                    cm.requestAvatar(activity, callback, avatar);
                    return;
                }
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();

                try {
                    final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                    final Bitmap bitmap1 = BitmapFactory.decodeStream(bis);

                    try {
                        bis.close();
                    } catch (Exception ignored) {}

                    // An undecodable file is neither cached nor shown, and no new request is made
                    // for it.
                    if(bitmap1 != null) {
                        AvatarCache.putBitmap(avatar,bitmap1);
                        if(shiningEffect) {
                            view.setImageDrawable(new RoundDrawable(activity, bitmap1));
                        } else {
                            view.setImageBitmap(bitmap1);
                        }
                    }

                } catch (Exception ignored) {} finally {
                    try {
                        bos.close();
                    } catch (Exception ignored) {}
                }
            }
        } else {
            if(defaultAvatar != -1) {
                ExecutorService executorService2 = ChatHelper.executor;
                view.setImageDrawable(ThemeHelper.getDrawableSafe(activity,
                        shiningEffect ? R.drawable.avatar_unknown_default : R.drawable.avatar_unknown_default_large
                        ));
            }
        }
    }


    /**
     * Sent inside broadcasts (MessageBroadcaster) and read back with getParcelableExtra. Every
     * field is written; createFromParcel reads them in the same order.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match createFromParcel below. deviceId may be null, which
     * Parcel.writeString accepts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(displayName);
        dest.writeInt(gender);
        dest.writeLong(accountFlags);
        dest.writeLong(presence);
        dest.writeLong(lastSeen);
        dest.writeString(avatarFile);
        dest.writeString(language);
        dest.writeString(country);
        dest.writeLong(notifyTime);
        dest.writeString(deviceId);
        dest.writeInt(vipLevel);
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            final int genderCode = in.readInt();
            // The "" country is overwritten by the value read a few lines below.
            final UserProfile up = new UserProfile(genderCode, id, name, "");
            up.accountFlags = in.readLong();
            up.presence = in.readLong();
            up.lastSeen = in.readLong();
            up.avatarFile = in.readString();
            up.language = in.readString();
            up.country = in.readString();
            up.notifyTime = in.readLong();
            up.deviceId = in.readString();
            up.vipLevel = in.readInt();
            return up;
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
