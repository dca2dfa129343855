/*
 * Implements a Kotlin one-argument function whose behavior depends on the index fixed at
 * construction. Index 0 maps a List through the member list dialog's user info loader. Any other
 * index maps a String through the room search dialog's loader factory.
 */
package common.customview;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * owner's type is written in full for the dialog it holds.
 */
public final class MemberListMapper implements Function1 {

    public final androidx.fragment.app.DialogFragment owner;
    public final int index;

    public MemberListMapper(androidx.fragment.app.DialogFragment l_2Var, int i) {
        this.index = i;
        this.owner = l_2Var;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                return MemberListDialog.loadUserInfoLive((MemberListDialog) this.owner, (List) obj);
            default:
                return RoomSearchDialog.createDataLoader((RoomSearchDialog) this.owner, (String) obj);
        }
    }
}
