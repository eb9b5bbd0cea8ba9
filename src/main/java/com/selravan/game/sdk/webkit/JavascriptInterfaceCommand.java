package com.selravan.game.sdk.webkit;

import java.util.Map;

/**
 * A command that a page runs through the SDK's JavaScript interface.
 */
public interface JavascriptInterfaceCommand {
	/**
	 * Called from SelravanJavascriptInterface, params is never null, though it may be empty.
	 */
	void execute(String command, Map<String, Object> params);
}
