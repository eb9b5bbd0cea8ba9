package com.selravan.game.sdk.osapi.payment;

import android.net.Uri;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanRequest;
import com.selravan.game.sdk.osapi.model.SelravanPayment;

import java.io.IOException;

import okhttp3.Response;

/**
 * An object representing a Selravan payment request.
 */
public final class SelravanPaymentRequest extends SelravanRequest<SelravanPaymentResponse> {

    /**
     * The guid is never defaulted, so it must be set before the endpoint is built.
     */
    private String _selector = "@self";
    private String _appId = "@app";
    private String _guid;
    private String _paymentId;
    private SelravanPayment _selravanPayment;

    public SelravanPaymentRequest(boolean secure) {
        super(secure);
    }

    /**
     * Gets the Selravan payment.
     *
     * @return SelravanPayment
     */
    public SelravanPayment getPayment() {
        return _selravanPayment;
    }

    /**
     * Sets the appId.
     *
     * @param appId appId
     */
    public void setAppId(String appId) {
        _appId = appId;
    }

    /**
     * Sets the user's guid.
     *
     * @param guid user's guid
     */
    public void setGuid(String guid) {
        _guid = guid;
    }

    /**
     * Sets the Selravan payment.
     *
     * @param payment SelravanPayment
     */
    public void setPayment(SelravanPayment payment) {
        _selravanPayment = payment;
    }

    /**
     * Sets the Selravan paymentId.
     *
     * @param paymentId paymentId
     */
    public void setPaymentId(String paymentId) {
        _paymentId = paymentId;
    }

    /**
     * Sets the relationship of the guid provided (optional).
     *
     * @param selector relationship
     */
    public void setSelector(String selector) {
        _selector = selector;
    }

    /**
     * Builds payment/{guid}/{selector}/{appId}[/{paymentId}]; the paymentId segment is added only
     * when one was set, so the same request can address one payment or the collection.
     */
    @Override
    protected void buildEndpoint(Uri.Builder b) {
        b.appendPath("payment");
        // Encoded-path appends take these values as already escaped, so callers must pass URL-safe
        // segments.
        b.appendEncodedPath(_guid);
        b.appendEncodedPath(_selector);
        b.appendEncodedPath(_appId);

        if (null != _paymentId) {
            b.appendEncodedPath(_paymentId);
        }
    }

    @Override
    protected String buildJsonStringForBody() {
        // The body is the payment serialized as JSON; a null payment is passed straight to the
        // helper.
        return SelravanSdk.GsonHelper.toJson(_selravanPayment);
    }

    /**
     * An IOException while reading the response is rethrown unchecked, so callers see a
     * RuntimeException rather than a checked error.
     */
    @Override
    protected SelravanPaymentResponse getSelravanResponse(Response response) {
        try {
            return new SelravanPaymentResponse(response);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
