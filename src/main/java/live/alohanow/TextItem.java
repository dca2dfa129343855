/*
 * Supplies a fixed rationale text to a permission request and ignores the outcome.
 */
package live.alohanow;

import app.billing.PermissionManager;

final class TextItem implements PermissionManager.PermissionCallback {

        final String text;
        final String hint;

        TextItem(String text) {
            this.text = text;
            // hint is always empty, so getDeniedMessage returns an empty string.
            this.hint = "";
        }

        @Override
        public final void onResult(int result) {
        }

        @Override
        public final String getRationaleMessage() {
            return text;
        }

        @Override
        public final String getDeniedMessage() {
            return hint;
        }

    }
