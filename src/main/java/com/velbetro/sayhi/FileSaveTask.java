/*
 * Downloads a file by name through RemoteFileFetcher and writes it under the same name in
 * ServerUrls.localDir. On success the callback gets onUpdate(0, name); when the fetch returns
 * nothing or any step throws, it gets onUpdate(195, null). While the task runs, the name sits in
 * the shared AccountSession.blockedIds set, and each exit path removes it.
 */
package com.velbetro.sayhi;

import callback.UpdateCallback;

import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.RemoteFileFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;

final class FileSaveTask implements Runnable {
    final String fileName;
    final UpdateCallback callback;

    FileSaveTask(String fn, UpdateCallback c) {
        fileName=fn;
        callback=c;
    }

    @Override
    public void run() {
        final UpdateCallback m = callback;
        final HashSet<String> blockedIds = AccountSession.blockedIds;
        final String fn = fileName;
        blockedIds.add(fn);
        try {
            final byte[] byteBuffer = RemoteFileFetcher.fetchImageBytes(fn);
            if (byteBuffer == null || byteBuffer.length == 0) {
                blockedIds.remove(fn);
                try {
                    m.onUpdate(195, null);
                } catch (final Exception ignored) {
                }
                return;
            }
            final File cacheFile = new File(ServerUrls.localDir, fn);
            // An existing file is overwritten, because FileOutputStream truncates it on open.
            if (!cacheFile.exists()) cacheFile.createNewFile();

            // The finally closes the stream even when write throws; that exception then reaches
            // the outer catch, which reports failure.
            final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));
            try {
                outputStream.write(byteBuffer);
            } finally {
                outputStream.close();
            }
            // Callback exceptions are swallowed, so a callback that throws cannot turn a saved
            // file into a reported failure.
            try {
                m.onUpdate(0, fn);
            } catch (final Exception ignored) {
            }
            blockedIds.remove(fn);
        } catch (final Exception e) {
            try {
                m.onUpdate(195, null);
            } catch (final Exception ignored) {
            }
            e.printStackTrace();
            blockedIds.remove(fn);
        }
    }
}
