package syretro.delan.app.com.widget.jsbridge;

/**
 * Answers page messages that name no handler, so the page's callback still gets a reply.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}

}
