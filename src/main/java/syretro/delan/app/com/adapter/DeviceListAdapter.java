/*
 * List adapter that shows each appliance as a web card loaded from locally stored plugin HTML,
 * chosen by brand, type and online state, or as a download prompt when that file is absent; the
 * last row also carries an add-device button. Tapping the prompt starts a chain: downLoad, then
 * getCloudPlugInfo when no URL is cached, then UIHandler, downPlugZipFile and httpDownLoad, with
 * DownloadCallback reporting back to UIHandler. Progress resizes the row's progress bar, and
 * success unzips the file and installs a fresh adapter so every row rebinds. The position,
 * fileName, filePath and viewHeight fields hold one download's state, so only the most recent
 * download is tracked. Bridge calls from each card's page are forwarded to the device through
 * sendFunction.
 */
package syretro.delan.app.com.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.Charset.StringUtils;
import com.ixralin.bean.SmartAppliance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.HttpManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import syretro.delan.app.com.bean.PlugInfo;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.plugdown.DownloadCallback;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.ui.device.DeviceControlActivity;
import syretro.delan.app.com.ui.networkSetting.NetworkSettingsActivity;
import syretro.delan.app.com.utils.SDCardUtil;
import syretro.delan.app.com.utils.XmlParser;
import syretro.delan.app.com.utils.ZipUtils;
import syretro.delan.app.com.widget.jsbridge.BridgeWebView;
import syretro.delan.app.com.widget.jsbridge.CallBackFunction;
import syretro.delan.app.com.widget.jsbridge.DefaultHandler;
import syretro.delan.app.com.widget.jsbridge.decorator.InitBridgeWebViewHandler;
import syretro.delan.app.com.widget.jsbridge.decorator.InitBridgeWebViewInterfaceImpl;

/**
 * 设备适配器,主要用于首页设备显示，首页设备数量显示，
 */
public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Progress views of every row view ever inflated; each is tagged with the row it currently
	 * shows, and updateView searches them by that tag.
	 */
	private List<LinearLayout> allView;
	private HttpManager httpManager;
	private MainActivity activity;
	private ArrayList<SmartAppliance> lists;
	private int position; // 当前需要下载的控件位置，用于控制下载时的进度条显示
	/**
	 * Derived from download progress in UIHandler and applied by updateView.
	 */
	private int viewHeight = 0; // 当前加载的插件页面View的高度
	private Map<Integer, String> plugUrls = new HashMap<Integer, String>(); // 缓存所有插件的地址
	private List<PlugInfo> plugInfos;
	/**
	 * Overwritten on every bind with the current row's placeholder height, and used as the
	 * full-progress height.
	 */
	private int maxHeigth;// 控制页面的最高高度
	private ListView listView;
	/**
	 * fileName and filePath are set by httpDownLoad and read back on DOWN_SUCCESS to find the
	 * archive.
	 */
	private String fileName;// 文件的名称
	private String filePath;// 文件的路径

	/**
	 * These codes share UIHandler's switch with the DownloadCallback codes, so they must not equal
	 * any of them.
	 */
	private final int GETPLUGINFOS = 2;
	private final int GETPLUGFAILURE = 3;

	/**
	 * 用户控制新控件显示以及加载插件成功，设置页面信息提示
	 */
	@SuppressLint("HandlerLeak")
	private Handler UIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETPLUGINFOS:
				// Only the first plugin entry returned is downloaded.
				downPlugZipFile(plugInfos.get(0).getDownURL());
				break;
			case GETPLUGFAILURE:
				// arg1 carries the SDK return code; 0 means the request succeeded but returned no
				// plugin entries.
				if (msg.arg1 == 0) {
					ToastErrorCode.showToast(activity, R.string.plug_down_null);
				} else {
					ToastErrorCode.showErrorPrompt(activity, msg.arg1);
				}
				break;
			case DownloadCallback.DOWN_LOADING: // 下载进度
				// arg2 over arg1, scaled to the full height; for example, with arg1 1000, arg2 250
				// and maxHeigth 300, the bar becomes 75 pixels tall.
				viewHeight = (maxHeigth * msg.arg2) / msg.arg1;
				Log.e("loading======", msg.arg1 + ";" + msg.arg2);
				updateView(position);
				break;
			case DownloadCallback.DOWN_ERROR: // 下载失败
				ToastErrorCode.showToast(activity, R.string.plug_down_failure);
				break;
			case DownloadCallback.DOWN_SUCCESS: // 下载成功
				// The archive is extracted into the same directory it was saved to.
				ZipUtils zip = new ZipUtils();
				try {
					zip.UnZipFolder(filePath + File.separator + fileName, filePath);// 解压文件到指定的路径下
					ToastErrorCode.showToast(activity, R.string.plug_down_success);
				} catch (Exception e) {
					e.printStackTrace();
					ToastErrorCode.showToast(activity, R.string.plug_down_failure);
				}
				// A new adapter replaces this one so that allView, the holders and every row are
				// rebuilt and find the new files; setListView must have been called first.
				DeviceListAdapter adapter = new DeviceListAdapter(activity, lists);
				adapter.setListView(listView);
				listView.setAdapter(adapter);
				break;
			default:
				break;
			}

		}
	};

	public DeviceListAdapter(MainActivity activity, ArrayList<SmartAppliance> lists) {
		this.activity = activity;
		this.lists = lists;
		httpManager = x.http();
		allView = new ArrayList<LinearLayout>();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public SmartAppliance getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 最后一行带添加设备，单独一类，回收的视图只给同类的行
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the row at the final index gets type 1, so it is never recycled into a normal
		// device row.
		return position == this.getCount() - 1 ? 1 : 0;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// The last row's layout goes through the same holder binding below, so it must contain
			// the same device_list ids, and it also shows the card of the list's last element.
			if (position == this.getCount() - 1) {
				// 添加设备控件
				view = inflater.inflate(R.layout.item_last_device, null);
				view.findViewById(R.id.layout_add_device_last).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.gotoActivityForResult(activity, NetworkSettingsActivity.class, 0);
					}
				});
			} else {
				view = inflater.inflate(R.layout.item_device_list, null);
			}

			holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.device_list_null_rl);
			holder.view = (LinearLayout) view.findViewById(R.id.device_list_downprogress);
			holder.downIV = (ImageView) view.findViewById(R.id.device_list_downicon);
			holder.webView = (BridgeWebView) view.findViewById(R.id.device_list_webView);
			holder.nameTV = (TextView) view.findViewById(R.id.device_list_name);
			// WebView setup runs once per inflated view; rebinding a recycled view reuses these
			// settings.
			holder.webView.getSettings().setDefaultTextEncodingName("utf-8");
			holder.webView.getSettings().setJavaScriptEnabled(true);
			holder.webView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 背景透明
			// Returning true consumes long presses, so the WebView's own long-press handling does
			// not run.
			holder.webView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			view.setTag(holder);
			allView.add(holder.view);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.view.setTag(position); // 进度条按它当前所在的行找
		// Read from the row just bound; all rows are assumed to share this placeholder height.
		maxHeigth = holder.relativeLayout.getLayoutParams().height;

		final SmartAppliance sp = getItem(position);
		// With devBrand "5", devType 3 and onLine 1, the path becomes X_5_3/onlineCard.html under
		// the PlugFilePath directory.
		String path = "X_" + sp.devBrand + "_" + sp.devType;
		if (sp.onLine == 1) {
			path += "/onlineCard.html";
		} else {
			path += "/offlineCard.html";
		}
		// Bridge handlers are replaced on every bind so that the page's calls act on this row's
		// appliance, not on one from an earlier bind of a recycled view.
		holder.webView.setDefaultHandler(new DefaultHandler());
		new InitBridgeWebViewHandler(holder.webView, new BridgeWebViewCallBack(sp));

		// 对应的插件是否存在
		path = SDCardUtil.getSdcardPath(activity) + "PlugFilePath" + File.separator + path;
		if (new File(path).exists()) {
			holder.webView.setVisibility(View.VISIBLE);
			holder.relativeLayout.setVisibility(View.GONE);
			holder.webView.loadUrl("file://" + path);
		} else {
			// 提示用户可以下载该插件
			holder.nameTV.setText(sp.devName);
			holder.webView.setVisibility(View.GONE);
			holder.relativeLayout.setVisibility(View.VISIBLE);
			// The listener captures this bind's position and appliance; a later rebind replaces
			// it.
			holder.downIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					downLoad(position, sp);
				}
			});
		}
		return view;
	}

	/**
	 * 下载插件
	 * 
	 * @param position
	 *            位置信息
	 * @param sp
	 *            当前控件显示需要下载的智能设备
	 */
	private void downLoad(int position, SmartAppliance sp) {
		// Stored for the progress updates, so starting a second download redirects progress to the
		// new row.
		this.position = position;
		// A URL found in plugUrls for this row skips the plugin info request.
		String path = plugUrls.get(position);
		if (StringUtils.isEmpty(path)) {
			// 获取插件地址
			getCloudPlugInfo(sp.devBrand, sp.devType);
		} else {
			downPlugZipFile(path);
		}
	}

	/**
	 * 获取插件信息包括downURL,version等
	 */
	private void getCloudPlugInfo(String devBrand, int devType) {
		// Plugin lookup by brand (as companyid) and device type (as typecode), with the remaining
		// fields fixed.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appId", Common.AppId);
		params.put("packageName", "");
		params.put("clientType", 2);
		params.put("companyid", devBrand);
		params.put("typecode", devType);
		params.put("apptype", 1);

		String url = "/app/version";
		activity.sdk.commonSend(url, "getAppVer", "", params, null, new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject responseObject) {
				Log.e("pluginfo", new String(responseObject.retData));
				plugInfos = new ArrayList<PlugInfo>();
				XmlParser.parsePlugInfos(responseObject.retData, plugInfos);

				// The SDK callback posts to UIHandler instead of touching views itself; an empty
				// result is reported as a failure that carries the success code.
				if (plugInfos.size() > 0) {
					UIHandler.sendEmptyMessage(GETPLUGINFOS);
				} else {
					Message msg = new Message();
					msg.what = GETPLUGFAILURE;
					msg.arg1 = retCode;
					UIHandler.sendMessage(msg);
				}
			}

			@Override
			public void failure(int retCode) {
				Message msg = new Message();
				msg.what = GETPLUGFAILURE;
				msg.arg1 = retCode;
				UIHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 下载插件的Url
	 * 
	 * @param path
	 *            插件地址
	 */
	private void downPlugZipFile(String path) {
		// When external storage is unavailable, nothing is downloaded and no message is shown.
		if (activity.getExternalFilesDir(null) != null) {
			File savDir = activity.getExternalFilesDir("PlugFilePath");// 在手机外置SD卡创建一个目录
			httpDownLoad(path, savDir.toString());
		}
	}

	/**
	 * 插件下载
	 * 
	 * @param url
	 *            插件下载的地址
	 * @param filePath、保存的路径
	 */
	private void httpDownLoad(String url, String filePath) {
		Log.e("plugdev", url + ";" + filePath);
		// The file name is the last path segment, so ".../plug.zip" saves as plug.zip; "null.zip"
		// is used only when split yields no parts, as for the url "/".
		String[] urls = url.split("/");
		RequestParams params = new RequestParams(url);
		params.setUseCookie(false);
		// Auto-resume lets a partly saved file at the same path be continued rather than
		// restarted.
		params.setAutoResume(true);

		fileName = "null.zip";
		if (urls != null && urls.length > 0) {
			fileName = urls[urls.length - 1];// 获取插件文件的名称
		}
		this.filePath = filePath;
		params.setSaveFilePath(this.filePath + File.separator + fileName);
		httpManager.get(params, new DownloadCallback(UIHandler));
	}

	/**
	 * 根据当前选择的项，更新进度条UI，提示用户当前进度
	 * 
	 * @param position
	 *            当前选择的项position位置
	 */
	private void updateView(int position) {
		// Integer.valueOf(position).equals returns false for untagged views, so only progress
		// views whose tag equals that row's position are resized.
		for (int i = 0; i < allView.size(); i++) {
			if (Integer.valueOf(position).equals(allView.get(i).getTag())) {
				LinearLayout layoutView = allView.get(i);
				// New layout params replace the old ones, so only the height set from viewHeight
				// carries over.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
				layoutView.setLayoutParams(lp);
			}
		}
	}

	public class addViewHolder {
		LinearLayout addDevice;
	}

	/**
	 * Views of one inflated row, cached in the row's tag so rebinding skips findViewById.
	 */
	public class ViewHolder {
		RelativeLayout relativeLayout;
		LinearLayout view;
		ImageView downIV;
		BridgeWebView webView;
		TextView nameTV;
	}

	/**
	 * Bound to one appliance; each bridge override calls the base method first and then acts for
	 * that appliance.
	 */
	class BridgeWebViewCallBack extends InitBridgeWebViewInterfaceImpl {
		private SmartAppliance sp;

		BridgeWebViewCallBack(SmartAppliance sp) {
			this.sp = sp;
		}

		@Override
		public void showControlPanel(String data, CallBackFunction function) {
			super.showControlPanel(data, function);
			activity.gotoActivity(activity, DeviceControlActivity.class, sp);
		}

		@Override
		public void sendMessageToDevice(String data, CallBackFunction function) {
			super.sendMessageToDevice(data, function);
			Log.e("plugdev", data);
			// Control and query differ only in endpoint and function name; the page's string is
			// sent as the raw body.
			sendFunction(sp, data.getBytes(), "/apc/control", "cmdRequest", function);
		}

		@Override
		public void queryMessageFromDevice(String data, CallBackFunction function) {
			super.queryMessageFromDevice(data, function);
			sendFunction(sp, data.getBytes(), "/apc/query", "queryApcStatus", function);
		}

		@Override
		public void getDeviceInfo(String data, CallBackFunction function) {
			super.getDeviceInfo(data, function);
			Log.e("getDeviceInfo1", data);
			// Only the name goes through JSONObject.quote, which adds quotes and escapes; serial
			// and parent are placed between literal quotes without escaping.
			String json = "{\"name\":" + JSONObject.quote(sp.devName) + ",\"serial\":\"" + sp.devSerial + "\",\"parent\":\"" + sp.devParent + "\"}";
			Log.e("getDeviceInfo2", json);
			function.onCallBack(json);
		}
	}

	private void sendFunction(SmartAppliance sp, byte[] data, String url, String funName, final CallBackFunction function) {
		// devBrand must parse as a decimal integer or parseInt throws before anything is sent;
		// brand "258" with type 16 gives "0102" + "10" + "00" = "01021000".
		String productId = String.format("%04x%02x00", Integer.parseInt(sp.devBrand), sp.devType);
		// Brand "10012" is replaced by brand 1 and type 0x61, giving "00016100", after its own
		// parse has already succeeded.
		if (sp.devBrand.equals("10012")) {
			productId = String.format("%04x%02x00", 1, 0x61);
		}
		// The appliance's parent goes out as devSN and its own serial as subSN.
		String params = String.format("devSN=%s&subSN=%s&productId=%s", sp.devParent, sp.devSerial, productId);
		// The dialog is shown before sending and dismissed in both callbacks.
		activity.showProgressDialog(activity.getResources().getString(R.string.control_send));
		Log.e("data", new String(data));
		activity.sdk.commonSend(url, funName, params, null, data, new ResponseMethod<ResponseObject>() {
			@Override
			public void success(final int retCode, final ResponseObject responseObject) {
				// The SDK result is moved to the UI thread before the page's callback runs and the
				// dialog and toast are shown.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("json", new String(responseObject.retData));
						function.onCallBack(new String(responseObject.retData));
						activity.dismissProgressDialog();
						ToastErrorCode.showErrorPrompt(activity, retCode);
					}
				});

			}

			@Override
			public void failure(final int retCode) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.dismissProgressDialog();
						ToastErrorCode.showErrorPrompt(activity, retCode);
					}
				});
			}
		});
	}

}
