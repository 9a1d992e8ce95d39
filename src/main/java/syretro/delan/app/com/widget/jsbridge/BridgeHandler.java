/*
 * Receives one bridge call's data string and a callback for replying.
 */
package syretro.delan.app.com.widget.jsbridge;

public interface BridgeHandler {
 void handler(String data, CallBackFunction function);
}
