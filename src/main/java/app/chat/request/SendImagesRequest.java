/*
 * Uploads an image and its thumbnail for one message as a multipart request. The constructor
 * resolves both files under ServerUrls.localDir from dataPacket. getRequestURL encrypts the
 * session id, the timestamp and the message id into the URL's "ed" value. getJSON sends the two
 * files as parts "i" and "p". There is no static helper, so callers run getJSONResult themselves.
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

public final class SendImagesRequest extends ApiRequest {

    public SendImagesRequest(final Context context, final String msgId, final long timeReceived, final String dataPacket){
        super(false, true);
        this.type = msgId;
        imgFile = new File(ServerUrls.localDir, dataPacket);
        // For a dataPacket of "pic1", the files are pic1 and pic1_s.
        thumbImgFile = new File(ServerUrls.localDir, StringUtils.concat(dataPacket, "_s"));
        context_field = context;
        timestampBigEndian_i = timeReceived;
    }
    private final long timestampBigEndian_i;
    private final Context context_field;
    private final String type;
    private final File imgFile;
    private final File thumbImgFile;

    @Override
    protected final JSONObject getJSON() {
        try {
            final URL myURL = new URL(getRequestURL());
            final MultipartUploader uploader = new MultipartUploader(myURL);
            uploader.addFile(imgFile, "i");
            uploader.addFile(thumbImgFile, "p");
            return new JSONObject(uploader.finish());
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed, and null is returned instead of a reply.
        return null;
    }
    @Override
    protected final String getRequestURL() {
        final String base = ServerUrls.tempDir;
        final StringBuilder sb2 = StringUtils.newBuilder("s=");
        // m carries timeReceived and t carries msgId.
        sb2.append(RequestSession.sSessionId).append("&m=").append(timestampBigEndian_i).append("&t=").append(type).append("&");

        AppUtils.appendAppParams(context_field, sb2);

        return "https://cdn.example/app/aha/sp?ed=" + EncryptedRequest.encryptParam(sb2.toString());
    }
}
