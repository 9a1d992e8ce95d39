/*
 * Sends a string over the bridge, optionally with a callback for the response.
 */
package syretro.delan.app.com.widget.jsbridge;

public interface WebViewJavascriptBridge {

 void send(String data);
 void send(String data, CallBackFunction responseCallback);

}
