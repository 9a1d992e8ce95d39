/*
 * Base screen for activities. It wraps each subclass layout in a shared action bar, sets up image
 * loading and keeps a single progress dialog. It also plays slide transitions when screens open
 * and close, and has a Handler that turns posted (funId, errorCode) pairs into sdkCallBack calls
 * on the thread that built the activity. onCreate runs the hooks initView, loadData and fillView
 * in that order. setView builds the action bar, and the action-bar setters and hide methods need
 * it to have run first. A touch outside a focused EditText hides the soft keyboard.
 */
package syretro.delan.app.com.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.app.Util.ACache;
import com.ixralin.app.Util.AppManager;
import com.ixralin.app.Util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;

@SuppressLint({"NewApi","InflateParams","HandlerLeak"})
public abstract class BaseActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	// Action-bar views, null until setView has run initActionBar.
	private TextView titleTV;
	private ImageView leftIV, rightIV, iconIV;
	private TextView leftTV;
	public TextView rightTV;
	protected RelativeLayout actionBarRL;
	private LinearLayout rootLayout;
	protected ImageLoader imageLoader;
	public DisplayImageOptions options;
	private ACache aCache;
	// Taken from MyApplication in init; subclasses reach it through this field or getSdk.
	public DeLanSDK sdk;
	
	// Resource of the subclass layout, stored by setView for initActionBar to inflate.
	private int layoutId;

	// At most one dialog is held; null means none has been shown since the last dismiss.
	private ProgressDialog progressDialog;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers with AppManager; onDestroy hands the same activity to
		// AppManager.finishActivity.
		AppManager.getAppManager().addActivity(this);
		
		// Sets sdk, imageLoader and options before the hooks run, so initView, loadData and
		// fillView can use them.
		this.init();

		this.initView();
		this.loadData();
		this.fillView();
		
		this.init();

	}

	@SuppressWarnings("static-access")
	private void init() {
		
		// The cast requires the application class to be MyApplication; the SDK object is shared
		// through it rather than built per activity.
		sdk = ((MyApplication) getApplication()).sdk;
		aCache = ACache.get(getApplicationContext());

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and init is called on it with the default
		// configuration each time this method runs.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Shared display options: the loading image stands in for empty URIs and failures, and
		// bitmaps are cached in memory, decoded as RGB_565 and scaled to the exact target size.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.image_loading)
				.showImageOnFail(R.mipmap.image_loading).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	// Loads through loadImage and sets the result by hand in the listener, so the ImageView
	// changes only on completion, failure or cancel; on start it keeps whatever image it already
	// shows.
	public void simpleLoadImage(String url, final ImageView imageView) {
		this.imageLoader.loadImage(url, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String url, View view) {
					}

					@Override
					public void onLoadingFailed(String url, View view,
							FailReason failReason) {
						imageView
								.setImageResource(R.mipmap.image_loading);
					}

					@Override
					public void onLoadingComplete(String url, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String url, View view) {
						imageView
								.setImageResource(R.mipmap.image_loading);
					}
				});
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setView(int resourceId) {
		this.layoutId = resourceId;
		this.initActionBar();
	}

	private void initActionBar() {

		// The base layout holds the action bar and an empty container; the subclass layout goes
		// into that container, matching the parent in both directions.
		setContentView(R.layout.activity_base);

		LinearLayout layout = (LinearLayout) findViewById(R.id.activity_base_ll);
		View view = LayoutInflater.from(BaseActivity.this).inflate(
				layoutId, null);
		layout.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		actionBarRL = (RelativeLayout) findViewById(R.id.action_bar_rl);

		titleTV = (TextView) findViewById(R.id.action_bar_title_tv);
		leftIV = (ImageView) findViewById(R.id.action_bar_left_iv);
		rightIV = (ImageView) findViewById(R.id.action_bar_right_iv);
		iconIV = (ImageView) findViewById(R.id.action_bar_icon);
		rightTV = (TextView) findViewById(R.id.action_bar_right_tv);
		leftTV = (TextView) findViewById(R.id.action_bar_left_tv);

		rootLayout = (LinearLayout) findViewById(R.id.layout_bar);

		// All four action-bar controls route to onClick, which maps their ids to the doClick
		// hooks.
		leftIV.setOnClickListener(this);
		rightIV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
		leftTV.setOnClickListener(this);
	}

	// rootLayout is the layout_bar view found in initActionBar, so these two methods also need
	// setView first.
	public void setBackGround(int imageID) {
		rootLayout.setBackgroundResource(imageID);
	}

	public void setBackGroundColor(int color) {
		rootLayout.setBackgroundColor(color);
	}

	public void setActionBarTitle(int resid) {
		titleTV.setText(getResources().getString(resid));
	}

	public void setActiongBarBGDrawable(int resid) {
		actionBarRL.setBackground(getResources().getDrawable(resid));
	}

	public void setActiongBarLeft(int resid) {
		leftIV.setImageDrawable(getResources().getDrawable(resid));
	}

	public void setActiongBarRight(int resid) {
		rightIV.setImageDrawable(getResources().getDrawable(resid));
	}

	public void setActiongBarBGColor(int resid) {
		actionBarRL.setBackgroundColor(getResources().getColor(resid));
	}

	public void setActionBarTitle(String title) {
		titleTV.setText(title);
	}

	public void setActionBarRightText(String rightText) {
		rightTV.setText(rightText);
	}

	public void setActionBarLeftText(String leftText) {
		leftTV.setText(leftText);
	}

	public void doHiddenActionBar() {
		actionBarRL.setVisibility(View.GONE);
	}

	public void doHiddenRightAction() {
		rightIV.setVisibility(View.GONE);
	}

	public void doHiddenRightTextAction() {
		rightTV.setVisibility(View.GONE);
	}

	public void doHiddenLeftAction() {
		leftIV.setVisibility(View.GONE);
	}

	public void doHiddenLeftTextAction() {
		leftTV.setVisibility(View.GONE);
	}

	// Empty hooks for the four action-bar controls; a subclass overrides only those it uses.
	public void doClickRightAction() {
	}

	public void doClickLeftAction() {
	}

	public void doClickLeftTextAction() {
	}

	public void doClickRightTextAction() {
	}

	// Hooks run once by onCreate in the order initView, loadData, fillView.
	protected void initView() {

	}

	protected void fillView() {

	}

	protected void loadData(){
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	// Receives the what and arg1 of each message the handler processes.
	public abstract void sdkCallBack(final int funId, final int errorCode);

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismisses first, so no dialog stays attached to the window of an activity being
		// destroyed.
		this.dismissProgressDialog();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	public DeLanSDK getSdk() {
		return sdk;
	}

	/*---------------------------------------事件处理------------------------------------*/

	@Override
	public void onClick(View v) {
		// Ids other than the four action-bar controls do nothing here, so a subclass that handles
		// other clicks overrides this method.
		switch (v.getId()) {
		case R.id.action_bar_left_iv:
			this.doClickLeftAction();
			break;
		case R.id.action_bar_left_tv:
			this.doClickLeftTextAction();
			break;
		case R.id.action_bar_right_tv:
			this.doClickRightTextAction();
			break;
		case R.id.action_bar_right_iv:
			this.doClickRightAction();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	/*--------------------------------页面跳转处理------------------------------*/

	/**
	 * 跳转到无数据的Activity
	 * 
	 * @param cName
	 */
	public void gotoActivity(Context context, Class<? extends Activity> cName) {
		// Opens cName with a slide in from the right; finish plays the mirrored slide on the way
		// back.
		Intent intent = new Intent(context, cName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	/**
	 * 跳转并传递数据
	 * 
	 * @param cName
	 */
	public void gotoActivity(Context context, Class<? extends Activity> cName, Serializable serializable) {
		Intent intent = new Intent(context, cName);
		// The target reads the value under the key EXAR_DATA; the overloads below add STRING_DATA
		// or INTEGER_DATA next to it.
		intent.putExtra("EXAR_DATA", serializable);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
	
	/**
	 * 跳转并传递数据
	 * 
	 * @param cName
	 */
	public void gotoActivity(Context context, Class<? extends Activity> cName, Serializable serializable, String key) {
		Intent intent = new Intent(context, cName);
		intent.putExtra("EXAR_DATA", serializable);
		intent.putExtra("STRING_DATA", key);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
	
	/**
	 * 跳转并传递Integer参数
	 * 
	 * @param cName
	 */
	public void gotoActivity(Context context, Class<? extends Activity> cName, 
			Serializable serializable, int parameter) {
		Intent intent = new Intent(context, cName);
		intent.putExtra("EXAR_DATA", serializable);
		intent.putExtra("INTEGER_DATA", parameter);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
	
	// No transition call here: the overridden finish applies the back slide right after the new
	// screen is started.
	public void gotoActivityAndFinish(Context context, Class<? extends Activity> cName) {
		Intent intent = new Intent(context, cName);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到无数据的Activity
	 * 
	 * @param cName
	 */
	public void gotoActivityForResult(Context context, Class<? extends Activity> cName,
			int requestCode) {
		// The result comes back to onActivityResult with the same requestCode; the view-pager
		// adapter uses 1 for its login requests.
		Intent intent = new Intent(context, cName );
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
	
	public void gotoActivityForResult(Context context, Class<? extends Activity> cName,
			Serializable serializable, int requestCode) {
		Intent intent = new Intent(context, cName);
		intent.putExtra("EXAR_DATA", serializable);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
	
	/**
	 * 跳转并传递Integer参数
	 * 
	 * @param cName
	 */
	public void gotoActivityForResult(Context context, Class<? extends Activity> cName,
			int parameter, int requestCode) {
		// Both are ints, so order matters: parameter is sent as INTEGER_DATA and the last argument
		// is the request code, whereas gotoActivityForResult(ctx, X.class, 3) passes 3 as the
		// request code with no extra.
		Intent intent = new Intent(context, cName);
		intent.putExtra("INTEGER_DATA", parameter);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	/**
	 * 退出画面
	 */
	@Override
	public void finish() {
		super.finish();
		// Applies the reverse slide on every close, including the one in gotoActivityAndFinish.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	/*-----------------------------------加载对话框处理-------------------------------------*/

	public void showProgressDialog(CharSequence message) {
		// Defaults to a cancelable dialog.
		showProgressDialog(message, true);
	}

	public void showProgressDialog(CharSequence message, boolean cancelable) {
		try{
		// A null message is shown as an empty string.
		if (message == null)
			message = "";
		// A showing dialog is reused and only its message changes; cancelable takes effect only
		// when a dialog is created, as it is again after the user cancelled the last one.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
			progressDialog.setCancelable(cancelable);
			progressDialog.setMessage(message);
			progressDialog.show();
		} else {
			progressDialog.setMessage(message);
		}
		}catch (Exception e) {
			// Any exception here, such as one from showing a dialog while the activity is not
			// running, is logged and the call returns without a dialog.
			Log.e("Exception", "activity is not running");
		}
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}
	
	// Reports whether a dialog reference is held; a dialog the user cancelled still counts until
	// dismissProgressDialog clears the field.
	public boolean isProgressVisible() {
		if (progressDialog != null) {
			return true;
		}
		return false;
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next show build a fresh dialog.
			progressDialog = null;
		}
	}
	
	/*--------------------------------延迟发消息处理--------------------------------*/
	private Handler handler = new Handler() {

		// The handler is created with the activity, so it is bound to that thread's Looper, and
		// messages sent from any thread are handled there.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An arg2 of 1 keeps the dialog up; any other value, including the 0 left by the
			// two-argument setHandlerCallBack, dismisses it before the callback. Example:
			// setHandlerCallBack(5, 0, 1) calls sdkCallBack(5, 0) with the dialog still showing.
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
	
	// Drops queued messages whose what equals funId, which matters mainly for delayed messages
	// that have not run yet.
	public void removeHandler(int funId) {
		handler.removeMessages(funId);
	}

	public void setHandlerCallBack(int what, int arg1, int closeDialog) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = closeDialog;
		handler.sendMessage(message);
	}

	public void setHandlerCallBackDelayed(int what, int arg1, int closeDialog,
			long time) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = closeDialog;
		// time is in milliseconds; when the message runs it goes through the same dialog and
		// callback steps.
		handler.sendMessageDelayed(message, time);
	}
	
	/*-----------------------------------------------其它帮助类-------------------------------------------*/
	
	protected Bitmap drawableToBitmap(Drawable drawable) {
		// The intrinsic size is used as is; a drawable without one reports -1, and
		// Bitmap.createBitmap rejects sizes of zero or below.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Opaque drawables need no alpha channel and get the smaller RGB_565 format; all others
		// get ARGB_8888.
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 切换密码输入框的明文/密文显示，并同步复选框状态
	 * 
	 * @param et
	 * @param cb
	 */
	protected void inputIsEncrypt(EditText et, CheckBox cb) {
		// Only the exact password type counts as hidden, and it switches to visible with the box
		// checked; any other input type switches to password with the box unchecked.
		if (et.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			cb.setChecked(true);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			cb.setChecked(false);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Puts the cursor back at the end of the text after the type change.
		et.setSelection(et.getText().length());
	}

	// True only when the focused view is an EditText and the touch lies outside its window bounds.
	// Example: a field at left 20 and top 100, 200 wide and 40 high, spans 20 to 220 and 100 to
	// 140, so a touch at (230, 120) returns true; edges count as outside because the comparisons
	// are strict.
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so once per gesture; the event is always passed on to
		// super, so the touched view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void showMsg(String msg) {
		ToastUtil.showShort(this, msg);
	}

	protected void showMsg(int resId) {
		ToastUtil.showShort(this, getString(resId));
	}
}
