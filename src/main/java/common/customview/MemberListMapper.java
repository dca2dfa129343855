package common.customview;

import java.util.List;

import function.l_2;

/**
 * owner's type is written in full because the imported l_2 is a different type.
 */
public final class MemberListMapper implements l_2 {

    public final androidx.fragment.app.l_2 owner;
    public final int index;

    public MemberListMapper(androidx.fragment.app.l_2 l_2Var, int i) {
        this.index = i;
        this.owner = l_2Var;
    }

    @Override
    public final Object invoke(Object obj) {
        // Index 0 expects a List input and any other index a String. The dialog method builds the
        // return value.
        switch (this.index) {
            case 0:
                return MemberListDialog.loadUserInfoLive((MemberListDialog) this.owner, (List) obj);
            default:
                return RoomSearchDialog.createDataLoader((RoomSearchDialog) this.owner, (String) obj);
        }
    }
}
