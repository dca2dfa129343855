/*
 * Receives a profile lookup result and forwards the profile, with the activity and room id
 * captured at construction, to BackgroundHolder.onUserInfoLoaded. The status code is not
 * consulted, so every result is forwarded the same way.
 */
package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;

import callback.ProfileCallback;

import app.effect.UserProfile;

public final class JoinActionTask implements ProfileCallback {

    public final BaseChatRoomActivity.BackgroundHolder callback;
    public final String roomId;
    public final AppCompatActivity activity;

    public JoinActionTask(AppCompatActivity activity, BaseChatRoomActivity.BackgroundHolder callback, String roomId) {
        this.callback = callback;
        this.roomId = roomId;
        this.activity = activity;
    }

    @Override
    public final void onResult(int status, UserProfile up) {
        BaseChatRoomActivity.BackgroundHolder.onUserInfoLoaded(callback, roomId, activity, up);
    }
}
