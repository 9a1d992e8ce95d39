/*
 * Declares the eleven operations that InitBridgeWebViewHandler forwards bridge calls to, each
 * taking the raw data string and the callback used for any reply.
 */
package syretro.delan.app.com.widget.jsbridge.decorator;

import syretro.delan.app.com.widget.jsbridge.CallBackFunction;

/**
 * A new method here also needs a body in InitBridgeWebViewInterfaceImpl and a registration in
 * InitBridgeWebViewHandler to be reachable.
 */
public interface InitBridgeWebViewInterface {
	void showToast(String data, CallBackFunction function);
	
	void showMessageBox(String data, CallBackFunction function);
	
	void showInputBox(String data, CallBackFunction function);
	
	void showProgress(String data, CallBackFunction function);
	
	void hideProgress(String data, CallBackFunction function);
	
	void showScanCode(String data, CallBackFunction function);
	
	void returnBack(String data, CallBackFunction function);
	
	void showControlPanel(String data, CallBackFunction function);
	
	void sendMessageToDevice(String data, CallBackFunction function);
	
	void queryMessageFromDevice(String data, CallBackFunction function);
	
	void getDeviceInfo(String data, CallBackFunction function);
	
}
