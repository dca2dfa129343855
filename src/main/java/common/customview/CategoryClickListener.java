/*
 * Forwards a click on any of the report-abuse category views to
 * RoomReportAbuseDialog.handlePornCategoryClick, passing the dialog, all six category views
 * captured at construction, and the clicked view.
 */
package common.customview;

import android.view.View;
import android.widget.TextView;

/**
 * The "porn" category of RoomReportAbuseDialog: selects it among the six category views.
 */
final class CategoryClickListener implements View.OnClickListener {
    /**
     * These references are fixed at construction and are the listener's only state, so one
     * instance always reports the same group of views.
     */
    final RoomReportAbuseDialog dialog;
    final TextView porn;
    final TextView spam;
    final TextView violence;
    final TextView fraud;
    final TextView illegal;
    final TextView other;

    CategoryClickListener(RoomReportAbuseDialog dialog, TextView porn, TextView spam, TextView violence,
            TextView fraud, TextView illegal, TextView other) {
        this.dialog = dialog;
        this.porn = porn;
        this.spam = spam;
        this.violence = violence;
        this.fraud = fraud;
        this.illegal = illegal;
        this.other = other;
    }

    @Override
    public final void onClick(View v) {
        RoomReportAbuseDialog.handlePornCategoryClick(dialog, porn, spam, violence, fraud, illegal, other, v);
    }
}
