package com.selravan.game.sdk.osapi.payment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanResponse;
import com.selravan.game.sdk.osapi.model.SelravanPayment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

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
            // type; only the entry is read, as the feed's numeric fields fit neither.
            JsonElement entry = JsonParser.parseString(_body).getAsJsonObject().get("entry");
            if (isEntryList(_body)) {
                Type paymentListType = new TypeToken<List<SelravanPayment>>() {
                }.getType();
                List<SelravanPayment> paymentList =
                        SelravanSdk.GsonHelper.fromJson(entry, paymentListType);
                if (null != paymentList && !paymentList.isEmpty()) {
                    // Only the first payment of the list is kept; an empty list leaves it null.
                    _payment = paymentList.get(0);
                }
            } else {
                _payment = SelravanSdk.GsonHelper.fromJson(entry, SelravanPayment.class);
            }
        }
    }
}
