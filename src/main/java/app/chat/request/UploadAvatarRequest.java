/*
 * Uploads an avatar as a multipart request, with the full image as part "ori" and the thumbnail as
 * "tmb". getRequestURL encrypts the session id, a b=1 flag when useBorder is set, and the app
 * parameters into the URL's "ed" value. Only the constructor is public, so callers run
 * getJSONResult themselves. getJSON returns null if building the URL, uploading or parsing throws.
 */
package app.chat.request;

import android.content.Context;

import app.billing.AppUtils;
import app.billing.MultipartUploader;
import app.chatutil.ServerUrls;
import util.StringUtils;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;

public final class UploadAvatarRequest extends ApiRequest {

    @Override
    protected final String getRequestURL() {
        final String base = ServerUrls.tempDir;

        StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&");
        if (useBorder){
            sb.append("&b=1&");
        }
        AppUtils.appendAppParams(context_field, sb);

        return "https://cdn.example/app/aha/ua?ed="+EncryptedRequest.encryptParam(sb.toString());
    }

    /**
     * Only stores the values; the URL is built when getJSON runs.
     */
    public UploadAvatarRequest(final Context context,final File oriFile, final File thumbFile, final boolean useBorder) {
        super(false,true);
        this.oriFile       = oriFile;
        this.thumbFile     = thumbFile;
        context_field      = context;
        this.useBorder     = useBorder;

    }
    private final File oriFile;
    private final File thumbFile;
    private final Context context_field;
    private final boolean useBorder;
    @Override
    protected final JSONObject getJSON() {
        try {
            final URL myURL = new URL(getRequestURL());
            final MultipartUploader uploader = new MultipartUploader(myURL);
            uploader.addFile(oriFile, "ori");
            uploader.addFile(thumbFile, "tmb");
            return new JSONObject(uploader.finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
