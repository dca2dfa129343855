/*
 * Builds and shows seasonal special-day banners. checkSpecialDays picks the days that match the
 * server clock. For each one, showSpecialDayBanner records a once-a-year flag and inserts a note
 * carrying the day code and image link. bindBanner styles a PromptViewHolder from a day code and
 * loads its image, taking the text from getSpecialDayTitle. Codes 1, 2, 3, 4 and 6 each have their
 * own look. Any other code, including 5, gets the default colours and title.
 */
package app.callbacks2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.billing.AppUtils;
import app.chatutil.SessionPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import ui.PromptViewHolder;

import java.util.Calendar;
import java.util.List;

import live.alohanow.R;

import org.json.JSONObject;

public final class SpecialDayBanner {

    /**
     * Posts a banner note at most once a year per account and day code. It needs a non-empty
     * account number and must run off the main thread, because the image prefetch blocks.
     */
    private static void showSpecialDayBanner(int daycode, Context context, String urlString) {
        String hiNo = SessionPrefs.getHiNo(context);
        if (TextUtils.isEmpty(hiNo)) return;

        SharedPreferences preferences = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        // The key joins the account number, the day code and the current year, with no separator
        // between the last two. For example, account "42" with code 3 gives "specialday42_3"
        // followed by the year digits.
        String key = "specialday" + hiNo + "_" + daycode + Calendar.getInstance().get(Calendar.YEAR);
        if (preferences.getBoolean(key, false)) return;

        try {
            JSONObject json = new JSONObject();
            json.put("gt", 4);
            json.put("d", String.valueOf(daycode));
            if (!TextUtils.isEmpty(urlString)) {
                json.put("plk", urlString);
                // Glide's submit().get() waits until the image has loaded. A failed load throws
                // into the catch, so the day stays unmarked and a later check tries again.
                Glide.with(context)
                        .load(urlString)
                        .submit()
                        .get();
            }
            preferences.edit().putBoolean(key, true).apply();

            ContentResolver resolver = context.getContentResolver();
            String accountName = AppUtils.getMessageCenterAccount(context).userId;

            ChatHelper.bulkInsertNotes(resolver, accountName, List.of(json.toString()), System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles a prompt row for a special day. A day code that is not a number leaves the row
     * untouched. Otherwise the code sets the action row's visibility, the background, title and
     * hint colours, and loads the banner image with its height fitted to the screen width.
     */
    public static void bindBanner(Activity activity, PromptViewHolder promptHolder, String daycode, String bannerUrl) {
        int dc;
        try {
            dc = Integer.parseInt(daycode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        String title = getSpecialDayTitle(activity, daycode);
        final int bgColor, tvColor, hintColor;
        // Codes 1, 2 and 3 show the action icon and text. Code 4, code 6 and every other code hide
        // them and use a hint colour of 0.
        switch (dc) {
            case 1 -> {
                promptHolder.actionIcon.setVisibility(View.VISIBLE);
                promptHolder.actionText.setText(R.string.prompt_bottom_click_to_play);
                promptHolder.actionText.setVisibility(View.VISIBLE);
                bgColor = 0xffd73f54;
                tvColor = 0xffffffff;
                hintColor = 0xffd7d7d7;
            }
            case 2 -> {
                promptHolder.actionIcon.setVisibility(View.VISIBLE);
                promptHolder.actionText.setText(R.string.virtual_iftar_gatherings);
                promptHolder.actionText.setVisibility(View.VISIBLE);
                bgColor = 0xfffaa497;
                tvColor = 0xffc47164;
                hintColor = 0;
            }
            case 3 -> {
                promptHolder.actionIcon.setVisibility(View.VISIBLE);
                promptHolder.actionText.setText(R.string.prompt_bottom_click_to_play);
                promptHolder.actionText.setVisibility(View.VISIBLE);
                bgColor = 0xfffce4b1;
                tvColor = 0xff8f6f64;
                hintColor = 0xffca3054;
            }
            case 4 -> {
                promptHolder.actionIcon.setVisibility(View.GONE);
                promptHolder.actionText.setVisibility(View.GONE);
                bgColor = 0xff6e0509;
                tvColor = 0xffeebd6e;
                hintColor = 0;
            }
            case 6 -> {
                promptHolder.actionIcon.setVisibility(View.GONE);
                promptHolder.actionText.setVisibility(View.GONE);
                bgColor = 0xff000000;
                tvColor = 0xffffffff;
                hintColor = 0;
            }

            default -> {
                promptHolder.actionIcon.setVisibility(View.GONE);
                promptHolder.actionText.setVisibility(View.GONE);
                bgColor = 0xffca111a;
                tvColor = 0xfff9fbfb;
                hintColor = 0;
            }
        }

        promptHolder.titleText.setText(title);
        promptHolder.subtitleText.setVisibility(View.GONE);
        promptHolder.descriptionText.setVisibility(View.GONE);

        promptHolder.container.setBackgroundColor(bgColor);
        promptHolder.titleText.setTextColor(tvColor);
        // A hint colour of 0 means no hint colour, so the else branch resets the text to dark grey
        // and clears the tints. Both branches assume actionText has an end compound drawable
        // (index 2) and that actionIcon is an ImageView. The icon filter keeps the title colour's
        // RGB with alpha 0x3f; for code 3, 0xff8f6f64 becomes 0x3f8f6f64.
        if (hintColor != 0) {
            promptHolder.actionText.setTextColor(hintColor);
            promptHolder.actionText.getCompoundDrawablesRelative()[2].setTint(hintColor);
            ((ImageView) promptHolder.actionIcon).setColorFilter(0x3fffffff & tvColor);
        } else {
            promptHolder.actionText.setTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
            promptHolder.actionText.getCompoundDrawablesRelative()[2].setTintList(null);
            ((ImageView) promptHolder.actionIcon).setColorFilter(null);
        }
        promptHolder.imageView.setVisibility(View.VISIBLE);

        // A radius of 0 leaves every corner square, so only the centre crop changes the image.
        float radius = 0;
        Glide.with(activity)
                .load(bannerUrl)
                .transform(new CenterCrop(), new GranularRoundedCorners(radius, radius, 0, 0))
                .into(new CustomViewTarget<ImageView, Drawable>(promptHolder.imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        View v = promptHolder.imageView;

                        int w = resource.getIntrinsicWidth();
                        int h = resource.getIntrinsicHeight();
                        // The height is scaled so the image spans the screen width minus 14 dp at
                        // its own aspect ratio. For example, a 600x300 drawable on a 1080 px
                        // screen at 3x density gives 300 * (1080 - 42) / 600 = 519. Checking w > 0
                        // avoids dividing by zero.
                        if (w > 0) {
                            final ViewGroup.LayoutParams lp = v.getLayoutParams();
                            int newh = h * (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 14)) / w;
                            if (lp.height != newh) {
                                lp.height = newh;
                                v.setLayoutParams(lp);
                            }
                        }
                        promptHolder.imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        // When Glide clears the request, the placeholder (possibly null) replaces
                        // the drawable, so the view no longer holds the released image.
                        promptHolder.imageView.setImageDrawable(placeholder);
                    }
                });
    }

    /**
     * Maps a numeric day code to its title string: 1 birthday, 2 Ramadan, 3 April Fool, 4
     * Valentine, 6 Halloween, and any other number the Christmas title. Non-numeric input gives an
     * empty string.
     */
    public static String getSpecialDayTitle(Context c, String daycode) {
        final int dc;
        try {
            dc = Integer.parseInt(daycode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        String title;
        switch (dc) {
            case 1 -> title = c.getString(R.string.prompt_birthday);
            case 2 -> title = c.getString(R.string.prompt_ramadan);
            case 3 -> title = c.getString(R.string.prompt_aprilfool);
            case 4 -> title = c.getString(R.string.prompt_valentine);
            case 6 -> title = c.getString(R.string.prompt_halloween);
            default -> title = c.getString(R.string.prompt_christmas);
        }
        return title;
    }

    /**
     * Set while checkSpecialDays runs and cleared at its end, so it only turns away a call that
     * arrives before the running one has finished.
     */
    private static boolean checked;

    public static void checkSpecialDays(Context context) {
        // Only the first installed app of this list handles special days.
        for (String pkg : List.of("com.velbetro.sayhi", "live.aha.n")) {
            // If none of the listed packages is installed, the loop ends without returning and the
            // date checks go ahead.
            if (!ChatHelper.isPackageInstalled(context, pkg)) {
                continue;
            }
            if (!TextUtils.equals(pkg, context.getPackageName())) {
                return;
            }
            break;
        }

        if (checked) return;
        checked = true;
        // The Ramadan banner (code 2) is limited to Arabic-language devices, one hard-coded year,
        // and all of March plus the first nine days of April by server time.
        if (AppUtils.getLanguageCode().equals("ar")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(ChatManager.getServerTimeMillis());

            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            if (calendar.get(Calendar.YEAR) == 2024) {
                if (month == Calendar.MARCH || (month == Calendar.APRIL && day <= 9)) {
                    showSpecialDayBanner(2, context,
                            "http://banners.example/banner_ramadan.png");

                }
            }
        }


        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ChatManager.getServerTimeMillis());
        int mm = cal.get(Calendar.MONTH);
        int dd = cal.get(Calendar.DAY_OF_MONTH);
        // The remaining days need only a month and day match, in any year and language. Comparing
        // against the Calendar constants handles the zero-based MONTH field.
        if (mm == Calendar.APRIL && dd == 1) {
            showSpecialDayBanner(3, context,
                    "http://banners.example/banner_aprilfool.png");
        }

        if (mm == Calendar.FEBRUARY && dd == 14) {
            showSpecialDayBanner(4, context,
                    "http://banners.example/banner_valentine.jpg");
        }

        if (mm == Calendar.NOVEMBER && dd == 1) {
            showSpecialDayBanner(6, context,
                    "http://banners.example/banner_halloween.png");
        }

        // Christmas uses code 5, which bindBanner and getSpecialDayTitle handle through their
        // default branches.
        if (mm == Calendar.DECEMBER && dd == 25) {
            showSpecialDayBanner(5, context,
                    "http://banners.example/banner_christmas.png");
        }
        checked = false;
    }
}
