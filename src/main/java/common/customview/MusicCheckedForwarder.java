/*
 * Bridges the list's item-checked callback to the owning MusicLocalListDialog. It hands the
 * checked flag and the MusicData to onMusicSelected unchanged.
 */
package common.customview;

public final class MusicCheckedForwarder implements MusicLocalListDialog.OnItemCheckedListener {

    public final MusicLocalListDialog dialog;

    public MusicCheckedForwarder(MusicLocalListDialog musicLocalListDialog) {
        this.dialog = musicLocalListDialog;
    }

    @Override
    public final void onItemChecked(boolean checked, MusicLocalListDialog.MusicData musicData) {
        this.dialog.onMusicSelected(checked, musicData);
    }
}
