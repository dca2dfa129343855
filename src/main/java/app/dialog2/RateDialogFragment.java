/*
 * Shows a rating dialog with a star bar, a label for each star count, a title field and a
 * description field, and posts the rating to the server. newInstance has to be used to build it,
 * since it stores the listener and the arguments that onCreateDialog reads. The commit button
 * hands the inputs to RateCommitListener, which calls submitRating on a background executor. On a
 * reply whose r is 0, submitRating builds a RateItem and passes it to the listener with code 0.
 */
package app.dialog2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.billing.AppUtils;
import callback.UpdateCallback;
import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.RateListActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import live.alohanow.R;

import org.json.JSONObject;

public class RateDialogFragment extends DialogFragment {

    public static final int NONE = 0;

    /**
     * Set only by newInstance, and called from submitRating on the executor thread, not the UI
     * thread.
     */
    private UpdateCallback listener;

    /**
     * Builds a GET request that carries the session id in plain and all rating fields encrypted in
     * ed. It reads one line of JSON and treats r equal to 0 as success. Any network, encoding or
     * parse failure is printed and swallowed, so the listener hears nothing on error.
     */
    public static void submitRating(RateDialogFragment fragment, int rating, String title, String message) {
        try {
            final URLConnection conn;
            {
                String lang = Locale.getDefault().getLanguage();
                // Keeps only the part before a hyphen, so a tag like "zh-CN" becomes "zh".
                final int lp = lang.indexOf("-");
                if (lp != -1) {
                    lang = lang.substring(0, lp);
                }
                String vendor;
                try {
                    String manufacturer = Build.MANUFACTURER;
                    vendor = Build.MODEL;
                    // Prefixes the manufacturer unless the model already starts with it:
                    // manufacturer "X" and model "Y1" give "X Y1", while model "X Y1" is kept as
                    // is.
                    if (!vendor.startsWith(manufacturer)) {
                        vendor = manufacturer + " " + vendor;
                    }
                } catch (Exception unused) {
                    vendor = "";
                }
                final StringBuilder req = new StringBuilder(ServerUrls.apiUrl.concat("sop?gt=rating&"))
                    .append("s=")
                    .append(RequestSession.sSessionId);
                // the rating parameters are sent encrypted in "ed"
                final StringBuilder params = new StringBuilder("c=").append(rating)
                    .append("&t=")
                    .append(URLEncoder.encode(title, "UTF-8"))
                    .append("&d=")
                    .append(URLEncoder.encode(message, "UTF-8"))
                    .append("&lan=").append(lang)
                    .append("&img=");
                final ChatManager cm = ChatManager.getInstance();
                String img = "";
                try {
                    img = AccountSession.imageUrls;
                } catch (Exception unused) {}
                // vn joins the app version code and the encoded vendor as versionCode_vendor.
                params.append(img)
                    .append("&n=")
                    .append(URLEncoder.encode(AccountSession.nickname, "UTF-8"))
                    .append("&type=")
                    .append("0")
                    .append("&vn=")
                    .append(AppUtils.getVersionCode(fragment.getContext()))
                    .append("_").append(URLEncoder.encode(vendor, "UTF-8"));
                req.append("&ed=").append(EncryptedRequest.encryptParam(params.toString()));
                conn = new URL(req.toString()).openConnection();
            }
            final BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final String reply;
            try {
                // Only the first response line is read, and the reader is closed in finally even
                // if reading fails.
                reply = r.readLine();
            } finally {
                try {
                    r.close();
                } catch (Exception unused) {}
            }
            // A null or non-JSON reply makes this throw, and the outer catch takes it.
            final JSONObject jRespond = new JSONObject(reply);
            final int status = jRespond.getInt("r");

            if (status == 0) {
                // The item is built from the submitted values and the current time, and it is
                // handed to the listener on this background thread.
                final RateListActivity.RateItem rateItem = new RateListActivity.RateItem();
                rateItem.rating = rating;
                rateItem.title = title;
                rateItem.body = message;
                rateItem.name = AccountSession.nickname;
                rateItem.timestamp = System.currentTimeMillis();
                fragment.listener.onUpdate(0, rateItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parent is the initial star count and must be at least 1, since onCreateDialog indexes the
     * title array with rate - 1; 0 would throw. usr becomes the dialog title. edit is always false
     * here, so the delete button stays hidden and the inputs start empty.
     */
    public final static RateDialogFragment newInstance(int parent, UpdateCallback listener, String usr) {
        final RateDialogFragment f = new RateDialogFragment();
        f.listener = listener;
        Bundle args = new Bundle();
        args.putString("icon", "");
        args.putString("usr", usr);
        args.putInt("rate", parent);
        args.putBoolean("edit", false);
        f.setArguments(args);

        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with a null parent because the AlertDialog attaches it through
        // setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate, null);

        /* Get arguments */
        Bundle args = getArguments();
        final boolean edit = args.getBoolean("edit");
        final String icon = args.getString("icon");
        final String usr = args.getString("usr");
        int rate = args.getInt("rate");

        /* Configure title */
        TextView tv = v.findViewById(R.id.tv_head_title);
        tv.setText(usr);

        /* Configure ratingbar */
        RatingBar rating = v.findViewById(R.id.ratingbar);
        rating.setRating(rate);

        /* Configure rating text */
        TextView ratingText = v.findViewById(R.id.tv_rate_text);
        String[] titles = getResources().getStringArray(R.array.rate_title);
        // Star values 1..n map to titles[0..n-1], for example rate 3 shows titles[2].
        ratingText.setText(titles[rate - 1]);

        rating.setOnRatingBarChangeListener(new RatingChangeListener(ratingText, titles));

        /* Configure buttons and inputs */
        Button btnCommit = v.findViewById(R.id.btn_commit);
        Button btnDel = v.findViewById(R.id.btn_delete);

        EditText etRateTitle = v.findViewById(R.id.et_rate_title);
        EditText etRateDesc = v.findViewById(R.id.et_rate_desc);
        // Edit mode fills the title and description from the arguments and wires the delete
        // button; newInstance always sets edit false, so instances built through it skip this
        // branch.
        if (edit) {
            String title = args.getString("title");
            String desc = args.getString("desc");
            etRateTitle.setText(title);
            etRateDesc.setText(desc);
            btnDel.setOnClickListener(new DialogDismissListener(this, 1));
        } else {
            btnDel.setVisibility(View.GONE);
        }

        btnCommit.setOnClickListener(new RateCommitListener(this, etRateTitle, etRateDesc, rating));
        AlertDialog.Builder dlgBld = new AlertDialog.Builder(getActivity());
        dlgBld.setView(v);

        Dialog dialog = dlgBld.create();
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
