package live.alohanow;

import app.chatutil.MessageTextUtils;
import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.RemoteFileFetcher;

/** Fetches the thumbnails of the pictures a pushed note names, so that the chat shows them later. */
final class PictureFetchTask implements Runnable {
    private final String[] ids;

    PictureFetchTask(String[] ids) {
        this.ids = ids;
    }

    @Override
    public void run() {
        for (String id : ids) {
            try {
                RemoteFileFetcher.downloadResourceTo(ServerUrls.localDir, id + "_s", MessageTextUtils.thumbnailName(id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
