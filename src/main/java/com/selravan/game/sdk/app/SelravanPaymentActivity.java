/*
 * Shows the payment page in the web view screen that SelravanWebViewActivity provides, starting
 * the browser as soon as the activity is created and reporting the page's outcome to the shared
 * SelravanEventPayment instance.
 */
package com.selravan.game.sdk.app;

import android.os.Bundle;

import com.selravan.game.sdk.event.SelravanEventBase;
import com.selravan.game.sdk.event.SelravanEventPayment;

import java.util.Map;

/**
 * Shows the payment page given in the "URL" extra; its outcome goes to SelravanEventPayment.
 */
public class SelravanPaymentActivity extends SelravanWebViewActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        startBrowser();
    }

    @Override
    protected SelravanEventBase getEventInstance()
    {
        return SelravanEventPayment.getInstance();
    }

    @Override
    protected String getUrl()
    {
        return _url;
    }

    @Override
    protected Map<String, Object> getParameters(Map<String, Object> params)
    {
        // Payment adds nothing of its own: the parameters are passed on as given.
        return params;
    }
}
