/*
 * Supplies lists of EffectItems for a numeric effect type, backed by a static per-type cache.
 * loadItems answers from the cache when it can and builds types 0, 1 and 2 from fixed key lists.
 * For any other type it checks connectivity and queues a MenuTouchListener. loadFilters is the
 * network path: it sends session, type, language and app parameters encrypted under "ed", turns
 * the reply's "d" array into items, stores them under the type and reports them. The cache is a
 * plain HashMap that these static methods read and write, and it is created on the first store.
 */
package app.chat.request;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.effect.EffectItem;
import util.StringUtils;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilterListRequest extends ApiRequest {

    /**
     * Query is s=<session>&gt=<type>&lan=<language code>& followed by the common app parameters.
     * The '&' before appendAppParams separates those parameters from lan.
     */
    private FilterListRequest(final Context context, final int gt){
        super(false, true);
        context_field = context;

        final StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&gt=").append(gt);

        sb.append("&lan=").append(AppUtils.getLanguageCode());

        sb.append('&');
        AppUtils.appendAppParams(context, sb);

        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }
    /**
     * Maps an effect type to its stored list; it is null until something is first stored.
     */
    private static HashMap<Integer, List<EffectItem>> cache;
    /**
     * On code 0, the parsed list replaces any cached one for gt and goes to cb. Any other code
     * gives cb a null list. A JSON error or other exception is only printed, and cb is then not
     * called.
     */
    public static void loadFilters(final int gt, final Context context, final UpdateCallback cb) {
        try {
            FilterListRequest r = new FilterListRequest(context, gt);
            final int code = r.getJSONResult();
            if(code==0) {
                final ArrayList<EffectItem> items = r.parseFilters();
                if(cache==null) {
                    cache = new HashMap<>();
                }
                cache.put(gt,items);
                cb.onUpdate(code, items);
            } else {
                cb.onUpdate(code, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each entry must hold "gt" and "id", or JSONException is thrown. The entry's own gt, not the
     * requested one, goes into the item. An empty "d" array yields an empty list.
     */
    private ArrayList<EffectItem> parseFilters() throws JSONException{
        final JSONArray filterArray = response.getJSONArray("d");
        final ArrayList<EffectItem> items = new ArrayList<>();
        final int length = filterArray.length();
        for(int i=0; i < length ; i++) {
            final JSONObject jo = filterArray.getJSONObject(i);
            final int gt = jo.getInt("gt");
            final String id = jo.getString("id");
            items.add(new EffectItem(gt, context_field, id));
        }
       return items;
    }
    @Override
    protected final String getRequestURL() {
        final String base = ServerUrls.tempDir;
        return "https://cdn.example/app/aha/getfilter";
    }
    /**
     * Kept so that parseFilters can build items after the constructor has returned.
     */
    private final Context context_field;

    /**
     * Cached lists win. Types 0, 1 and 2 are built locally with no network call. Any other type
     * needs connectivity and is then fetched by a MenuTouchListener on AccountSession.executor.
     */
    public static void loadItems(final int type, final Context context, final UpdateCallback cb) {
        // The cached ArrayList itself is passed to cb, so every caller shares the same list
        // instance.
        if(cache != null && cache.containsKey(type)){
            cb.onUpdate(0, cache.get(type));
            return;
        }
        if (type == 0) {

            // These 18 keys come from string resources rather than literals.
            final String[] keyNames = {
                    context.getString(R.string.effect_key_no_effect),
                    context.getString(R.string.effect_key_cross_process),
                    context.getString(R.string.effect_key_brightness),
                    context.getString(R.string.effect_key_contrast),
                    context.getString(R.string.effect_key_documentary),
                    context.getString(R.string.effect_key_duotone),
                    context.getString(R.string.effect_key_gamma),

                    context.getString(R.string.effect_key_black_and_white),
                    context.getString(R.string.effect_key_hue),
                    context.getString(R.string.effect_key_lamoish),
                    context.getString(R.string.effect_key_posterize),
                    context.getString(R.string.effect_key_saturation),
                    context.getString(R.string.effect_key_sepia),
                    context.getString(R.string.effect_key_sharpness),

                    context.getString(R.string.effect_key_temperature),
                    context.getString(R.string.effect_key_duotone2),
                    context.getString(R.string.effect_key_tint),
                    context.getString(R.string.effect_key_vignette)
            };
            final ArrayList<EffectItem> items = new ArrayList<>();
            for (int i = 0; i < keyNames.length; ++i) {
                items.add(new EffectItem(type, context, keyNames[i]));
            }
            // Inserted at index 0 after the loop, so "random" comes first and the list holds 19
            // items.
            items.add(0, new EffectItem(type, context, "random"));
            if (cache == null) {
                cache = new HashMap<>();
                cache.put(type, items);
            }
            cb.onUpdate(0, items);
            return;
        }
        if (type == 1) {
            String[] keyNames = {
                    "frame_flower",
                    "frame_astronaut",
                    "frame_cinema",
                    "frame_noodle",
                    "frame_kiss",
                    "frame_magazine",
                    "frame_photo",
                    "frame_photoframe",
                    "frame_pit",
                    "frame_prison",
                    "frame_rose",
                    "frame_fart",
                    "frame_pants",
                    "frame_sexys",
                    "frame_jungle",
                    "frame_rabbit",
                    "frame_iphone",
            };
            final ArrayList<EffectItem> items = new ArrayList<>();
            for (int i = 0; i < keyNames.length; ++i) {
                items.add(new EffectItem(type, context, keyNames[i]));
            }
            // "cancel" goes first, giving 18 items from the 17 frame keys.
            items.add(0, new EffectItem(type, context, "cancel"));
            if (cache == null) {
                cache = new HashMap<>();
                cache.put(type, items);
            }
            cb.onUpdate(0, items);
            return;
        }
        if (type == 2) {
            String[] keyNames = {

                    "samiercouple",
                    "aladdin",
                    "arabmarid",
                    "bella",
                    "fishman",
                    "kitty",
                    "morgan",

                    "moustache",
                    "mrma",
                    "sandcouple",
                    "yellowchicken",
                    "MOJO",
                    "MrGold",
                    "TF",

                    "TM",
                    "baby",
                    "banban",
                    "beauty",
                    "black",
                    "bob",
                    "chicken",

                    "dorara",
                    "duck",
                    "dxh",
                    "fear",
                    "hulk",
                    "love",
                    "nini",

                    "rabbit",
                    "red",
                    "rico",
                    "smcat",
                    "sockman",
                    "sockman2",
                    "wanzi",

                    "wildman",
            };
            // Type 2 adds no leading entry, so the list is the 36 keys in the order written.
            final ArrayList<EffectItem> items = new ArrayList<>();
            for (int i = 0; i < keyNames.length; ++i) {
                items.add(new EffectItem(type, context, keyNames[i]));
            }
            if (cache == null) {
                cache = new HashMap<>();
                cache.put(type, items);
            }
            cb.onUpdate(0, items);
            return;
        }


        // Without connectivity the method returns before anything is queued.
        if(!RequestSession.checkConnectivity(context, cb)) return;
        // The fetch runs on the shared AccountSession executor rather than on the calling thread.
        AccountSession.executor.execute(new MenuTouchListener(context, type,cb,0));
    }
}
