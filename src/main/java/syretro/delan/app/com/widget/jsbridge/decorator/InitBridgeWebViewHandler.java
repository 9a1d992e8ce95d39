/*
 * Wires a BridgeWebView to an InitBridgeWebViewInterface by registering eleven named handlers.
 * Each handler forwards the incoming data string and reply callback unchanged to the interface
 * method of the same name. Registration happens once, from the constructor, so the delegate must
 * be supplied then, and nothing here unregisters or replaces it later.
 */
package syretro.delan.app.com.widget.jsbridge.decorator;

import syretro.delan.app.com.widget.jsbridge.BridgeHandler;
import syretro.delan.app.com.widget.jsbridge.BridgeWebView;
import syretro.delan.app.com.widget.jsbridge.CallBackFunction;

public class InitBridgeWebViewHandler {
	private BridgeWebView bridgeWebView;
	private InitBridgeWebViewInterface initBridgeWebViewInterface;
	
	/**
	 * Accepts only InitBridgeWebViewInterfaceImpl or a subclass of it. With a null view, no
	 * handlers are registered and the delegate field stays null. With a non-null view and a null
	 * delegate, a NullPointerException appears only when a handler fires.
	 */
	public InitBridgeWebViewHandler(BridgeWebView bridgeWebView,InitBridgeWebViewInterfaceImpl initBridgeWebViewHandlers) {
		this.bridgeWebView = bridgeWebView;
		if (null != bridgeWebView) {
			this.initBridgeWebViewInterface = initBridgeWebViewHandlers;
			initWebView();
		}
    	
    }

	
	/**
	 * Each anonymous handler reads the delegate field at call time, not at registration, and never
	 * touches the callback itself.
	 */
	private void initWebView() {
		// The string key is the name the bridge registers, and it is independent of the Java
		// method it forwards to, so renaming one does not rename the other.
		bridgeWebView.registerHandler("showToast", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.showToast(data, function);
			}
		});
		bridgeWebView.registerHandler("showMessageBox", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.showMessageBox(data, function);
			}
		});
		bridgeWebView.registerHandler("showInputBox", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.showInputBox(data, function);
			}
		});
		bridgeWebView.registerHandler("showProgress", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.showProgress(data, function);
			}
		});
		bridgeWebView.registerHandler("hideProgress", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.hideProgress(data, function);
			}
		});
		bridgeWebView.registerHandler("showScanCode", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.showScanCode(data, function);
			}
		});
		bridgeWebView.registerHandler("returnBack", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.returnBack(data, function);
			}
		});
		bridgeWebView.registerHandler("showControlPanel", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.showControlPanel(data, function);
			}
		});
		bridgeWebView.registerHandler("sendMessageToDevice", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.sendMessageToDevice(data, function);
			}
		});
		bridgeWebView.registerHandler("queryMessageFromDevice", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.queryMessageFromDevice(data, function);
			}
		});
		bridgeWebView.registerHandler("getDeviceInfo", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				initBridgeWebViewInterface.getDeviceInfo(data, function);
			}
		});
	}
}
