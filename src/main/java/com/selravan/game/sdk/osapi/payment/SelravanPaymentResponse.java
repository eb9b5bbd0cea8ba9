package com.selravan.game.sdk.osapi.payment;

import com.google.gson.reflect.TypeToken;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanResponse;
import com.selravan.game.sdk.osapi.model.SelravanPayment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * An object representing a Selravan payment response.
 */
public final class SelravanPaymentResponse extends SelravanResponse {

    private SelravanPayment _payment;

    public SelravanPaymentResponse(Response response) throws IOException {
        super(response);
    }

    /**
     * Gets the Selravan payment.
     *
     * @return SelravanPayment
     */
    public SelravanPayment getPayment() {
        return _payment;
    }

    /**
     * The payment stays null unless the call succeeded and the body has an entry element.
     */
    @Override
    protected void parseJsonBody() {
        if (isSuccess() && hasEntryElement(_body)) {
            // The entry may be a list or a single object, so each shape is parsed with its own
            // type token.
            if (isEntryList(_body)) {
                Type paymentFeedListType = new TypeToken<HashMap<String, List<SelravanPayment>>>() {
                }.getType();
                Map<String, List<SelravanPayment>> feedList =
                        SelravanSdk.GsonHelper.fromJson(_body, paymentFeedListType);
                List<SelravanPayment> paymentList = feedList.get("entry");
                if (null != paymentList) {
                    // Only the first payment of the list is kept; an empty list here throws
                    // IndexOutOfBoundsException.
                    _payment = paymentList.get(0);
                }
            } else {
                Type paymentFeedType = new TypeToken<HashMap<String, SelravanPayment>>() {
                }.getType();
                Map<String, SelravanPayment> paymentFeed =
                        SelravanSdk.GsonHelper.fromJson(_body, paymentFeedType);
                _payment = paymentFeed.get("entry");
            }
        }
    }
}
