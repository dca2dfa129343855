/*
 * Receives one rendered frame from a renderer, writes it as a JPEG into ServerUrls.localDir under
 * the given file name, and then hands the saved file to PhotoSavedTask on the UI thread.
 */
package live.alohanow;

import android.app.Activity;
import android.graphics.Bitmap;

import app.chatutil.ServerUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.webrtc.AHAEglRenderer;

/**
 * Saves a rendered frame as a JPEG file.
 */
final class PhotoSaveListener implements AHAEglRenderer.FrameListener {
	final String filename;
	final Activity activity;
	final boolean remote;
	final VideoChatViewHelper.SnapshotCallback callback;
	PhotoSaveListener(final String filename, final Activity activity, final boolean bIsRemote, final VideoChatViewHelper.SnapshotCallback callback){
		this.filename= filename;
		this.activity= activity;
		this.remote= bIsRemote;
		this.callback= callback;
	}

	@Override
	public void onFrame(final Bitmap bmp){
		try{
			final File outputFile= new File(ServerUrls.localDir, filename);
			final FileOutputStream fos= new FileOutputStream(outputFile);
			// Quality is 70 of 100; the stream is closed before the UI task is scheduled, so the
			// path handed on points to a finished file.
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.close();
			activity.runOnUiThread(new PhotoSavedTask(this, outputFile));
		}
		catch(FileNotFoundException ex){
			// If opening or writing fails the error is only logged, and the snapshot callback is
			// not called at all for this view.
			ex.printStackTrace();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
	}
}
