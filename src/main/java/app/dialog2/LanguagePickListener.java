/*
 * Stores the language picked in a list dialog under match_language in the rxs shared preferences,
 * then closes the dialog.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.MainActivity;

import app.chatutil.SessionPrefs;

final class LanguagePickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    final AlertDialog dialog;
    final String[] languages;

    LanguagePickListener(MainActivity mainActivity, String[] strArr, AlertDialog alertDialog) {
        activity = mainActivity;
        languages = strArr;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked row index picks from languages, so that array must list the dialog's items
        // in the same order.
        String language = languages[i];
        String[] strArr = SessionPrefs.languages;
        activity.getSharedPreferences("rxs", 0).edit().putString("match_language", language).apply();
        dialog.dismiss();
    }
}
