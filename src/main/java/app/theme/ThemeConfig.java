/*
 * Parses a skin package's JSON "config" asset into colors and writes several of them straight into
 * static fields of the tab strip, tab layout and arc menu widgets, so those colors apply globally.
 * load is the entry point: it returns a ThemeConfig holding a few parsed colors plus the whole
 * JSONObject, or null. getEditTintColor reads other values on demand from that JSON, and so does
 * BubbleStyle, which is parsed once on first use and shared by getBubbleRadius and
 * applyTextColors. Colors are packed ARGB ints, and 0 means the theme does not set that value.
 */
package app.theme;

import android.content.Context;
import android.content.res.AssetManager;

import com.renlevik.view.arcmenu.ArcMenuFlat;

import common.customview.SlidingTabLayout;
import common.customview.SlidingTabStrip;

import app.adapter.BlockItemHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a loaded theme's configuration parsed from the skin package's "config" asset.
 * Responsible for parsing JSON color values and applying some of them to views.
 */
public final class ThemeConfig {

    /**
     * Set from "mbc" and left at 0 when the key is absent.
     */
    public int backgroundColor;
    /**
     * Derived from "lsc" in load; it stays 0 when that key is absent.
     */
    public int tintColor;
    public int accentColor;
    /**
     * Read from "icd"; it stays 0 when the key is absent.
     */
    public int iconCorner;
    /**
     * The whole parsed config is kept so getters can read optional keys later; load sets it before
     * returning a config.
     */
    public JSONObject json;
    /**
     * Built from json on the first call to getBubbleRadius or applyTextColors and then reused, so
     * json is parsed for bubble values only once.
     */
    private BubbleStyle bubbleStyle;

    public static final class BubbleStyle {
        public int meTextColor;
        public int othersTextColor;
        private int cardBgColor;

        /**
         * Gives the "cbic" value that fromJson read, or 0 when the key was missing.
         */
        static int getCardBgColor(BubbleStyle s) {
            return s.cardBgColor;
        }

        /**
         * Each field starts at 0 and is overwritten only when its key is present; getInt throws
         * JSONException for a non-numeric value, and the callers catch it and fall back to 0.
         */
        static BubbleStyle fromJson(JSONObject json) throws JSONException {
            BubbleStyle b = new BubbleStyle();
            b.meTextColor = 0;
            b.othersTextColor = 0;
            b.cardBgColor = 0;
            if (json.has("sibcd")) {
                int _initSi = json.getInt("sibcd");
            }
            if (json.has("sibcn")) {
                // "sibcn" and "sibcm" feed othersTextColor and meTextColor, which applyTextColors
                // puts on messageView and nameView.
                b.othersTextColor = json.getInt("sibcn");
            }
            if (json.has("sibcm")) {
                b.meTextColor = json.getInt("sibcm");
            }
            if (json.has("aic")) {
                int _aic = json.getInt("aic");
            }
            if (json.has("cbic")) {
                b.cardBgColor = json.getInt("cbic");
            }
            return b;
        }
    }

    /**
     * Loads a theme config from a skin package. Returns null if the theme cannot be loaded.
     */
    public static ThemeConfig load(Context context, String packageName) {
        // A null or empty package means no skin. The shared widget colors are reset to built-in
        // values so a previously loaded skin's colors do not linger, and no config is returned.
        if (packageName == null || packageName.length() == 0) {
            SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR = 0x5fffffff;
            SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR = 0;
            SlidingTabStrip.DEFAULT_BKGROUND_COLOR = 0;
            ArcMenuFlat.sState = 0;
            SlidingTabLayout.TEXT_COLOR = -1;
            SlidingTabLayout.SELECTION_COLOR = 0;
            return null;
        }
        try {
            ThemeConfig config = new ThemeConfig();
            // Opens the resources of another installed app; a missing package throws
            // NameNotFoundException, which the catch below turns into null.
            AssetManager am = context.getPackageManager().getResourcesForApplication(packageName)
                    .getAssets();
            InputStream in = am.open("config");
            InputStreamReader reader = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(reader);
            try {
                String line = br.readLine();
                // Lines are joined without separators; line breaks in valid JSON are only
                // whitespace between tokens, so the joined text still parses.
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }
            } finally {
                try {
                    in.close();
                    reader.close();
                } catch (Exception _e) {
                }
            }
            String raw = sb.toString();
            JSONObject json = new JSONObject(raw);
            config.json = json;

            // Every key is optional. A missing key leaves the matching static widget field at the
            // value it already holds, which may come from an earlier load.
            if (json.has("mbc")) {
                config.backgroundColor = json.getInt("mbc");
            }
            if (json.has("mptsc")) {
                SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR = json.getInt("mptsc");
            }
            if (json.has("mptbbc")) {
                SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR = json.getInt("mptbbc");
            }
            if (json.has("mptbc")) {
                SlidingTabStrip.DEFAULT_BKGROUND_COLOR = json.getInt("mptbc");
            }
            if (json.has("mmhc")) {
                // The mask keeps the RGB bits and ANDs the alpha byte with 0x2f; for example,
                // 0xFF112233 becomes 0x2F112233.
                ArcMenuFlat.sState = json.getInt("mmhc") & 0x2fffffff;
            }
            if (json.has("mpttc")) {
                SlidingTabLayout.TEXT_COLOR = json.getInt("mpttc");
            }
            if (json.has("lsc")) {
                SlidingTabLayout.SELECTION_COLOR = json.getInt("lsc");
                // Same kind of mask with alpha 0x5f: an opaque 0xFF4488CC gives a tintColor of
                // 0x5F4488CC.
                config.tintColor = 0x5fffffff & SlidingTabLayout.SELECTION_COLOR;
                int arcColor = ArcMenuFlat.sState;
            }
            if (json.has("mac")) {
                config.accentColor = json.getInt("mac");
            } else {
                config.accentColor = 0;
            }
            // Resolved against ThemeHelper's static skin package, which inflateThemedView assigns
            // before it calls load.
            ThemeHelper.loadDrawable(context, "bkg_tab", false);
            if (json.has("as")) {
                int _as = json.getInt("as");
            }

            if (json.has("icd")) {
                config.iconCorner = json.getInt("icd");
            }
            return config;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Yields the bubble style's "cbic" color. It is 0 when the key is unset or when parsing fails.
     */
    public final int getBubbleRadius() {
        try {
            if (bubbleStyle == null) {
                bubbleStyle = ThemeConfig.BubbleStyle.fromJson(json);
            }
            return ThemeConfig.BubbleStyle.getCardBgColor(bubbleStyle);
        } catch (Exception e) {
            return 0;
        }
    }

    public final int getEditTintColor() {
        try {
            // Read from json on every call rather than cached.
            if (json.has("ebc")) {
                return json.getInt("ebc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A zero color leaves that view's existing text color untouched; errors are printed, not
     * thrown.
     */
    public final void applyTextColors(BlockItemHolder holder) {
        try {
            if (bubbleStyle == null) {
                bubbleStyle = ThemeConfig.BubbleStyle.fromJson(json);
            }
            int meColor = bubbleStyle.meTextColor;
            if (meColor != 0) {
                holder.nameView.setTextColor(meColor);
            }
            int othersColor = bubbleStyle.othersTextColor;
            if (othersColor != 0) {
                holder.messageView.setTextColor(othersColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
