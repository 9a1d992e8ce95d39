/*
 * Shows the service screen: a news list, an auto-rolling slide banner, a paged view with a circle
 * indicator, and a weather line. Loading runs as a chain. The news list request runs first. Its
 * success triggers the slide request, and the slide result starts Baidu location. The first
 * location fix triggers a weather query. Each network result is posted through setHandlerCallBack
 * under id 41, 52 or 10, and sdkCallBack switches on that id to update the UI and start the next
 * step. Tapping the weather row or the location icon instead picks an area from a wheel popup and
 * queries weather for it.
 */
package syretro.delan.app.com.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.bean.WeatherBean;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syretro.delan.app.com.adapter.NewsInformationAdapter;
import syretro.delan.app.com.adapter.ViewPagerAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.BaseFragment;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.bean.ErrorCode;
import syretro.delan.app.com.bean.HelpItemBean;
import syretro.delan.app.com.bean.SlipBean;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.personal.InformationDetail;
import syretro.delan.app.com.utils.XmlParser;
import syretro.delan.app.com.widget.library.AutoRollLayout;
import syretro.delan.app.com.widget.library.RollItem;
import syretro.delan.app.com.widget.wheel.adapters.DBManager;
import syretro.delan.app.com.widget.wheel.adapters.MyListItem;
import syretro.delan.app.com.widget.wheel.adapters.WheelPopupWindowUtil;
import syretro.delan.app.com.widget.wheel.adapters.WheelView;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {
	private ImageView serviceLocation;
	private LinearLayout serviceWeatherLL;
	private TextView weatherText;
	private ListView newInformationLV;
	private ViewPager viewPager;
	private LinearLayout viewGroup;
	private AutoRollLayout arl;
	private ErrorCode.ErrorInfo editArea;
	private WheelPopupWindowUtil popupWindowUtil;
	/**
	 * Set by MyLocationListener from the latest location fix.
	 */
	private String city;
	private String district;
	private String province;
	private AlertDialog alertDialog;
	private ViewPagerAdapter pagerAdapter;
	private ViewPager vpChange;
	private CirclePageIndicator circleChange;

	/**
	 * The adapter is built on this same list, and item clicks index it by position.
	 */
	private List<HelpItemBean> list;
	private List<SlipBean> imgList;
	private NewsInformationAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The client must exist before initLocation, which calls setLocOption on it.
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		initLocation();
		// myListener is assigned by its field initializer at construction, so it is already
		// non-null here.
		mLocationClient.registerLocationListener(myListener);
		super.onViewCreated(view, savedInstanceState);
		leftIv.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		rightIv1.setVisibility(View.GONE);
		titleText.setText("服务");
		popupWindowUtil = new WheelPopupWindowUtil(getActivity());
		serviceLocation = (ImageView) view.findViewById(R.id.service_location_iv);
		serviceWeatherLL = (LinearLayout) view.findViewById(R.id.service_weather_ll);
		weatherText = (TextView) view.findViewById(R.id.service_weather_text);
		newInformationLV = (ListView) view.findViewById(R.id.news_information_lv);
		list = new ArrayList<>();
		imgList = new ArrayList<>();
		adapter = new NewsInformationAdapter(getActivity(), list);
		newInformationLV.setAdapter(adapter);
		newInformationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((BaseActivity) getActivity()).gotoActivity(getActivity(), InformationDetail.class, list.get(position)
						.getId());
			}
		});
		serviceLocation.setOnClickListener(this);
		serviceWeatherLL.setOnClickListener(this);

		arl = (AutoRollLayout) view.findViewById(R.id.auto_service_arl);
		arl.setAllowAutoRoll(true);
		// Starts the news, slides, location and weather chain.
		obtainInformationList();
		vpChange = (ViewPager) view.findViewById(R.id.vp_change);
		circleChange = (CirclePageIndicator) view.findViewById(R.id.circle_change);
		pagerAdapter = new ViewPagerAdapter(getActivity());

		vpChange.setAdapter(pagerAdapter);
		circleChange.setViewPager(vpChange);

		// The radius is 4 dp in pixels; for example, density 2.0 gives 8 px.
		final float density = getResources().getDisplayMetrics().density;
		circleChange.setRadius(4 * density);
		circleChange.setFillColor(0xFF888888);
	}

	/**
	 * Requests slides with type 3, fills imgList and reports under id 52.
	 */
	private void slidePicture() {
		showProgressDialog(getString(R.string.query_user_info));
		String url = "/public/info";
		String funName = "infoSlip";
		HashMap<String, Object> map = new HashMap<>();
		map.put("type", 3);
		sdk.commonSendUnLogin(url, funName, "", map, new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject object) {
				XmlParser.parseSlipList(object.retData, imgList);
				Log.e("MZ", new String(object.retData));
				setHandlerCallBack(52, retCode, 1);
			}

			@Override
			public void failure(int retCode) {
				setHandlerCallBack(52, retCode);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The roll thread runs from resume until stop, so the banner only auto-rolls while the
		// fragment is started.
		arl.setStateItem();
		arl.onStartThread();
	}

	@Override
	public void onStop() {
		super.onStop();
		arl.onDestroyThread();
	}

	/**
	 * Requests the first page of news, 10 items from index 0, and reports under id 41.
	 */
	private void obtainInformationList() {
		showProgressDialog(getString(R.string.query_user_info));
		String url = "/public/info";
		String funName = "getInfoList";
		HashMap<String, Object> map = new HashMap<>();
		map.put("type", 1);
		map.put("index", 0);
		map.put("size", 10);
		sdk.commonSendUnLogin(url, funName, "", map, new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject object) {
				// Clearing first makes a repeated success replace the items rather than append to
				// them.
				list.clear();
				XmlParser.parseInfoList(object.retData, list);
				setHandlerCallBack(41, retCode, 1);
				Log.e("MZzzzzzzzzzzzzzzzzz", new String(object.retData));
			}

			@Override
			public void failure(int retCode) {
				setHandlerCallBack(41, retCode);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_weather_ll:
		// Both views open the same area picker.
		case R.id.service_location_iv:
			selectArea();
			break;
		}
	}

	private void selectArea() {
		popupWindowUtil.showArea(new WheelPopupWindowUtil.PopupCallBack<String>() {
			@Override
			public void onPositiveButton(String province, String city, String district) {
				super.onPositiveButton(province, city, district);
				// trim is applied before queryWeather, so the popup must hand back non-null
				// strings.
				queryWeather(province.trim(), city.trim(), district.trim());
			}
		});
	}

	private void queryWeather(String province, String city, String district) {
		// This check matters for the location path, where the three fields come straight from the
		// location fix. If any is null, only the progress dialog is dismissed and no request is
		// sent.
		if (province != null && city != null && district != null) {
			showProgressDialog(getString(R.string.query_user_info));
			sdk.queryWeather(province, city, district, new ResponseMethod<WeatherBean>() {
				@Override
				public void success(int retCode, WeatherBean object) {
					((MyApplication) getActivity().getApplication()).weatherBean = object;
					setHandlerCallBack(10, retCode);
					Log.e("查询天气", "成功");
				}

				@Override
				public void failure(int retCode) {
					setHandlerCallBack(10, retCode);
					Log.e("查询天气", "失败" + retCode);
				}
			});
		} else {
			dismissProgressDialog();
		}
	}

	private void refresh() {
		WeatherBean weatherBean = ((MyApplication) getActivity().getApplication()).weatherBean;
		// For example, city A, T value 21, weather W and wd D give "A   21 ℃   W  D".
		weatherText.setText(weatherBean.getCity() + "   " + weatherBean.getT() + " ℃" + "   "
				+ weatherBean.getWeather() + "  " + weatherBean.getWd());
	}

	@Override
	public int getContentViewRes() {
		return R.layout.fragment_service;
	}

	@Override
	public void sdkCallBack(int funId, int errorCode) {
		if (errorCode == 0) {
			switch (funId) {
			case 10:
				try {
					refresh();
				} catch (Exception e) {
					// ignored
				}
				break;
			case 41:
				try {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					// Slides are requested only after the news list has loaded successfully.
					slidePicture();
				} catch (Exception e) {
					// ignored
				}

				break;
			case 52:
				try {
					List<RollItem> items = new ArrayList<RollItem>();
					for (int i = 0; i < imgList.size(); i++) {
						// Entries with an empty image URL are skipped. If none remain, the banner
						// keeps whatever items it had.
						if (!TextUtils.isEmpty(imgList.get(i).getImgUrl())) {
							items.add(new RollItem(imgList.get(i).getId(), imgList.get(i).getImgUrl(), imgList.get(i)
									.getContentUrl()));
						}
					}
					if (items.size() > 0) {
						arl.setItems(items);
					}
					// Location starts only once the slide result has been handled, which places
					// the weather query last in the chain.
					mLocationClient.start();
				} catch (Exception e) {
					// ignored
				}
			default:
				break;
			}
		} else {
			try {
				ToastErrorCode.showErrorPrompt(getActivity(), errorCode);
			} catch (Exception e) {
				// ignored
			}
		}
	}

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * 百度定位
	 */

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping on the first fix limits each start() to one weather query.
			mLocationClient.stop();
			city = location.getCity();
			province = location.getProvince();
			district = location.getDistrict();
			queryWeather(province, city, district);
		}
	}

	/**
	 * The address option must be on for the fix to carry province, city and district.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true);
		option.setOpenGps(true); // 打开gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	WheelView wheelView01;
	WheelView wheelView02;
	ArrayList<MyListItem> pList;
	ArrayList<MyListItem> cList;

	DBManager dbm;
	String mCurrentProvinceName = null;
	String mCurrentCityName = null;
}
