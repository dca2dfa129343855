/*
 * Masks a password field's display. The transformation returns a view of the text that keeps its
 * length but reports every character as '*', while the field's real text stays unchanged.
 */
package com.velbetro.sayhi;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

final class PasswordMaskTransformation extends PasswordTransformationMethod {

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }
    private final class MaskedCharSequence implements CharSequence {

        private CharSequence text;

        public MaskedCharSequence(CharSequence text) {
            this.text = text;
        }

        @Override
        public final int length() {
            return text.length();
        }

        @Override
        public final char charAt(int index) {
            // Every position reads as '*' whatever the underlying character is.
            return '*';
        }

        @Override
        public final CharSequence subSequence(int start, int end) {
            // Builds a zero-filled char array of the slice's length and swaps each NUL for '*';
            // e.g. subSequence(1, 3) over "1234" gives "**".
            return new String(new char[text.subSequence(start, end).length()]).replace('\0', '*');
        }
    }
}
