/*
 * Clears and sets WebView cookies through the process-wide CookieManager. Each public method first
 * turns cookie acceptance on and ends with flush(), so its changes are written to persistent
 * storage before it returns. resetCookies removes every stored cookie, not only the frontend ones,
 * and in development mode it first logs the frontend cookie. The two setters store one name=value
 * pair keyed by the frontend domain from SelravanUtil; the secure variant also adds domain and
 * secure attributes.
 */
package com.selravan.game.sdk.webkit;

import android.webkit.CookieManager;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

/**
 * Cookieを操作する
 */
public class SelravanCookieUtil {

	/**
	 * ドメインを取得
	 */
	private static String getCookieDomain() {
		return SelravanUtil.getFrontendDomain();
	}

	/**
	 * private for static
	 */
	private SelravanCookieUtil() {}

	public static void resetCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The cookie is only read and logged here, before it is deleted, so development builds
		// show what the session held.
		if (SelravanSdk.isDevelopmentMode()) {
            final String url = "https://" +
                    SelravanCookieUtil.getCookieDomain() + "/";
			Log.d("url: " + url);
			final String netCookie = cookieManager.getCookie(url);
			Log.d("netCookie: " + netCookie);
		}

		// 全てのcookie削除
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	/**
	 * cookieを設定する
	 */
	public static void setCookie(String name, String value) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		final String url = getCookieDomain();
		final String setting = name + "=" + value;
		Log.d("setCookie: " + url + " " + name);
		cookieManager.setCookie(url, setting);

		cookieManager.flush();
	}
    /**
     * Same as setCookie, except that the cookie string also carries a fixed domain attribute and
     * the secure flag.
     */
    public static void setCookieSecure(String name, String value) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		final String domain = getCookieDomain();
        Log.d("setCookieSecure url: " + domain);
        cookieManager.setCookie(  domain, name + "=" + value + "; domain=" + ".game-portal.example; secure" );
		cookieManager.flush();
    }
}
