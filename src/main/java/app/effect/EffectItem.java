/*
 * Describes one selectable effect entry, identified by a numeric type and a string key, and loads
 * the images that represent it. For type 0, the constructor maps the key to a ShaderEffect preset,
 * which getFilter and getDisplayName expose. setBackground, loadThumbnail and loadScaled share one
 * lookup chain. Each builds a resource address from the key, hashes it with AppUtils.md5Hex, and
 * tries the in-memory AvatarCache, then a file named by that hash under ServerUrls.localDir, and
 * otherwise hands the address, hash and callback to ChatManager.fetchAvatarFromUrl. parseList
 * builds items from a JSON object whose keys are type numbers, and toJson writes one item back in
 * that same key shape inside a wrapper object.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import app.billing.AnimationHelper;
import app.billing.AppUtils;
import app.billing.BlackAndWhiteFilter;
import app.billing.BrightnessEffect;
import app.billing.ColorMixEffect;
import app.billing.ContrastEffect;
import app.billing.CrossProcessFilter;
import app.billing.DocumentaryFilter;
import app.billing.FillLightFilter;
import app.billing.GammaEffect;
import app.billing.HueFilter;
import app.billing.LamoishFilter;
import app.billing.NoEffect;
import app.billing.PosterizeFilter;
import app.billing.SaturationFilter;
import app.billing.SepiaEffect;
import app.billing.SharpnessEffect;
import app.billing.ShaderEffect;
import app.billing.TemperatureEffect;
import app.billing.TintEffect;
import app.billing.VignetteFilter;

import callback.UpdateCallback;
import app.chatutil.ServerUrls;
import app.db.ViewUpdateRunnable2;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;

import org.json.JSONObject;

public final class EffectItem {
    private final int type;   // 0 = built-in shader effect chosen by key
    private final String key;
    /**
     * Null for any type other than 0 and for a type 0 key that matches no preset; getDisplayName
     * then falls back to the random label.
     */
    private final ShaderEffect filter;
    /**
     * Optional suffix split off a type 2 value in parseList; applyVariant acts only when it is
     * set.
     */
    private String variant;

    /**
     * Keys are compared against string resources, so which preset a key selects depends on the
     * current resource text; "DU2" is the one literal key. Matching is case-sensitive, and for
     * type 0 a null key throws on key.equals.
     */
    public EffectItem(int type, Context c, String key) {
        this.type = type;
        this.key = key;
        ShaderEffect shaderEffect = null;
        // The first matching branch wins, so if two resources held equal text, the key would
        // always map to the earlier preset.
        if (type == 0) {
            if (key.equals(c.getString(R.string.effect_key_black_and_white))) {
                shaderEffect = new BlackAndWhiteFilter(0.0f);
            } else if (key.equals(c.getString(R.string.effect_key_brightness))) {
                shaderEffect = new BrightnessEffect(0.7f);
            } else if (key.equals(c.getString(R.string.effect_key_contrast))) {
                shaderEffect = new ContrastEffect(0.8f);
            } else if (key.equals(c.getString(R.string.effect_key_cross_process))) {
                shaderEffect = new CrossProcessFilter(0.0f);
            } else if (key.equals(c.getString(R.string.effect_key_documentary))) {
                shaderEffect = new DocumentaryFilter(0.0f);
            } else if (key.equals(c.getString(R.string.effect_key_duotone))) {
                // Both duotone presets use ColorMixEffect with two int arguments and a label
                // string resource, passed as given.
                shaderEffect = new ColorMixEffect(12330519, 13432126, c.getString(R.string.effect_value_duotone));
            } else if (key.equals("DU2")) {
                shaderEffect = new ColorMixEffect(5451068, 14936742, c.getString(R.string.effect_value_duotone2));
            } else if (key.equals(c.getString(R.string.effect_key_fillLight))) {
                shaderEffect = new FillLightFilter(0.3f);
            } else if (key.equals(c.getString(R.string.effect_key_gamma))) {
                shaderEffect = new GammaEffect(0.8f);
            } else if (key.equals(c.getString(R.string.effect_key_hue))) {
                shaderEffect = new HueFilter(0.9f);
            } else if (key.equals(c.getString(R.string.effect_key_lamoish))) {
                shaderEffect = new LamoishFilter(0.0f);
            } else if (key.equals(c.getString(R.string.effect_key_no_effect))) {
                shaderEffect = new NoEffect();
            } else if (key.equals(c.getString(R.string.effect_key_posterize))) {
                shaderEffect = new PosterizeFilter(0.0f);
            } else if (key.equals(c.getString(R.string.effect_key_saturation))) {
                shaderEffect = new SaturationFilter(0.3f);
            } else if (key.equals(c.getString(R.string.effect_key_sepia))) {
                shaderEffect = new SepiaEffect(0.0f);
            } else if (key.equals(c.getString(R.string.effect_key_sharpness))) {
                shaderEffect = new SharpnessEffect(0.7f);
            } else if (key.equals(c.getString(R.string.effect_key_temperature))) {
                shaderEffect = new TemperatureEffect(0.7f);
            } else if (key.equals(c.getString(R.string.effect_key_tint))) {
                shaderEffect = new TintEffect();
            } else if (key.equals(c.getString(R.string.effect_key_vignette))) {
                shaderEffect = new VignetteFilter();
            }
        }
        // Assigned once after the branch chain so the field can stay final whether or not a preset
        // matched.
        filter = shaderEffect;

    }

    /**
     * Sets the item's full image as the view background, optionally cropped. The key "cancel"
     * clears the background instead. Any exception is printed and swallowed, leaving the view as
     * it was.
     */
    public final void setBackground(Activity activity, final ViewGroup view, boolean cropImage, final UpdateCallback callback) {
        final String url = key;
        FileInputStream fi = null;
        try {
            if (url.equals("cancel")) {
                view.setBackgroundDrawable(null);
                return;
            }

            final String file = "http://effects.example/" + url;
            // The hash of the full address is the cache key, so the memory cache, the disk file
            // name and the download request all use one name.
            final String hash = AppUtils.md5Hex(file);
            ExecutorService es = AccountSession.executor;
            Bitmap bitmap = AvatarCache.getBitmap(hash);
            if (bitmap != null) {
                // The cropped copy is cached under the hash plus "crop", so it is computed once
                // per image while the uncropped entry stays available.
                if (cropImage) {
                    Bitmap crop = AvatarCache.getBitmap(hash + "crop");
                    if (crop == null) {
                        // Keeps the width and sets the target height to four thirds of it with
                        // integer division; for a 600 px wide image the target is 600 x 800.
                        crop = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getWidth() * 4 / 3);
                        AvatarCache.putBitmap(hash + "crop", crop);
                    }
                    view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), crop));
                } else {
                    view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                }
                return;
            }

            // On a memory miss, a file named by the hash is decoded, and the full bitmap is cached
            // before cropping so later uncropped calls hit memory.
            final File fileToLoad = new File(ServerUrls.localDir, hash);
            if (fileToLoad.exists()) {
                fi = new FileInputStream(fileToLoad);
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fi));
                AvatarCache.putBitmap(hash, bitmap);
                if (cropImage) {
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getWidth() * 4 / 3);
                    AvatarCache.putBitmap(hash + "crop", bitmap);
                }
                view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            } else if (callback != null) {
                final ChatManager db = ChatManager.getInstance();
                db.fetchAvatarFromUrl(activity, file, hash, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is opened only on the disk path, hence the null check; failures while
            // closing are ignored.
            if (fi != null) {
                try {
                    fi.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shows the item's small picture in an ImageView. "random" for type 0 and "cancel" for any
     * type use bundled drawables and skip loading entirely.
     */
    public final void loadThumbnail(Activity activity, final ImageView view, final UpdateCallback listener) {
        final String id = key;
        if (type == 0 && id.equals("random")) {
            view.setImageResource(R.drawable.bt_random);
        } else if (id.equals("cancel")) {
            view.setImageResource(R.drawable.bt_cancel);
        } else {
            String file;
            // The address depends on type: 2 uses a banner path, 1 a small-image path, and any
            // other type the lower-cased key, so keys that differ only in case share one image.
            if (type == 2) {
                file = "http://banners.example/" + id + "/banner";
            } else {
                if (type == 1) {
                    file = "http://effects.example/" + id + "_small";
                } else {
                    file = "http://effects.example/" + id.toLowerCase();
                }
            }

            final String hash = AppUtils.md5Hex(file);
            final ExecutorService es = AccountSession.executor;
            // Same order as setBackground: memory cache, then the disk file named by the hash,
            // then a download request.
            final Bitmap bitmap = AvatarCache.getBitmap(hash);
            if (bitmap == null) {
                FileInputStream fi = null;
                try {
                    final File fileToLoad = new File(ServerUrls.localDir, hash);
                    if (fileToLoad.exists()) {
                        fi = new FileInputStream(fileToLoad);
                        final Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(fi));
                        AvatarCache.putBitmap(hash, bm);
                        view.setImageBitmap(bm);
                    } else {
                        // A placeholder is shown first, then the fetch is requested with the same
                        // address and hash used for the cache lookup.
                        view.setImageResource(R.mipmap.bt_download_normal);
                        final ChatManager db = ChatManager.getInstance();
                        db.fetchAvatarFromUrl(activity, file, hash, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fi != null) {
                        try {
                            fi.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                view.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Loads a sized variant of the banner. The scale string is part of the address, so each scale
     * gets its own hash, cache entry and file; the memory, disk and download order matches
     * loadThumbnail.
     */
    public final void loadScaled(Activity activity, final ImageView view, String scale, final UpdateCallback listener) {
        final String file = "http://banners.example/" + key + "/scale/" + scale;
        final String hash = AppUtils.md5Hex(file);
        final ExecutorService es = AccountSession.executor;
        final Bitmap bitmap = AvatarCache.getBitmap(hash);
        if (bitmap == null) {
            FileInputStream fi = null;
            try {
                final File fileToLoad = new File(ServerUrls.localDir, hash);
                if (fileToLoad.exists()) {
                    fi = new FileInputStream(fileToLoad);
                    final Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(fi));
                    AvatarCache.putBitmap(hash, bm);
                    view.setImageBitmap(bm);
                } else {
                    view.setImageResource(R.mipmap.bt_download_normal);
                    final ChatManager db = ChatManager.getInstance();
                    db.fetchAvatarFromUrl(activity, file, hash, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            view.setImageBitmap(bitmap);
        }


    }


    /**
     * Each JSON key must parse as an int; it becomes the item type, and its string value becomes
     * the item key. An exception such as a non-numeric key stops parsing, but the items built so
     * far are still returned, in the JSONObject's key iteration order.
     */
    public static ArrayList parseList(final Activity activity, final JSONObject jsonObject) {

        ArrayList list = new ArrayList<>();
        try {
            Iterator<String> it = jsonObject.keys();
            String temp;
            String data;
            String value;
            int type;
            while (it.hasNext()) {
                temp = it.next();
                data = null;
                type = Integer.valueOf(temp);

                // type 2 values may carry a variant after the first "_"
                if (type == 2) {
                    value = jsonObject.getString(temp);
                    final int seperator = value.indexOf("_");
                    // Only the first underscore splits: "abc_x_y" gives key "abc" and variant
                    // "x_y". A value without an underscore is kept whole and no variant is set.
                    if (seperator > -1) {
                        data = value.substring(seperator + 1);
                        value = value.substring(0, seperator);
                    }
                } else {
                    value = jsonObject.getString(temp);
                }


                // Built with the split key, so addresses and plugin names derived from the key
                // never include the suffix.
                EffectItem item = new EffectItem(type, activity, value);
                if (data != null) {
                    item.variant = data;
                }
                list.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public final String getKey() {
        return key;
    }

    /**
     * Returns the random label whenever no preset was chosen, which covers non-zero types as well
     * as unmatched keys.
     */
    public final String getDisplayName(Activity activity) {
        if (filter != null) {
            return filter.getLabel(activity);
        }
        return activity.getString(R.string.random);
    }

    public final int getType() {
        return type;
    }

    /**
     * Posts a ViewUpdateRunnable2 carrying this item and its variant to the UI thread; does
     * nothing when parseList found no variant.
     */
    public final void applyVariant(Activity activity) {
        if (variant != null) {
            activity.runOnUiThread(new ViewUpdateRunnable2(this, activity, variant, 2));
        }
    }

    public final ShaderEffect getFilter() {
        return filter;
    }

    /**
     * Builds a plugin class name from the key and runs a BackgroundTask for it on the shared
     * AccountSession executor, so the caller returns at once.
     */
    public final void loadSubEffects(final Activity activity, final UpdateCallback listener) {

        final String clsName = "com.renlevik.plugin." + key;
        AccountSession.executor.execute(new BackgroundTask(activity, clsName, listener, 0));

    }

    public static void runPlugin(final EffectItem eitem, final Activity activity, final String key) {
        try {

            // A ViewStub can be inflated only once, so the already-inflated view is looked up by
            // id first and the stub is used only when it is absent.
            final View existingFrame = activity.findViewById(R.id.iv_anim);
            final View animFrame = existingFrame == null
                    ? ((ViewStub) activity.findViewById(R.id.stub_anim)).inflate()
                    : existingFrame;
            final String clsName = "com.renlevik.plugin." + eitem.key;
            final AnimationHelper helper = new AnimationHelper(activity);
            final UpdateCallback listener = new NoOpCallback();
            // The animation is started on a new plain thread rather than the shared executor, with
            // the caller's key and the plugin class name built from the item's key.
            new Thread(() -> AnimationHelper.showAnimation(helper, clsName, key, listener, activity, animFrame, false)).start();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Serialises the item as an object with "e", "k" and a "gt" object holding a single
     * type-to-key pair, the shape parseList reads. The variant is not written. Returns null if
     * building the JSON fails.
     */
    public final JsonRecord toJson() {

        try {
            final JSONObject gt = new JSONObject();
            gt.put(String.valueOf(type), key);
            final JSONObject jc = new JSONObject();
            jc.put("e", "aha");
            jc.put("k", "effect");
            jc.put("gt", gt);
            return JsonRecord.wrap(jc);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


}
