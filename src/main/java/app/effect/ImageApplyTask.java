/*
 * Runs on the UI thread after FileLoadCallback has stored a left image on its owner. It sizes the
 * holder's image view from the bitmap, gives it that stored drawable, and then makes it visible.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import ui.PromptViewHolder;

public final class ImageApplyTask implements Runnable{
	public final FileLoadCallback loader;
    public final Activity activity;
    public final Bitmap bitmap;
    public final PromptViewHolder holder;

	public ImageApplyTask(FileLoadCallback fileLoadCallback,
			Activity activity, Bitmap bm, PromptViewHolder vh) {
		loader = fileLoadCallback;
		this.activity = activity;
		bitmap = bm;
		holder = vh;
	}

	@Override
	public void run() {
		// fitImage gets the raw bitmap, while the drawable comes from the owner; both stem from
		// the same decode.
		PromptCard.fitImage(activity, bitmap, holder.imageView);
        holder.imageView.setImageDrawable(PromptCard.getLeftImage(loader.owner));
        holder.imageView.setVisibility(View.VISIBLE);
	}
}
