/*
 * Builds room alert dialogs from an inflated custom layout instead of the stock dialog parts. The
 * constructor inflates the layout and keeps it in mTotalView, and the message, icon and button
 * setters write straight into its child views. setLottie plays a recoloured Lottie animation in
 * the icon view, and the colour comes from getColoredLottieJsonString. show creates the dialog and
 * then applies the recorded cancel setting and a transparent window background, so call it after
 * all setters.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import live.alohanow.chatroom.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomAlertBuilder extends AlertDialog.Builder{
    private final Context mContext;
    private TextView mMessage;
    protected View mTotalView;
    /**
     * Recorded so show can apply the same value to touches outside the dialog; the base builder
     * keeps its own copy.
     */
    private boolean mCancelable = true;

    public RoomAlertBuilder(Activity context) {
        super(context);
        mContext = context;
        // Inflated with a null parent; setView then hands it to the dialog, and the same view is
        // kept so later setters can reach its children.
        View view = context.getLayoutInflater().inflate(R.layout.room_alert_dialog, null, false);
        mMessage = view.findViewById(R.id.message);
        setView(view);
        mTotalView = view;
    }

    /**
     * Reads a raw Lottie JSON resource and paints four fixed colour slots with one colour given as
     * 0xRRGGBB, with the top byte ignored.
     */
    public static String getColoredLottieJsonString(Context context, int rawResId, int color) {
        StringBuilder json = new StringBuilder();

        try {
            BufferedReader bufferedReader =
                    new BufferedReader(
                            new InputStreamReader(
                                    context.getResources().openRawResource(rawResId), StandardCharsets.UTF_8));

            String readLine;
            // Lines are joined with no separator, so the rebuilt text has no line breaks.
            while ((readLine = bufferedReader.readLine()) != null) {
                json.append(readLine);
            }

            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String loadingJson = json.toString();

        JSONArray body = new JSONArray();
        JSONArray tail1 = new JSONArray();
        JSONArray tail2 = new JSONArray();
        JSONArray shadow = new JSONArray();

        try {
            JSONObject jsonObject = new JSONObject(loadingJson);
            JSONArray layers = (JSONArray) jsonObject.get("layers");
            // Layers 0 to 2 take the colour from item 1 of their first shape group, and layer 3
            // from item 2; any later layers are left alone.
            for (int i = 0; i < layers.length(); i++) {
                if (i == 0) {
                    JSONArray shapeJsonArray = (JSONArray) layers.getJSONObject(i).get("shapes");
                    JSONArray itJsonArray = (JSONArray) shapeJsonArray.getJSONObject(0).get("it");
                    JSONObject cJsonArray = (JSONObject) itJsonArray.getJSONObject(1).get("c");
                    body = (JSONArray) cJsonArray.get("k");
                } else if (i == 1) {
                    JSONArray shapeJsonArray = (JSONArray) layers.getJSONObject(i).get("shapes");
                    JSONArray itJsonArray = (JSONArray) shapeJsonArray.getJSONObject(0).get("it");
                    JSONObject cJsonArray = (JSONObject) itJsonArray.getJSONObject(1).get("c");
                    tail1 = (JSONArray) cJsonArray.get("k");
                } else if (i == 2) {
                    JSONArray shapeJsonArray = (JSONArray) layers.getJSONObject(i).get("shapes");
                    JSONArray itJsonArray = (JSONArray) shapeJsonArray.getJSONObject(0).get("it");
                    JSONObject cJsonArray = (JSONObject) itJsonArray.getJSONObject(1).get("c");
                    tail2 = (JSONArray) cJsonArray.get("k");
                } else if (i == 3) {
                    JSONArray shapeJsonArray = (JSONArray) layers.getJSONObject(i).get("shapes");
                    JSONArray itJsonArray = (JSONArray) shapeJsonArray.getJSONObject(0).get("it");
                    JSONObject cJsonArray = (JSONObject) itJsonArray.getJSONObject(2).get("c");
                    shadow = (JSONArray) cJsonArray.get("k");
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each captured colour array is turned back into text so it can be found in the raw JSON
        // by plain string matching.
        String colorBodyStr = body.toString();
        String colorTail1Str = tail1.toString();
        String colorTail2Str = tail2.toString();
        String colorShadowStr = shadow.toString();

        // For 0xfc5060 this builds "[252,80,96,1]": 0xfc is 252, 0x50 is 80, 0x60 is 96, and alpha
        // is fixed at 1.
        String bodyR = "[";
        bodyR = bodyR + ((color & 0xff0000) >> 16) + ",";
        bodyR = bodyR + ((color & 0xff00) >> 8) + ",";
        bodyR = bodyR + (color & 0xff) + ",";
        bodyR = bodyR + 1 + "]";

        // String.replace swaps every match, so any other array with the same text elsewhere in the
        // file changes too.
        loadingJson = loadingJson.replace(colorBodyStr, bodyR);
        loadingJson = loadingJson.replace(colorTail1Str, bodyR);
        loadingJson = loadingJson.replace(colorTail2Str, bodyR);
        loadingJson = loadingJson.replace(colorShadowStr, bodyR);

        return loadingJson;
    }

    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return super.setCancelable(cancelable);
    }

    public void setBackground(int resid){
        mTotalView.findViewById(R.id.layout).setBackgroundResource(resid);
    }

    /**
     * Goes through the Drawable overload, so both icon paths end at the same check.
     */
    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIcon(mContext.getDrawable(iconId));
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        // mTotalView is always set by the constructor, so this returns without passing the icon to
        // the base builder; icons reach the layout only through setLottie.
        if (mTotalView != null) return this;
        return super.setIcon(icon);
    }

    public RoomAlertBuilder setLottie(int resId){
        // The drawable is put in the view at once and stays blank until the composition arrives in
        // the listener below.
        LottieDrawable lottieDrawable = new LottieDrawable();
        // Plays at half speed.
        lottieDrawable.setSpeed(.5f);
        ImageView view = mTotalView.findViewById(R.id.iv_icon);
        view.setImageDrawable(lottieDrawable);
        view.setVisibility(View.VISIBLE);
        // The colour is fixed here; callers pick only the animation resource.
        LottieCompositionFactory.fromJsonString(getColoredLottieJsonString(mContext, resId, 0xfc5060), null)
                .addListener((LottieListener<LottieComposition>) composition -> {
                    try {
                        // Runs after parsing ends, when the layout may already be on screen;
                        // exceptions are logged so a bad composition leaves a blank icon.
                        lottieDrawable.setComposition(composition);
                        lottieDrawable.setRepeatMode(LottieDrawable.RESTART);
                        lottieDrawable.setRepeatCount(LottieDrawable.INFINITE);
                        lottieDrawable.enableMergePathsForKitKatAndAbove(true);
                        lottieDrawable.playAnimation();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                });
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessage(mContext.getString(messageId));
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // Writes into the layout's own message view and returns this without calling the base
        // setter.
        mMessage.setText(message);
        return this;
    }

    public RoomAlertBuilder setOnActionCancelListener(int resid, View.OnClickListener listener) {
        return setOnActionCancelListener(mContext.getString(resid), 0, listener);
    }

    public RoomAlertBuilder setOnActionCancelListener(int resId, int background, View.OnClickListener listener) {
        return setOnActionCancelListener(mContext.getString(resId), background, listener);
    }

    public RoomAlertBuilder setOnActionCancelListener(String title, int background, View.OnClickListener listener) {
        TextView view = (TextView) mTotalView.findViewById(R.id.bt_cancel);
        // A background of 0 keeps the layout's own background for the button.
        if (0 != background) view.setBackgroundResource(background);
        view.setText(title);
        // The cancel button is only made visible here; it stays as the layout sets it until this
        // is called.
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
        return this;
    }

    public RoomAlertBuilder setOnActionListener(int resid, View.OnClickListener listener) {
        return setOnActionListener(mContext.getString(resid), 0, listener);
    }

    public RoomAlertBuilder setOnActionListener(String title, int background, View.OnClickListener listener) {
        TextView view = (TextView) mTotalView.findViewById(R.id.bt_action);
        if (0 != background) view.setBackgroundResource(background);
        // A null title hides the action button; otherwise its visibility is left as the layout
        // sets it.
        if (title == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(title);
            view.setOnClickListener(listener);
        }
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {

        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            AlertDialog alertDialog = super.create();
            alertDialog.show();
            // getWindow is read only after show, and the transparent decor lets the layout's own
            // background give the dialog its shape.
            alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            alertDialog.setCanceledOnTouchOutside(mCancelable);

            return alertDialog;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

}
