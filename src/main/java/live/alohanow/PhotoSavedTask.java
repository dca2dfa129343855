/*
 * Delivers a saved snapshot path to the SnapshotCallback on the UI thread, reporting isLocal as
 * the opposite of the listener's remote flag and success as true.
 */
package live.alohanow;

import java.io.File;

final class PhotoSavedTask implements Runnable{
	final PhotoSaveListener outer;
	final File file;
	PhotoSavedTask(final PhotoSaveListener parent, final File file){
		this.outer= parent;
		this.file= file;
	}
	@Override
	public final void run(){
		if(outer.remote){
			outer.callback.OnSnapshot(false, true, file.getAbsolutePath());
		}
		else{
			outer.callback.OnSnapshot(true, true, file.getAbsolutePath());
		}
	}
}
