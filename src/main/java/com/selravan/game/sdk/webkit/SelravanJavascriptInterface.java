package com.selravan.game.sdk.webkit;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selravan.game.sdk.util.Log;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The object a page reaches as "selravan": selravan.execute(command, jsonParams) runs the
 * command registered under that name.
 */
public class SelravanJavascriptInterface {

	/**
	 * Gson reads JSON numbers in this map as Double.
	 */
	private static final Type PARAMS_TYPE = new TypeToken<HashMap<String, Object>>() {
	}.getType();

	private final Map<String, JavascriptInterfaceCommand> _commandMap = new HashMap<>();

	public Map<String, JavascriptInterfaceCommand> getCommandMap() {
		return _commandMap;
	}

	/**
	 * Called by the page on the browser's thread.
	 * @param command the name of the command
	 * @param jsonParams the command's parameters as a JSON object
	 */
	@JavascriptInterface
	public void execute(String command, String jsonParams) {
		// An unknown name is only logged, and the page gets no error back.
		JavascriptInterfaceCommand target = _commandMap.get(command);
		if (target == null) {
			Log.d("unknown JavaScript interface command: " + command);
			return;
		}
		// A null or empty jsonParams parses to null, so the command still gets an empty map.
		// Malformed JSON throws from this call.
		Map<String, Object> params = new Gson().fromJson(jsonParams, PARAMS_TYPE);
		target.execute(command, params != null ? params : new HashMap<String, Object>());
	}
}
