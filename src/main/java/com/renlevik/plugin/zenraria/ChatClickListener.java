/*
 * Handles clicks on chat screen views by their view id. A click on text2 gathers recent chat
 * messages into a JSON summary request and runs it as a GptReportTask on the shared worker pool. A
 * click on button1 shows a dialog that asks before the history is cleared. text1 and any other id
 * do nothing. Summary results reach the UI through a ChatUpdateCallback, which is also called
 * directly with code 103 when no account is logged in and with code 0 when there are too few
 * messages.
 */
package com.renlevik.plugin.zenraria;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.zenraria.ui.DialogDismissListener;

import common.customview.CustomAlertBuilderNew;

import com.velbetro.sayhi.AccountSession;

import java.util.ArrayList;
import java.util.Collections;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatClickListener
implements View.OnClickListener {
    public final ZenraRiaFragment.MessageAdapter adapter;
    public final ZenraRiaFragment.FragmentHolder owner;

    public ChatClickListener(ZenraRiaFragment.FragmentHolder owner, ZenraRiaFragment.MessageAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        final int vid = v.getId();
        if (vid != android.R.id.text1) {
            if (vid == android.R.id.text2) {
                final ArrayList<ZenraRiaFragment.ChatMessage> chatUpdateCallback = adapter.getMessages();
                final ChatUpdateCallback callback = new ChatUpdateCallback(owner);

                Fragment fragment = owner.fragment;
                if(!AccountSession.isLoggedIn()) {
                    callback.onUpdate(103, null);
                    return;
                }
                // A null list, or one with fewer than two messages, skips the request and reports
                // code 0 at once.
                if ((chatUpdateCallback != null) && (chatUpdateCallback.size() >= 2)) {
                    final int topLines = 19;
                    int textsize = 0;
                    final ArrayList<ZenraRiaFragment.ChatMessage> summaryItem = new ArrayList<>(topLines);
                    // Walks from newest to oldest and keeps only non-empty messages of type 6 or
                    // of type 2 or below. It stops at the first qualifying message found once 19
                    // are kept or the kept text reaches 2000 characters. The length is checked
                    // before adding, so the total can pass 2000. For example, messages of 1500 and
                    // 800 characters are both kept, giving 2300, and the next qualifying message
                    // ends the loop.
                    for (int i = chatUpdateCallback.size()-1; i >= 0; i--) {
                        ZenraRiaFragment.ChatMessage entry = chatUpdateCallback.get(i);
                        if (!TextUtils.isEmpty(entry.content)) {
                            if((entry.type == 6) || (entry.type <= 2)) {
                                if(summaryItem.size() < topLines && textsize < 2000) {
                                    summaryItem.add(entry);
                                    textsize += entry.content.length();
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // The walk collected messages newest first, so reversing restores
                    // chronological order for the request.
                    Collections.reverse(summaryItem);
                    JSONArray arrmsg = new JSONArray();
                    for (ZenraRiaFragment.ChatMessage item : summaryItem) {
                        try {
                            JSONObject o = new JSONObject();
                            // Among the kept messages, only type 6 is above 2, so it becomes
                            // "user" and types 0 to 2 become "assistant".
                            if(item.type > 2) {
                                o.put("role", "user");
                            } else {
                                o.put("role", "assistant");
                            }
                            o.put("content", item.content);
                            arrmsg.put(o);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject o = new JSONObject();
                    try {
                        // The resulting payload has the form
                        // {"d":[{"role":...,"content":...},...]}.
                        o.put("d", arrmsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When the fragment has no context, no task is queued and the callback is
                    // never called for this click.
                    if(fragment.getContext() != null) {
                        final String s = o.toString();
                        app.chatutil.ServerUrls.workerPool.execute(new GptReportTask(callback, s));
                    }
                } else {
                    callback.onUpdate(0, null);
                }
            } else if (v.getId() == android.R.id.button1) {

                // The OK and cancel listeners are attached after show(), because both need the
                // AlertDialog that show() returns. OK passes action code 1 and the dialog to
                // ActionClickListener.
                final CustomAlertBuilderNew lbuilder = new CustomAlertBuilderNew(owner.fragment.getActivity(), 0);
                lbuilder.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img).setTopIcon(R.drawable.img_edit_big);
                final AlertDialog dlg = lbuilder.setMessage(R.string.summary_clear_history).setTitle(R.string.notice).show();
                lbuilder.setOnActionCancelListener(R.string.cancel, new DialogDismissListener(dlg));
                lbuilder.setOnActionListener(R.string.ok, new ActionClickListener(1, owner, dlg));
            }
        }
    }
}
