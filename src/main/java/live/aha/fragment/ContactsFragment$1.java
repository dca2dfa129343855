package live.aha.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrabex.chatroulette.structs.Contact;

import app.billing.AppUtils;
import common.utils.IntentUtils;

import live.alohanow.MainActivity;

final class ContactsFragment$1 implements View.OnClickListener {
    final ContactsFragment fragment;
    final MainActivity activity;

    ContactsFragment$1(ContactsFragment fragment, MainActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RecyclerView rv = fragment.recyclerView;

        int p = RecyclerView.e(view);
        // A position of -1 is ignored.
        if (p == -1) return;


        Contact conversation = fragment.adapter.getItem(p);
        // While the adapter is in a non-zero mode, a click only resets the mode and opens nothing.
        if (fragment.adapter.getMode() != 0) {
            fragment.adapter.setMode(0, 0);
            return;
        }

        // Reserved ids open the system contact screen. All others go through openContact.
        if (AppUtils.isReservedId(conversation.id)) {
            IntentUtils.openSystemContact(activity, conversation);
        } else {
            IntentUtils.openContact(activity, conversation, 4);

        }
    }
}
