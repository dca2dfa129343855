/*
 * Uploads a video held in memory as raw bytes in a single multipart part, with the session id and
 * app parameters encrypted in the URL's "ed" value. upload runs the request synchronously. It then
 * passes the error code and the reply's "d" string to the callback.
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
import callback.UpdateCallback;

import java.net.URL;

import org.json.JSONObject;

public final class UploadVideoRequest extends ApiRequest {
    private UploadVideoRequest(final Context context, final byte[] bytes) {
        super(false,true);
        context_field = context;
        this.data = bytes;
    }

    public final static void upload(final Context context, final byte[] bytes, final UpdateCallback cb) {
        try {
            UploadVideoRequest av = new UploadVideoRequest(context,bytes);
            int errorCode = av.getJSONResult();
            // key stays "" when the reply has no "d" or reading it fails. A null response throws
            // NullPointerException at has, which is caught here and also leaves key as "".
            String key="";
            try {
                if (av.response.has("d"))
                    key = av.response.optString("d");
            } catch (Exception e) {
                e.printStackTrace();
                key = "";
            }

            cb.onUpdate(errorCode, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The array is held by reference, not copied, so its contents must stay unchanged until the
     * upload finishes.
     */
    private byte[] data;
    private final Context context_field;

    @Override
    protected final JSONObject getJSON() {
        try {
            final URL myURL = new URL(getRequestURL());
            final MultipartUploader uploader = new MultipartUploader(myURL);
            uploader.addBytes(data);
            return new JSONObject(uploader.finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed, and null is returned instead of a reply.
        return null;
    }

    @Override
    protected final String getRequestURL() {
        final String base = ServerUrls.tempDir;
        final StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&");
        AppUtils.appendAppParams(context_field, sb);
        return "https://cdn.example/app/aha/upload_video?ed="+EncryptedRequest.encryptParam(sb.toString());
    }
}
