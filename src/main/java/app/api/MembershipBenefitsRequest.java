/*
 * Sends a bare request tagged with gt "gmbp" and no encrypted parameters to the shared "sop" path.
 */
package app.api;

import com.melrabex.chatroulette.request.ApiRequest;

import app.chatutil.ServerUrls;

public final class MembershipBenefitsRequest extends ApiRequest {

    public MembershipBenefitsRequest() {
        super(true, true);
        request.putString("gt", "gmbp");
    }

    @Override
    protected final String getRequestURL() {
        return ServerUrls.apiUrl + "sop";
    }
}
