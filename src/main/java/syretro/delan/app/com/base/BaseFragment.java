/*
 * Base for fragments: it wraps the subclass layout in a shared action-bar layout, picks up the SDK
 * from MyApplication and keeps one progress dialog. A Handler turns posted (funId, errorCode)
 * pairs into sdkCallBack calls and dismisses the dialog first unless arg2 is 1.
 */
package syretro.delan.app.com.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.DeLanSDK.DeLanSDK;

public abstract class BaseFragment extends Fragment {

	protected DeLanSDK sdk;
	private ProgressDialog progressDialog;
	// ActionBar
	public ImageView leftIv, rightIv, rightIv1;
	public TextView titleText;
	protected FrameLayout childContainer;

	/**
	 * Layout resource that onCreateView inflates into childContainer.
	 */
	public abstract int getContentViewRes();

	public abstract void sdkCallBack(final int funId, final int errorCode);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.base_fragment, container, false);
		leftIv = (ImageView) rootView.findViewById(R.id.base_iv_left);
		rightIv = (ImageView) rootView.findViewById(R.id.base_iv_right);
		rightIv1 = (ImageView) rootView.findViewById(R.id.base_iv_right1);
		titleText = (TextView) rootView.findViewById(R.id.base_title_text);

		childContainer = (FrameLayout) rootView
				.findViewById(R.id.base_fragment_container);
		// Inflated with the container as parent for its layout parameters but not attached, then
		// added explicitly.
		childContainer.addView(inflater.inflate(getContentViewRes(),
				childContainer, false));

		// Requires the fragment to be attached, since getActivity supplies the application.
		sdk = ((MyApplication) getActivity().getApplication()).sdk;
		return rootView;
	}

	public void showProgressDialog(CharSequence message) {
		if (message == null)
			message = "";
		// a dialog the user cancelled is not showing, so a new one takes its place
		if (progressDialog == null || !progressDialog.isShowing()) {
			// Built on the hosting activity, so it works only while the fragment is attached; the
			// dialog keeps its default cancelable setting.
			progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
			progressDialog.setMessage(message);
			progressDialog.show();
		} else {
			progressDialog.setMessage(message);
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// ---------------------------------------消息处理---------------------------------------

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg2 != 1) {
				dismissProgressDialog();
			}
			sdkCallBack(msg.what, msg.arg1);
		}
	};

	public void setHandlerCallBack(int what, int arg1) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		handler.sendMessage(message);
	}

	/**
	 * A closeDialog of 1 keeps the dialog up when the callback runs; the two-argument form leaves
	 * arg2 at 0, so the dialog is dismissed.
	 */
	public void setHandlerCallBack(int what, int arg1, int closeDialog) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = closeDialog;
		handler.sendMessage(message);
	}

}
