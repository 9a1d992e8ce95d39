/*
 * Provides an empty implementation of every InitBridgeWebViewInterface method, so a subclass
 * overrides only the handlers it needs. InitBridgeWebViewHandler requires this class or a subclass
 * as its delegate.
 */
package syretro.delan.app.com.widget.jsbridge.decorator;

import syretro.delan.app.com.widget.jsbridge.CallBackFunction;

public class InitBridgeWebViewInterfaceImpl implements
		InitBridgeWebViewInterface {

	/**
	 * Each method here ignores its data and never calls onCallBack, so a handler that is not
	 * overridden sends back no reply.
	 */
	@Override
	public void showToast(String data, CallBackFunction function) {

	}

	@Override
	public void showMessageBox(String data, CallBackFunction function) {

	}

	@Override
	public void showInputBox(String data, CallBackFunction function) {

	}

	@Override
	public void showProgress(String data, CallBackFunction function) {

	}

	@Override
	public void hideProgress(String data, CallBackFunction function) {

	}

	@Override
	public void showScanCode(String data, CallBackFunction function) {

	}

	@Override
	public void returnBack(String data, CallBackFunction function) {

	}
	
	@Override
	public void showControlPanel(String data, CallBackFunction function) {

	}

	@Override
	public void sendMessageToDevice(String data, CallBackFunction function) {

	}

	@Override
	public void queryMessageFromDevice(String data, CallBackFunction function) {

	}

	@Override
	public void getDeviceInfo(String data, CallBackFunction function) {

	}

}
