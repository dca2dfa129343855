/*
 * Builds the gender dialog from a layout holding a vertical RecyclerView backed by a GenderAdapter
 * preset to the given gender. It wires the confirm button to a GenderClickListener and shows the
 * dialog. It touches views, so FacebookGraphCallback posts it with runOnUiThread.
 */
package live.alohanow;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.UpdateCallback;

/** Shows the gender selection dialog and reports the chosen gender to the callback. */
public final class GenderDialogTask implements Runnable {
    public final FirstTimeLoginActivity activity;
    public final int gender;
    public final UpdateCallback callback;

    public GenderDialogTask(FirstTimeLoginActivity a, int g, UpdateCallback cb) { activity = a; gender = g; callback = cb; }

    @Override
    public final void run() {
        final FirstTimeLoginActivity a = this.activity;
        final int gender = this.gender;
        final UpdateCallback updateCallback = this.callback;
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(a);
            // The layout is inflated without a parent; the dialog supplies the window it lives in.
            final View v = a.getLayoutInflater().inflate(
                    R.layout.dialog_choose_gender, null, false);
            builder.setView(v);
            final RecyclerView listView = (RecyclerView) v.findViewById(R.id.list);
            listView.setLayoutManager(new LinearLayoutManager(a, LinearLayoutManager.VERTICAL, false));

            final FirstTimeLoginActivity.GenderAdapter adapter = new FirstTimeLoginActivity.GenderAdapter(a, v, gender);
            listView.setAdapter(adapter);

            AlertDialog dialog = builder.create();
            // Outside taps no longer close the dialog. A back-press cancel is still possible, and
            // then the callback never receives a value.
            dialog.setCanceledOnTouchOutside(false);
            // A transparent decor lets the layout's own background shape the visible dialog.
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            final View btAction = v.findViewById(R.id.bt_action);
            // gender not known yet: hide the confirm button
            if (gender == 3) {
                btAction.setVisibility(View.GONE);
            }
            // The listener is attached even when the button is hidden, so if the button is shown
            // later it already reports the selection.
            btAction.setOnClickListener(new GenderClickListener(updateCallback, adapter,
                     dialog));

            dialog.show();
        } catch (Exception e) {
            // On any failure nothing is shown and the callback is never called.
            e.printStackTrace();
        }
    }
}
