/*
 * Looks up a key in FlagLanguageAdapter.localizedNames when run and writes the name it finds into
 * a TextView.
 */
package app.callbacks2;

import android.widget.TextView;

import app.social.ui.FlagLanguageAdapter;

final class TextSetter implements Runnable {
    final String key;
    final TextView textView;

    TextSetter(TextView tv, String key) {
        this.key = key;
        this.textView = tv;
    }

    @Override
    public void run() {
        try {
            String name = FlagLanguageAdapter.localizedNames.get(this.key);
            // A key with no entry leaves the current text as it is, and lookup errors are printed
            // and swallowed.
            if (name != null) {
                this.textView.setText(name);
            }
        } catch (Exception e) {
            // noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }
}
