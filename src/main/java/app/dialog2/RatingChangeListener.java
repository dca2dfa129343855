/*
 * Keeps the rating label in step with user changes to the bar and stops the user from going below
 * one star.
 */
package app.dialog2;

import android.widget.RatingBar;
import android.widget.TextView;

final class RatingChangeListener implements  RatingBar.OnRatingBarChangeListener {
    final TextView ratingText;
    final String[] titles;

    RatingChangeListener(TextView ratingText, String[] titles) {
        this.ratingText = ratingText;
        this.titles = titles;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromuser) {
        // Changes made in code are ignored, including the setRating call below. A user value under
        // 1 is forced to 1 so that titles[round(rating)-1] stays in range; for example, 0.5
        // becomes 1 and shows titles[0].
        if (fromuser) {
            if (rating < 1.0f) {
                rating = 1.0f;
                ratingBar.setRating(1.0f);
            }
            ratingText.setText(titles[Math.round(rating) - 1]);
        }
    }
}
