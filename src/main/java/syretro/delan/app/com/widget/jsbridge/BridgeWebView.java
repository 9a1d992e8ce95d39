package syretro.delan.app.com.widget.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a two-way message bridge between the page and Java.
 * <p>
 * When a page finishes loading, the view runs assets/WebViewJavascriptBridge.js, which defines
 * window.WebViewJavascriptBridge (callHandler, send, registerHandler, init) and then fires the
 * document event "WebViewJavascriptBridgeReady". Every message is one JSON object, and data is
 * always a string:
 * <ul>
 * <li>page to Java: the script calls {@code window.WebViewJavascriptBridgeNative.postMessage(json)}
 * (this view's {@link #postMessage(String)}) with {"handlerName", "data", "callbackId"};
 * handlerName names a handler given to {@link #registerHandler(String, BridgeHandler)} (e.g.
 * "sendMessageToDevice", "getDeviceInfo", "showToast", "returnBack"), and an empty one goes to the
 * default handler. callbackId is there only when the page wants an answer.</li>
 * <li>Java to page: {@code WebViewJavascriptBridge._handleMessageFromNative(json)} with
 * {"responseId", "responseData"} for an answer to the page's callbackId, or {"data", "callbackId"}
 * for {@link #send(String, CallBackFunction)}, which reaches the page's init() handler; the page
 * answers the latter with a page-to-Java {"responseId", "responseData"}.</li>
 * </ul>
 * A plugin page calls, for example,
 * {@code WebViewJavascriptBridge.callHandler('sendMessageToDevice', data, function (answer) {...})}.
 * Handlers and answers run on the main thread. Messages for the page wait until it has loaded.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {
	private static final String TAG = "BridgeWebView";
	/** Name of this view's Java object in the page. */
	private static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";
	private static final String SCRIPT_ASSET = "WebViewJavascriptBridge.js";
	private static final String DISPATCH = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative(%s);";

	private static String script;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
	private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
	/** Messages for the page sent before it was ready. */
	private final List<String> startupMessages = new ArrayList<>();
	private BridgeHandler defaultHandler = new DefaultHandler();
	private boolean pageReady;
	private long uniqueId;

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// Plugin pages are files in the app's external files dir.
		getSettings().setAllowFileAccess(true);
		addJavascriptInterface(this, NATIVE_NAME);
		setWebViewClient(new BridgeWebViewClient());
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	/**
	 * Registers handler under name, replacing any earlier one. Call on the main thread.
	 */
	public void registerHandler(String name, BridgeHandler handler) {
		if (name != null) {
			messageHandlers.put(name, handler);
		}
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(final String data, final CallBackFunction responseCallback) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				JSONObject message = new JSONObject();
				try {
					message.put("data", data == null ? JSONObject.NULL : data);
					if (responseCallback != null) {
						String callbackId = "java_cb_" + (++uniqueId);
						responseCallbacks.put(callbackId, responseCallback);
						message.put("callbackId", callbackId);
					}
				} catch (JSONException e) {
					return;
				}
				dispatchToPage(message);
			}
		});
	}

	/**
	 * Entry point of the page script; tests may call it directly with the same JSON.
	 */
	@JavascriptInterface
	public void postMessage(final String json) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				handlePageMessage(json);
			}
		});
	}

	private void handlePageMessage(String json) {
		JSONObject message;
		try {
			message = new JSONObject(json == null ? "" : json);
		} catch (JSONException e) {
			Log.e(TAG, "bad message from page: " + json);
			return;
		}
		String responseId = message.optString("responseId");
		if (!TextUtils.isEmpty(responseId)) {
			// the page answers a send(data, callback)
			CallBackFunction function = responseCallbacks.remove(responseId);
			if (function != null) {
				function.onCallBack(text(message, "responseData"));
			}
			return;
		}
		String handlerName = message.optString("handlerName");
		BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : messageHandlers.get(handlerName);
		if (handler == null) {
			Log.e(TAG, "no handler for " + handlerName);
			return;
		}
		final String callbackId = message.optString("callbackId");
		handler.handler(text(message, "data"), new CallBackFunction() {
			@Override
			public void onCallBack(final String data) {
				// no callbackId: the page wants no answer
				if (TextUtils.isEmpty(callbackId)) {
					return;
				}
				runOnMain(new Runnable() {
					@Override
					public void run() {
						JSONObject answer = new JSONObject();
						try {
							answer.put("responseId", callbackId);
							answer.put("responseData", data == null ? JSONObject.NULL : data);
						} catch (JSONException e) {
							return;
						}
						dispatchToPage(answer);
					}
				});
			}
		});
	}

	/** A field as a string: missing or null gives "", an object or array its JSON text. */
	private static String text(JSONObject message, String key) {
		Object value = message.opt(key);
		return value == null || value == JSONObject.NULL ? "" : value.toString();
	}

	private void dispatchToPage(JSONObject message) {
		// U+2028/2029 are legal in JSON but end a line in older JavaScript
		String json = message.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		String js = String.format(DISPATCH, json);
		if (pageReady) {
			evaluateJavascript(js, null);
		} else {
			startupMessages.add(js);
		}
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private void onPageLoaded() {
		String bridgeScript = loadScript(getContext());
		if (bridgeScript != null) {
			evaluateJavascript(bridgeScript, null);
		}
		pageReady = true;
		for (String js : startupMessages) {
			evaluateJavascript(js, null);
		}
		startupMessages.clear();
	}

	private static synchronized String loadScript(Context context) {
		if (script == null) {
			InputStream in = null;
			try {
				in = context.getAssets().open(SCRIPT_ASSET);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				script = out.toString("UTF-8");
			} catch (IOException e) {
				Log.e(TAG, "cannot read assets/" + SCRIPT_ASSET, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignored
					}
				}
			}
		}
		return script;
	}

	/**
	 * Tracks page loads: a new page is not ready until it has finished and got the script.
	 */
	private class BridgeWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pageReady = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageLoaded();
		}
	}
}
