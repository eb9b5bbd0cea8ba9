/*
 * Hosts a WebView page flow for the SDK and turns the page's final answer into callbacks and an
 * activity result. onCreate configures the WebView, registers a "close" command on the JavaScript
 * bridge and writes the stored session id as a cookie. startBrowser, which onCreate does not call,
 * loads the URL from getUrl by POST or GET. As pages load, the nested client copies any changed
 * session cookie back into SelravanUserInfo and closes the activity after a fixed number of
 * in-page navigations. When the page sends "close", onCloseCommand maps its response_code to
 * onCancel, onComplete or onError on the event object from getEventInstance and then finishes.
 */
package com.selravan.game.sdk.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selravan.game.R;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.event.SelravanEventBase;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.webkit.JavascriptInterfaceCommand;
import com.selravan.game.sdk.webkit.SelravanCookieUtil;
import com.selravan.game.sdk.webkit.SelravanJavascriptInterface;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class SelravanWebViewActivity extends Activity
{
    /**
     * Intent extra names read in onCreate for the target URL and the window title.
     */
    public static final String KEY_URL = "URL";
    public static final String KEY_TITLE = "TITLE";

    private SelravanJavascriptInterface _javascriptInterface = new SelravanJavascriptInterface();
    private View _progressBarView;

    protected SelravanEventBase _selravanEventBase;
    /**
     * A non-empty map makes startBrowser send a form-encoded POST instead of a GET.
     */
    protected Map<String, Object> _postParameters = new HashMap<String, Object>();
    protected String _url = "";
    /**
     * Budget of link navigations handled by shouldOverrideUrlLoading before the activity finishes
     * itself.
     */
    protected int _remainingPageLoadCount = 100;
    protected WebView _webView;

    /**
     * Builds the NATIVE-APP-TYPE header from the package name, SDK version, OS release and default
     * locale, for example "com.selravan.game 3.4.0 Android 13 en_US". It is sent only on GET loads
     * and on redirected navigations, not on POST loads.
     */
    protected Map<String, String> getCustomHeader()
    {
        String locale = Locale.getDefault().toString();
        StringBuilder additionalInfo = new StringBuilder();

        additionalInfo.append("com.selravan.game").append(' ').append("3.4.0")
                .append(" Android ").append(Build.VERSION.RELEASE).append(' ').append(locale);

        Log.d(additionalInfo.toString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("NATIVE-APP-TYPE", additionalInfo.toString());

        return headers;
    }

    protected WebView getWebView()
    {
        return _webView;
    }

    @Override
    public void onBackPressed()
    {
        // Steps back through the WebView history first, so Back closes the activity only when
        // there is no earlier page.
        if (_webView.canGoBack())
        {
            getWebView().goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _selravanEventBase = getEventInstance();
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        _url = getIntent().getStringExtra(KEY_URL);

        setContentView(R.layout.activity_web_view);
        _progressBarView = findViewById(R.id.selravan_webview_progress);
        _webView = findViewById(R.id.web_view);

        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        _webView.setVerticalScrollbarOverlay(true);
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setDatabaseEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        _webView.setWebViewClient(new SelravanWebViewClient());
        _webView.setWebChromeClient(new SelravanWebChromeClient());
        // Returning true consumes every long press, so the WebView shows no text-selection or
        // context menu.
        _webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });

        // This pairs with saveState in onSaveInstanceState so a recreated activity gets back its
        // page history.
        if (savedInstanceState != null)
        {
            _webView.restoreState(savedInstanceState);
        }

        // Exposes the bridge object to page scripts under the global name "selravan".
        _webView.addJavascriptInterface(_javascriptInterface, "selravan");

        _javascriptInterface.getCommandMap().put("close", new JavascriptInterfaceCommand()
        {
            @Override
            public void execute(String command, final Map<String, Object> params)
            {
                // Handing the work to runOnUiThread keeps onCloseCommand, setResult and finish on
                // the main thread, whatever thread execute is called on.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        onCloseCommand(params);
                    }
                });
            }
        });

        String originalUserAgentString = _webView.getSettings().getUserAgentString();
        // Appends a marker to the default user agent so the server can tell SDK traffic apart from
        // an ordinary browser.
        _webView.getSettings().setUserAgentString(originalUserAgentString + " Selravan Android SDK");

        // accepts cookies
        CookieManager.getInstance().setAcceptCookie(true);

        // set NUTAKUID cookie if possible
        setSelravanIdCookie();

        // The event object can be null, so lifecycle forwarding is guarded.
        if (_selravanEventBase != null)
        {
            _selravanEventBase.onCreate();
        }
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    protected abstract SelravanEventBase getEventInstance();

    protected abstract String getUrl();

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (_selravanEventBase != null)
        {
            _selravanEventBase.onDestroy();
        }
    }

    protected abstract Map<String, Object> getParameters(Map<String, Object> params);

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (_webView != null)
        {
            _webView.saveState(outState);
        }
    }

    protected void startBrowser()
    {
        // The URL comes from the subclass's getUrl, not directly from _url.
        String url = getUrl();
        Log.d("URL:" + url);

        // Without a WebView there is nothing to load into, so the activity closes.
        if (_webView == null)
        {
            finish();
            return;
        }

        if (!_postParameters.isEmpty())
        {
            // Args
            Uri.Builder builder = new Uri.Builder();
            // Uri.Builder percent-encodes each pair, so {a=1, b="x y"} becomes "a=1&b=x%20y". The
            // order follows HashMap iteration, not insertion order.
            for (Map.Entry<String, Object> entry : _postParameters.entrySet())
            {
                builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
            String query = builder.build().getEncodedQuery();
            if (query == null)
            {
                query = "";
            }

            Log.d("POST data: " + query);

            // postUrl takes only a body, so the custom header is not sent on this path.
            _webView.postUrl(url, query.getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            Log.d("GET");
            _webView.loadUrl(url, getCustomHeader());
        }
    }

    /**
     * Runs only when a session id is already known in memory. Existing cookies are cleared first,
     * so the WebView starts with just the session cookie.
     */
    private void setSelravanIdCookie()
    {
        String sessionId = SelravanUserInfo.getSessionId();
        if (sessionId != null)
        {
            // reset all cookies
            SelravanCookieUtil.resetCookies();

            // set NUTAKUID cookie
            SelravanCookieUtil.setCookie("NUTAKUID", sessionId);
        }
    }

    /**
     * Handles the page's "close" command.
     */
    private void onCloseCommand(Map<String, Object> params)
    {
        // Dump.
        for (Map.Entry<String, Object> e : params.entrySet())
        {
            Log.d(e.getKey() + " -> " + e.getValue() + "[" + (e.getValue() == null ? null : e.getValue().getClass()) + "]");
        }

        // Get value.
        String responseCode = "";
        // A key that is present but null counts as "error". A missing key leaves the code empty,
        // so no callback fires and no result is set, but the activity still finishes.
        if (params.containsKey("response_code"))
        {
            Object value = params.get("response_code");
            responseCode = value == null ? "error" : value.toString();
        }

        // Callback for the event.
        Map<String, Object> result = getParameters(params);
        // Matching ignores case, so "OK", "Ok" and "ok" all count as completion. Both "ng" and
        // "error" are reported as errors with RESULT_CANCELED.
        if (responseCode.equalsIgnoreCase("cancel"))
        {
            _selravanEventBase.onCancel(result);
            setResult(Activity.RESULT_CANCELED);
        }
        else if (responseCode.equalsIgnoreCase("ok"))
        {
            _selravanEventBase.onComplete(result);
            setResult(Activity.RESULT_OK);
        }
        else if (responseCode.equalsIgnoreCase("ng") || responseCode.equalsIgnoreCase("error"))
        {
            _selravanEventBase.onError(result);
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Writes page console output to the SDK log. Returning true marks each message as handled, so
     * WebView does not log it again.
     */
    protected static class SelravanWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm)
        {
            Log.d("##onConsoleMessage-" + cm.sourceId() + "[" + cm.lineNumber() + "] " + cm.message());

            return true;
        }
    }

    protected class SelravanWebViewClient extends WebViewClient
    {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            String[] cookies;

            Log.d("## onPageFinished url: " + url);
            super.onPageFinished(view, url);

            // Hides the spinner that onPageStarted showed.
            _progressBarView.setVisibility(View.GONE);

            // The cookie dump is logged only in development mode.
            if (SelravanSdk.isDevelopmentMode())
            {
                if (CookieManager.getInstance().getCookie(url) != null)
                {
                    cookies = CookieManager.getInstance().getCookie(url).split(";");
                    Log.d("-------------------------");
                    for (String cookie : cookies)
                    {
                        Log.d("cookie: " + cookie);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            String[] cookies;

            Log.d("## onPageStarted url: " + url);
            super.onPageStarted(view, url, favicon);

            _progressBarView.setVisibility(View.VISIBLE);

            // Picks up the session cookie the server may have rotated. For "a=1; NUTAKUID=abc",
            // splitting on ';' and '=' yields "abc", which replaces the stored session id when it
            // differs from it.
            if (CookieManager.getInstance().getCookie(url) != null)
            {
                cookies = CookieManager.getInstance().getCookie(url).split(";");
                String newSessionId = "";

                for (String cookie : cookies)
                {
                    String[] cookieElement = cookie.split("=");
                    if (cookieElement[0].trim().equals("NUTAKUID") && cookieElement.length > 1)
                    {
                        newSessionId = cookieElement[1];
                    }
                }

                // An empty or unchanged value leaves the stored session alone. A new value is
                // written through to local storage by setSessionId.
                if (!newSessionId.isEmpty() && !newSessionId.equals(SelravanUserInfo.getSessionId()))
                {
                    Log.d("Selravan Session Disconnect due to SessionID mismatch.");
                    SelravanUserInfo.setSessionId(newSessionId);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.d("WebView ERROR code: " + errorCode + ". " + description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // A page with an invalid certificate is never loaded, in any environment.
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Each link navigation is reloaded by hand with the custom header, and returning true
         * stops WebView's own load. Starting from 100, navigations 1 to 99 load, and the 100th
         * brings the count to 0 and closes the activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            Log.d("##shouldOverrideUrlLoading url: " + url);

            // Limit the number of in-page navigations before closing.
            _remainingPageLoadCount--;

            if (_remainingPageLoadCount > 0)
            {
                view.loadUrl(url, getCustomHeader());
            }
            else
            {
                finish();
            }

            return true;
        }
    }
}
