/*
 * Static Glide helpers that fill chat room image views. loadFlag fetches a country flag by its
 * lowercased code and shows the view only once the image arrives. loadAvatar either loads a
 * cross-faded, rounded remote avatar or falls back to a default image over a rounded background,
 * whose colour TextFormatter.avatarColor picks from the icon key.
 */
package app.chatroom;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.Transition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;

import java.util.Locale;

import app.billing.AppUtils;
import live.alohanow.chatroom.R;

public final class ImageLoadUtil {
    /** 加载国旗图标；countryCode 为国家代码（如 "CN"、"US"），为空或 "UN" 时不加载 */
    public static void loadFlag(Activity activity, final ImageView imageView, String countryCode) {
        try {
            // The old image is cleared first, so an early return for a null, empty or "UN" code
            // leaves the view empty rather than showing an earlier flag.
            imageView.setImageDrawable(null);
            if (countryCode == null) return;
            if (countryCode.length() == 0) return;
            if (countryCode.equals("UN")) return;
            // Locale.ENGLISH keeps lowercasing stable in locales with special case rules; under
            // Turkish rules, for example, "IT" would otherwise lowercase to a dotless i.
            String url = "http://flags-cdn.example/flag/" + countryCode.toLowerCase(Locale.ENGLISH);
            Glide.with(activity).load(url)
                    .into(new CustomTarget() {
                        @Override public final void onLoadCleared(Drawable placeholder) {}
                        // The view is made visible only after the image arrives. onLoadCleared
                        // does nothing, so a cleared request leaves the current drawable in place.
                        @Override public final void onResourceReady(Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            imageView.setImageDrawable(drawable);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** 加载头像图片到 ImageView；avatarUrl 为空时显示默认头像，并按 iconKey 取背景色 */
    public static void loadAvatar(Context context, String iconKey, String avatarUrl, ImageView imageView) {
        // This 4dp radius in pixels serves both the fallback background and the RoundedCorners
        // transform; a result of zero skips rounding in both branches.
        int radius = AppUtils.dpToPx(context, 4);
        if (TextUtils.isEmpty(avatarUrl)) {
            try { imageView.setImageResource(R.drawable.ch_chatroom_avatar_default_small_transparent); }
            catch (Resources.NotFoundException e) {}
            if (radius != 0) {
                GradientDrawable gradient = new GradientDrawable();
                gradient.setCornerRadius(radius);
                gradient.setColor(TextFormatter.avatarColor(context, iconKey));
                imageView.setBackground(gradient);
            } else {
                imageView.setBackgroundColor(TextFormatter.avatarColor(context, iconKey));
            }
        } else {
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load("https://avatars-cdn.example/c/avatar/" + avatarUrl)
                    .transition(DrawableTransitionOptions.withCrossFade());
            if (radius != 0) request = request.transform(new RoundedCorners(radius));
            request.into(imageView);
        }
    }
}
