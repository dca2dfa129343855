/*
 * Applies the user's chosen skin across the app. On first use, inflateThemedView reads the skin
 * package name from the "rxs" preferences and loads its ThemeConfig; the other methods then style
 * views from that shared config, from drawables in the skin package, or from built-in fallbacks.
 * All state is static (config, skinPackage and the drawable caches), so a skin applies
 * process-wide until clearCache resets it and the next inflateThemedView loads it again. Most
 * styling methods return early when config is null, treat a color of 0 as unset and leave the view
 * as it is, and print errors instead of throwing them.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.billing.AppUtils;
import app.chatutil.SessionPrefs;
import app.effect.AvatarCache;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;

import common.customview.MyBackgroundDrawable;
import common.customview.SlidingTabLayout;

import app.adapter.BlockItemHolder;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;

public class ThemeHelper {

    /**
     * A single slot at key 0, shared by every loadDrawable call that passes useCache as true.
     */
    private static final SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();
    /**
     * null means either no skin or a failed load; it is assigned by inflateThemedView.
     */
    private static ThemeConfig config;
    /**
     * null means the preference has not been read yet; an empty string means no skin is chosen.
     */
    private static String skinPackage;

    public static final HashMap<String, Drawable> drawableMap = new HashMap<String, Drawable>();
    public static final HashMap<String, Drawable> patchCache = new HashMap<String, Drawable>();

    /**
     * Resets all theme state so the next inflateThemedView reads the preference again and reloads
     * the config. It also drops the "chat_bkg" entry from AvatarCache.memoryCache.
     */
    public static void clearCache() {
        drawableMap.clear();
        patchCache.clear();
        drawableCache.clear();
        config = null;
        skinPackage = null;
        SlidingTabLayout.SELECTION_COLOR = 0;
        SlidingTabLayout.TEXT_COLOR = 0;
        ExecutorService ex = AccountSession.executor;
        AvatarCache.memoryCache.remove("chat_bkg");
    }

    /**
     * Loads a drawable from the active skin package by name.
     * Drawables loaded with useCache share a single cached slot.
     */
    public static Drawable loadDrawable(Context context, String name, boolean useCache) {
        // The slot is checked before the name is looked at. When useCache is true, the first
        // drawable cached is returned for any name; for example, once "chat_bkg" is cached, a
        // cached request for another name also gets the chat background.
        Drawable cached = drawableCache.get(0);
        if (useCache && cached != null) {
            return cached;
        }
        Resources res;
        try {
            // Resolves against the static skinPackage; an unknown package returns null instead of
            // throwing.
            res = context.getPackageManager().getResourcesForApplication(skinPackage);
            // getIdentifier returns 0 when the skin has no drawable by that name, and callers then
            // use their fallback.
            int id = res.getIdentifier(name, "drawable", skinPackage);
            if (id != 0) {
                Drawable drawable = res.getDrawable(id);
                if (useCache) {
                    // Only successful lookups are cached, so a miss is tried again on the next
                    // call.
                    drawableCache.put(0, drawable);
                }
                return drawable;
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Applies a tint color to a drawable using the appropriate PorterDuff mode.
     */
    @SuppressLint("NewApi")
    public static void tintDrawable(Drawable drawable, int color, boolean forceSrcMode) {
        PorterDuff.Mode mode;
        // A RippleDrawable is recolored through its ripple ColorStateList, with the same color for
        // the pressed, enabled and disabled states, instead of through a color filter.
        if (drawable instanceof RippleDrawable) {
            ((RippleDrawable) drawable).setColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_enabled}
                    },
                    new int[]{color, color, color}
            ));
        } else {
            if (drawable instanceof StateListDrawable) {
                // A StateListDrawable always gets SRC, which replaces its pixels with the flat
                // color. Other drawables get SRC_ATOP, which keeps their alpha shape, unless
                // forceSrcMode is set.
                mode = PorterDuff.Mode.SRC;
            } else {
                if (forceSrcMode) {
                    mode = PorterDuff.Mode.SRC;
                } else {
                    mode = PorterDuff.Mode.SRC_ATOP;
                }
            }
            drawable.setColorFilter(color, mode);
        }
    }

    /**
     * Applies the theme background color to a view.
     */
    public static void setViewBackground(View view) {
        try {
            // A background color of 0 counts as unset, so the view keeps its own background.
            if (config != null && view != null && config.backgroundColor != 0) {
                view.setBackgroundColor(config.backgroundColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies chat background from the theme or falls back to solid color.
     */
    public static void applyChatBackground(ChatActivity activity, View root, RecyclerView recyclerView, View extraBackground) {
        // Nothing happens without a loaded config or a RecyclerView; a skin image takes priority
        // over the plain background color.
        try {
            if (config != null && recyclerView != null) {
                // Uses the shared cache slot, so the skin's chat background is loaded once and
                // reused until clearCache.
                Drawable backgroundDrawable = loadDrawable(activity, "chat_bkg", true);
                // With no skin image, the list and the optional extra view get the plain
                // background color, if the theme defines one.
                if (backgroundDrawable == null) {
                    if (config.backgroundColor != 0) {
                        recyclerView.setBackgroundColor(config.backgroundColor);
                        if (extraBackground != null) {
                            extraBackground.setBackgroundColor(config.backgroundColor);
                        }
                    }
                } else {
                    // The list is made transparent so the image placed on iv_bkg behind it shows
                    // through.
                    recyclerView.setBackgroundColor(0);
                    if (backgroundDrawable instanceof NinePatchDrawable) {
                        // A nine-patch goes on iv_bkg's background so that it stretches to fill
                        // the view.
                        root.findViewById(R.id.iv_bkg).setBackgroundDrawable(backgroundDrawable);
                        if (extraBackground != null) {
                            extraBackground.setBackgroundColor(0);
                        }
                    } else if (backgroundDrawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) backgroundDrawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        // An image at least 360 px on both sides becomes the ImageView's content.
                        // A smaller one, such as a 64x64 pattern, is tiled across the background
                        // instead.
                        if (bitmap.getWidth() >= 360 && bitmap.getHeight() >= 360) {
                            ((ImageView) root.findViewById(R.id.iv_bkg)).setImageDrawable(backgroundDrawable);
                        } else {
                            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            root.findViewById(R.id.iv_bkg).setBackgroundDrawable(backgroundDrawable);
                        }
                        if (extraBackground != null) {
                            extraBackground.setBackgroundColor(0);
                        }
                    } else {
                        ((ImageView) root.findViewById(R.id.iv_bkg)).setImageDrawable(backgroundDrawable);
                        if (extraBackground != null) {
                            extraBackground.setBackgroundColor(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the keyboard and send icons based on the theme.
     */
    public static void tintIcons(ImageView keyboard, ImageView send, EditText message) {
        // Without a theme, any filters left on the icons by an earlier skin are cleared.
        if (config == null) {
            keyboard.getDrawable().clearColorFilter();
            send.getDrawable().clearColorFilter();
        } else {
            try {
                int editTint = config.getEditTintColor();
                if (editTint != 0) {
                    message.getBackground().setColorFilter(editTint, PorterDuff.Mode.SRC_ATOP);
                }
                // The bubble style's "cbic" color tints both icons; a value of 0 clears their
                // filters.
                int bubbleColor = config.getBubbleRadius();
                if (bubbleColor != 0) {
                    keyboard.getDrawable().setColorFilter(bubbleColor, PorterDuff.Mode.SRC_ATOP);
                    send.getDrawable().setColorFilter(bubbleColor, PorterDuff.Mode.SRC_ATOP);
                } else {
                    keyboard.getDrawable().clearColorFilter();
                    send.getDrawable().clearColorFilter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a chat bubble background for own or others' messages from the skin.
     */
    public static void styleBubble(Activity activity, ChatHelper.ItemViewHolder holder, boolean isMe) {
        TextView textView = holder.messageText;
        // With no skin, the built-in bubbles are used, and own messages get white text (-1 is
        // opaque white). Other people's messages keep their current text color.
        if (skinPackage == null || skinPackage.length() == 0) {
            if (isMe) {
                textView.setTextColor(-1);
                textView.setBackgroundDrawable(new MyBackgroundDrawable(getDrawableById(activity, R.drawable.chat_bubble_me)));
            } else {
                textView.setBackgroundDrawable(new MyBackgroundDrawable(getDrawableById(activity, R.drawable.chat_bubble_others)));
            }
        } else {
            Drawable drawable;
            if (isMe) {
                drawable = loadDrawable(activity, "chat_bubble_me", false);
            } else {
                drawable = loadDrawable(activity, "chat_bubble_others", false);
            }
            // When the skin has no such bubble, the text view keeps its current background.
            if (drawable != null) {
                textView.setBackgroundDrawable(new MyBackgroundDrawable(drawable));
            }
        }
    }

    /**
     * Applies edit tint color to an EditText.
     */
    public static void tintEditText(EditText editText) {
        if (config == null) {
            return;
        }
        try {
            int editTint = config.getEditTintColor();
            if (editTint != 0) {
                editText.getBackground().setColorFilter(editTint, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies theme accent color to a button.
     */
    @SuppressLint("NewApi")
    public static void styleButton(Button button) {
        if (config == null) {
            return;
        }
        Drawable background = button.getBackground();
        int accent = config.accentColor;
        // Recolors the current state layer with alpha 0xDD, then selects state index 2 and
        // recolors it with alpha 0xF7. For example, accent 0xFF3366CC gives 0xDD3366CC and
        // 0xF73366CC.
        if (background instanceof StateListDrawable) {
            if (accent != 0) {
                StateListDrawable stateListDrawable = (StateListDrawable) background;
                ((GradientDrawable) stateListDrawable.getCurrent()).setColor((accent & 0xFFFFFF) | 0xDD000000);
                stateListDrawable.selectDrawable(2);
                ((GradientDrawable) stateListDrawable.getCurrent()).setColor((accent & 0xFFFFFF) | 0xF7000000);
            }
        } else if (background instanceof RippleDrawable) {
            // For a RippleDrawable, only the first layer is changed, and only when it is a
            // GradientDrawable; it gets the accent as it is, alpha included.
            Drawable drawable = ((RippleDrawable) background).getDrawable(0);
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(accent);
            }
        } else {
            // Any other background is replaced by a solid color with alpha 0xDD; an accent of 0
            // gives 0xDD000000.
            button.setBackgroundColor((accent & 0xFFFFFF) | 0xDD000000);
        }
    }

    /**
     * Applies theme colors to a swipe refresh layout.
     */
    public static void applySwipeColors(SwipeRefreshLayout swipeRefreshLayout) {
        if (config == null) {
            return;
        }
        try {
            // Uses "pbc" and then "ppc" as the refresh colors, whichever are present. With neither
            // key, the layout keeps its existing colors.
            if (config.json.has("pbc")) {
                if (config.json.has("ppc")) {
                    swipeRefreshLayout.setColorSchemeColors(config.json.getInt("pbc"), config.json.getInt("ppc"));
                } else {
                    swipeRefreshLayout.setColorSchemeColors(config.json.getInt("pbc"));
                }
            } else if (config.json.has("ppc")) {
                swipeRefreshLayout.setColorSchemeColors(config.json.getInt("ppc"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints any view based on its type (ImageView, Button, TextView, EditText, CardView, etc.).
     */
    public static void tintView(View view) {
        if (config == null) {
            return;
        }
        try {
            int tintColor = config.tintColor;
            if (tintColor != 0) {
                // The order of checks matters. Button extends TextView, so its check comes before
                // the TextView one, and EditText is excluded from the plain TextView case so it
                // gets the edit tint instead.
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                } else if (view instanceof Button) {
                    tintDrawable(view.getBackground(), tintColor, false);
                } else if (view instanceof TextView && !(view instanceof EditText)) {
                    tintDrawable(view.getBackground(), tintColor, false);
                } else if (view instanceof EditText) {
                    int editTint = config.getEditTintColor();
                    if (editTint != 0) {
                        view.getBackground().setColorFilter(editTint, PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (view instanceof CardView) {
                    Drawable foreground = ((CardView) view).getForeground();
                    if (foreground != null) {
                        tintDrawable(foreground, tintColor, false);
                    }
                } else {
                    // The background of any other view is tinted with the same SRC/SRC_ATOP choice
                    // as tintDrawable, but without the special handling for ripples.
                    Drawable background = view.getBackground();
                    if (background != null) {
                        if (background instanceof StateListDrawable) {
                            background.setColorFilter(tintColor, PorterDuff.Mode.SRC);
                        } else {
                            background.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints a ListView's selector with the theme tint color.
     */
    public static void tintSelector(ListView listView) {
        if (config == null || listView == null) {
            return;
        }
        try {
            int tintColor = config.tintColor;
            if (tintColor != 0) {
                // forceSrcMode is true, so a non-ripple selector is flooded with the flat tint
                // whatever its type.
                tintDrawable(listView.getSelector(), tintColor, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints an ImageView's background with the theme tint color.
     */
    public static void tintImage(ImageView imageView) {
        if (config == null) {
            return;
        }
        try {
            int tintColor = config.tintColor;
            if (tintColor != 0) {
                Drawable background = imageView.getBackground();
                if (background != null) {
                    background.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the drawable with the theme's "sp" color and returns the "sph" size in pixels, or 1.
     */
    public static int resolveMargin(Context context, Drawable drawable) {
        try {
            if (config == null) {
                return 1;
            }
            // "sp" tints the drawable, and "sph" is a size in dp that AppUtils.dpToPx converts to
            // pixels. A failure after the tint is applied still returns 1.
            if (config.json.has("sp")) {
                drawable.setColorFilter(config.json.getInt("sp"), PorterDuff.Mode.SRC_ATOP);
            }
            if (config.json.has("sph")) {
                return AppUtils.dpToPx(context, config.json.getInt("sph"));
            }
        } catch (Exception _ignored) {
        }
        return 1;
    }

    /**
     * Returns the theme background color, or white if not set.
     */
    public static int getBackgroundColor() {
        // -1 is opaque white as an ARGB int; it is returned when there is no theme or no "mbc"
        // value.
        if (config == null) {
            return -1;
        }
        return config.backgroundColor == 0 ? -1 : config.backgroundColor;
    }

    /**
     * Returns the bubble style's "cbic" color, or 0.
     */
    public static int getBubbleRadius() {
        if (config == null) {
            return 0;
        }
        try {
            // Delegates to the config, which builds and caches the bubble style on its first call.
            return config.getBubbleRadius();
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the currently loaded ThemeConfig, or null.
     */
    public static ThemeConfig getConfig() {
        return config;
    }

    /**
     * Returns the drawable for the given resource ID, or null if ID is 0.
     */
    public static Drawable getDrawableById(Context context, int resId) {
        // Context.getDrawable resolves the id against the app's own resources, not the skin
        // package.
        return resId == 0 ? null : context.getDrawable(resId);
    }

    /**
     * Returns the drawable for the given resource ID, or null if ID is 0.
     */
    public static Drawable getDrawableSafe(Context context, int resId) {
        return resId == 0 ? null : context.getDrawable(resId);
    }

    /**
     * Returns the configured icon corner, or 1 if no theme is loaded.
     */
    public static int getIconCorner() {
        // Without a theme the result is 1; a loaded theme that has no "icd" key gives 0.
        if (config == null) return 1;
        try {
            return config.iconCorner;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the theme tint color.
     */
    public static int getTintColor() {
        if (config == null) {
            return 0;
        }
        return config.tintColor;
    }

    /**
     * Returns the unselected tab button background color from theme JSON.
     */
    public static int getUnselectedTabColor() {
        if (config == null) {
            // The same fallback color is returned with no theme, no "mptbuc" key, or a value that
            // cannot be read.
            return -1158579;
        }
        int color = -1158579;
        try {
            if (config.json.has("mptbuc")) {
                color = config.json.getInt("mptbuc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Returns the unselected tab button text color from theme JSON.
     */
    public static int getUnselectedTabTextColor() {
        if (config == null) {
            // -1 (opaque white) is returned with no theme, no "mptbut" key, or a value that cannot
            // be read.
            return -1;
        }
        int color = -1;
        try {
            if (config.json.has("mptbut")) {
                color = config.json.getInt("mptbut");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Returns true if a theme with custom config is currently loaded.
     */
    public static boolean isConfigLoaded() {
        return config != null;
    }

    /**
     * Applies theme bubble text colors to a BlockItemHolder.
     */
    public static void applyBubbleText(BlockItemHolder holder) {
        if (config == null) {
            return;
        }
        // Delegates to the config; a zero color leaves that text view as it is.
        config.applyTextColors(holder);
    }

    /**
     * Applies theme highlight colors to a TextView.
     */
    public static void applyHighlightColors(TextView textView) {
        if (config == null) {
            return;
        }
        try {
            int textColor = 0;
            int bgColor;
            // Each key is read in its own try, so an unreadable "ghbc" does not stop "ghtc" from
            // being applied.
            try {
                if (config.json.has("ghbc")) {
                    bgColor = config.json.getInt("ghbc");
                } else {
                    bgColor = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bgColor = 0;
            }
            if (bgColor != 0) {
                Drawable background = textView.getBackground();
                if (background != null) {
                    background.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            try {
                if (config.json.has("ghtc")) {
                    textColor = config.json.getInt("ghtc");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the skin config on first use, inflates a themed layout, optionally sets it as
     * content view, and configures the Toolbar if present.
     */
    @SuppressLint("NewApi")
    public static View inflateThemedView(AppCompatActivity activity, int layoutResId, boolean setContentView) {
        View root = null;
        try {
            // Only the first call, or the first after clearCache, reads the preference. Storing an
            // empty string for "no skin" keeps later calls from reading it again.
            if (skinPackage == null) {
                String[] prefKeys = SessionPrefs.languages;
                skinPackage = activity.getSharedPreferences("rxs", 0).getString("skpk8", null);
                if (skinPackage == null) {
                    skinPackage = "";
                }
                // Given an empty package, ThemeConfig.load resets the shared widget colors and
                // returns null.
                config = ThemeConfig.load(activity, skinPackage);
            }
            root = activity.getLayoutInflater().inflate(layoutResId, null);
            // With no skin or a failed load, the plain layout gets its content view and toolbar
            // and is returned at once.
            if (skinPackage == null || skinPackage.length() == 0 || config == null) {
                if (setContentView) {
                    activity.setContentView(root);
                }
                setupToolbar(activity, root);
                return root;
            } else {
                // Only a root with fitsSystemWindows set is recolored, and only when the theme has
                // an accent color.
                if (root.getFitsSystemWindows()) {
                    if (config == null) {
                        root.setBackgroundResource(R.drawable.background_total);
                    } else {
                        int accentColor = config.accentColor;
                        if (accentColor != 0) {
                            // Alpha is dropped so that shifting right by 16 leaves red alone; the
                            // final color is forced opaque.
                            accentColor &= 0x00FFFFFF;
                            // Each channel c becomes c + round(-0.15c): 200 becomes 170 and 255
                            // becomes 217, so accent 0xFFC8C8C8 gives 0xFFAAAAAA.
                            int red = accentColor >> 16;
                            int green = (accentColor >> 8) & 0x000000FF;
                            int blue = accentColor & 0x000000FF;
                            // darken the accent color by 15%
                            root.setBackgroundColor(0xFF000000 |
                                    (Math.round((float) (0 - red) * 0.15f) + red) * 65536 +
                                    (Math.round((float) (0 - green) * 0.15f) + green) * 256 +
                                    (Math.round((float) (0 - blue) * 0.15f) + blue));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure turns skinning off for this process and stores an empty skin package, so
            // later starts skip this skin too.
            skinPackage = "";
            config = null;
            String[] prefKeys = SessionPrefs.languages;
            activity.getSharedPreferences("rxs", 0).edit()
                    .putString("skpk8", "").apply();
            e.getMessage();
            e.printStackTrace();
        }
        // A root that was inflated on the themed path, or before the failure, still gets its
        // content view and toolbar here.
        if (root != null) {
            if (setContentView) {
                activity.setContentView(root);
            }
            setupToolbar(activity, root);
            return root;
        }
        // Fallback: inflate without theming
        root = activity.getLayoutInflater().inflate(layoutResId, null);
        if (setContentView) {
            activity.setContentView(root);
        }
        setupToolbar(activity, root);
        return root;
    }

    private static void setupToolbar(AppCompatActivity activity, View root) {
        // A layout without an R.id.toolbar view is left as it is.
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The toolbar gets the raw accent color, not the 15% darker shade used for a root that
            // fits system windows.
            if (config != null && config.accentColor != 0) {
                toolbar.setBackgroundColor(config.accentColor);
            }
        }
    }
}
