package app.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.chatutil.ServerUrls;
import com.melrabex.chatroulette.request.RemoteFileFetcher;

/**
 * Frame animations of an animation pack: the app itself or a plugin package
 * "com.renlevik.plugin.*". The pack describes its animations in the JSON
 * {"AnimationSets":{"Animation":[{"name":..., "frames":n, "delays":[ms,...], ...}]}}. An installed
 * package (or the app's own package) supplies it as the asset "animations.json" and its frames as
 * drawables "name_i"; a pack that is not installed is downloaded: the JSON into the files dir as
 * "pkg.json" (getFrames) and the frames as files (AnimFrame.getFrameFile).
 */
public final class AnimationLoader {

    private static final String INDEX = "animations.json";
    private static final String BASE_URL = "http://cdn.example/anim/";

    /** The application, set as it starts, for isInstalled. */
    public static Context appContext;

    private final Context context;
    private final String pkg;
    private String json;
    private JSONArray animations;

    public AnimationLoader(Context context, String pkg) {
        this.context = context;
        this.pkg = pkg;
    }

    /**
     * Reads the pack's JSON. Returns null when the pack has none; the getters then find nothing.
     */
    public String load() {
        if (json != null) {
            return json;
        }
        try {
            InputStream is;
            if (isAvailable(context, pkg)) {
                is = packageContext().getAssets().open(INDEX);
            } else {
                is = new FileInputStream(context.getFileStreamPath(pkg + ".json"));
            }
            json = readText(is);
            animations = new JSONObject(json).getJSONObject("AnimationSets").getJSONArray("Animation");
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            animations = null;
        }
        return json;
    }

    public String[] getNames() throws JSONException {
        load();
        if (animations == null) {
            return null;
        }
        String[] names = new String[animations.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = animations.getJSONObject(i).getString("name");
        }
        return names;
    }

    /**
     * The frames of the named animation, or null when the pack has no such animation.
     */
    public AnimationDrawable getAnimationDrawable(String name) {
        JSONObject entry = find(name);
        if (entry == null) {
            return null;
        }
        AnimFrame frame = new AnimFrame(pkg, entry);
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.setOneShot(entry.optBoolean("oneshot", false));
        try {
            if (isAvailable(context, pkg)) {
                Context pc = packageContext();
                Resources res = pc.getResources();
                for (int i = 0; i < frame.frameCount; i++) {
                    int id = res.getIdentifier(name + "_" + i, "drawable", pkg);
                    if (id == 0) {
                        return null;
                    }
                    Drawable d = res.getDrawable(id, null);
                    drawable.addFrame(d, frame.delays[i]);
                }
            } else {
                for (int i = 0; i < frame.frameCount; i++) {
                    File f = frame.getFrameFile(i);
                    if (!f.exists()) {
                        return null;
                    }
                    drawable.addFrame(new BitmapDrawable(context.getResources(),
                            BitmapFactory.decodeFile(f.getAbsolutePath())), frame.delays[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return drawable.getNumberOfFrames() > 0 ? drawable : null;
    }

    /**
     * The view animation played with the named animation: optional pairs "alpha", "scale",
     * "rotate" and "translate" (fractions of the view's own size) over "duration" ms (by default
     * the frames' total time). Null when the pack has no such animation.
     */
    public AnimationSet getAnimationSet(String name) {
        JSONObject entry = find(name);
        if (entry == null) {
            return null;
        }
        long duration = entry.optLong("duration", 1000L);
        AnimationSet set = new AnimationSet(true);
        JSONArray a;
        if ((a = entry.optJSONArray("alpha")) != null) {
            set.addAnimation(new AlphaAnimation((float) a.optDouble(0, 1), (float) a.optDouble(1, 1)));
        }
        if ((a = entry.optJSONArray("scale")) != null) {
            float from = (float) a.optDouble(0, 1);
            float to = (float) a.optDouble(1, 1);
            set.addAnimation(new ScaleAnimation(from, to, from, to,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        if ((a = entry.optJSONArray("rotate")) != null) {
            set.addAnimation(new RotateAnimation((float) a.optDouble(0, 0), (float) a.optDouble(1, 0),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        if ((a = entry.optJSONArray("translate")) != null) {
            set.addAnimation(new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, (float) a.optDouble(0, 0),
                    Animation.RELATIVE_TO_SELF, (float) a.optDouble(2, 0),
                    Animation.RELATIVE_TO_SELF, (float) a.optDouble(1, 0),
                    Animation.RELATIVE_TO_SELF, (float) a.optDouble(3, 0)));
        }
        if (set.getAnimations().isEmpty()) {
            // Frames only: a still transform over the frames' total time, so the set's end
            // still marks the end of the animation.
            if (!entry.has("duration")) {
                AnimFrame frame = new AnimFrame(pkg, entry);
                long total = 0;
                for (int delay : frame.delays) {
                    total += delay;
                }
                if (total > 0) {
                    duration = total;
                }
            }
            set.addAnimation(new AlphaAnimation(1f, 1f));
        }
        set.setDuration(duration);
        set.setFillAfter(entry.optBoolean("fillAfter", false));
        return set;
    }

    private JSONObject find(String name) {
        load();
        if (animations == null || name == null) {
            return null;
        }
        for (int i = 0; i < animations.length(); i++) {
            JSONObject o = animations.optJSONObject(i);
            if (o != null && name.equals(o.optString("name"))) {
                return o;
            }
        }
        return null;
    }

    private Context packageContext() throws PackageManager.NameNotFoundException {
        if (pkg.equals(context.getPackageName())) {
            return context;
        }
        return context.createPackageContext(pkg, 0);
    }

    /**
     * True when the pack can be read from an installed package: the app itself or an installed
     * plugin.
     */
    public static boolean isAvailable(Context context, String pkg) {
        if (pkg.equals(context.getPackageName())) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the app holds the pack: an installed plugin (or the app itself), or a downloaded
     * pack, whose animation list getFrames keeps as "pkg.json" in the files dir.
     */
    public static boolean isInstalled(String pkg) {
        return isAvailable(appContext, pkg) || appContext.getFileStreamPath(pkg + ".json").exists();
    }

    /**
     * The animations of a pack that is not installed. The JSON is downloaded once and kept as
     * "pkg.json" in the files dir. Null when it can be neither read nor downloaded.
     */
    public static ArrayList<AnimFrame> getFrames(Context context, String pkg) {
        try {
            File index = context.getFileStreamPath(pkg + ".json");
            if (!index.exists()) {
                RemoteFileFetcher.downloadToFile(context.getFilesDir().getAbsolutePath(), index.getName(),
                        BASE_URL + pkg + "/" + INDEX);
            }
            JSONArray array = new JSONObject(readText(new FileInputStream(index)))
                    .getJSONObject("AnimationSets").getJSONArray("Animation");
            ArrayList<AnimFrame> frames = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                frames.add(new AnimFrame(pkg, array.getJSONObject(i)));
            }
            return frames;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readText(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * One animation of a downloaded pack: its animated preview file (getUrl, kept in the files dir
     * under the animation's name) and its single frames (getFrameUrl, kept under localDir/pkg).
     */
    public static final class AnimFrame {
        public final String pkg;
        public final String name;
        public final int frameCount;
        public final int[] delays;

        AnimFrame(String pkg, JSONObject entry) {
            this.pkg = pkg;
            this.name = entry.optString("name");
            this.frameCount = entry.optInt("frames", 0);
            this.delays = new int[frameCount];
            JSONArray d = entry.optJSONArray("delays");
            for (int i = 0; i < frameCount; i++) {
                delays[i] = d == null ? 100 : d.optInt(Math.min(i, d.length() - 1), 100);
            }
        }

        public String getUrl() {
            return BASE_URL + pkg + "/" + name;
        }

        public String getFrameUrl(int index) {
            return BASE_URL + pkg + "/" + name + "_" + index + ".png";
        }

        public File getFrameFile(int index) {
            return new File(new File(ServerUrls.localDir, pkg), name + "_" + index + ".png");
        }

        /**
         * Creates the folder the frame files of the pack are downloaded into.
         */
        public static void prepare(String pkg) {
            new File(ServerUrls.localDir, pkg).mkdirs();
        }
    }
}
