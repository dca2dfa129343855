/*
 * Commits the rating dialog. It reads the title, description and star rating on the UI thread and
 * passes them to RateDialogFragment.submitRating on the shared executor. It dismisses the dialog
 * right away, without waiting for the server reply.
 */
package app.dialog2;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.velbetro.sayhi.AccountSession;

public final class RateCommitListener implements View.OnClickListener {

    public final RateDialogFragment fragment;
    public final EditText titleInput;
    public final EditText descInput;
    public final RatingBar ratingBar;

    public RateCommitListener(RateDialogFragment fragment, EditText titleInput, EditText descInput, RatingBar ratingBar) {
        this.fragment = fragment;
        this.titleInput = titleInput;
        this.descInput = descInput;
        this.ratingBar = ratingBar;
    }

    @Override
    public final void onClick(View unused) {
        RateDialogFragment fragment = this.fragment;
        final String title = titleInput.getText().toString();
        final String desc = descInput.getText().toString();
        // The bar's float value is rounded to whole stars, for example 3.5 becomes 4.
        final int rating = Math.round(ratingBar.getRating());
        AccountSession.executor.execute(() -> RateDialogFragment.submitRating(fragment, rating, title, desc));
        fragment.getDialog().dismiss();
    }
}
