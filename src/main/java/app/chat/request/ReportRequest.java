/*
 * Sends a report naming a target, with an optional text detail, a report type and up to two
 * optional files. All parameters are built on demand in getRequestURL and go encrypted as the
 * URL's "ed" query value. getJSON keeps the default request when no file is given and switches to
 * a multipart upload otherwise. send runs the request synchronously, reports only the code, then
 * deletes the files.
 */
package app.chat.request;

import app.billing.AppUtils;
import app.billing.MultipartUploader;
import app.chatutil.ServerUrls;
import util.StringUtils;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;
import callback.UpdateCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class ReportRequest extends ApiRequest {

    /**
     * Only stores the values; the query is assembled later in getRequestURL, so the session id is
     * read when the request is sent.
     */
    private ReportRequest(final int gt, final String target, final String detail, final File imageFile, final File meFile){
        super(false, false);


        this.imageFile = imageFile;
        this.meFile = meFile;
        this.target = target;
        this.detail = detail;
        this.type = gt;
    }
    private final int type;
    private final String target;
    private final String detail;
    private final File imageFile;
    private final File meFile;
    public static void send(final int gt, final String target, final String detail, final File imageFile, final File meFile, final UpdateCallback cb) {
        try {
            ReportRequest fr = new ReportRequest(gt, target, detail, imageFile, meFile);
            final int code = fr.getJSONResult();
            cb.onUpdate(code,null);
            // Deletion happens only after the request and the callback return normally; if either
            // throws, the files are left in place.
            if(imageFile != null) imageFile.delete();
            if(meFile != null) meFile.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final JSONObject getJSON() {
       // Without files the default request is used; any file given is uploaded.
       // Returns null if the upload or the JSON parse fails.
       if(imageFile==null && meFile==null) {
           return super.getJSON();
       }
       try{
           final URL myURL = new URL(getRequestURL());
           final MultipartUploader uploader = new MultipartUploader(myURL);
           if(imageFile!=null) {
               // The parts are named "img" and "me", and either may be sent alone.
               uploader.addFile(imageFile, "img");
           }
           if(meFile!=null) {
               uploader.addFile(meFile, "me");
           }
           return new JSONObject(uploader.finish());
       } catch (Exception e){
           e.printStackTrace();
       }
        return null;

    }

    @Override
    protected final String getRequestURL() {
        final String base = ServerUrls.tempDir;
        final StringBuilder sb = new StringBuilder("https://cdn.example/app/aha/report?ed=");
        final StringBuilder sb2 = StringUtils.newBuilder("s=");
        sb2.append(RequestSession.sSessionId).append("&");
        // parse target
        final String originalTarget = target;

        // The target is split at the first colon: "77:3" gives t=77&l=3&, while "77" gives t=77&.
        // Any later colons stay in l.
        final int sep = originalTarget.indexOf(":");
        if(sep	>= 0) {
            sb2.append("t=").append(originalTarget.substring(0, sep)).append("&l=").append(originalTarget.substring(sep+1)).append("&");
        } else {
            sb2.append("t=").append(originalTarget).append("&");
        }

        final String givenDetail = detail;
        // The detail is URL-encoded, so "spam bot" becomes spam+bot. A null or empty detail still
        // sends an empty d.
        if(givenDetail != null && givenDetail.length() > 0) {
            sb2.append("d=").append(encodeDetail(givenDetail)).append("&");
        } else {
            sb2.append("d=&");
        }
        sb2.append("gt=").append(type).append("&");

        sb2.append("lan=").append(AppUtils.getLanguageCode()).append("&");

        AppUtils.appendAppParams(null, sb2);

        sb.append(EncryptedRequest.encryptParam(sb2.toString()));
        return sb.toString();

    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is wrapped here rather than
     * declared.
     */
    private static String encodeDetail(final String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
