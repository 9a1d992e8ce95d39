/*
 * Singleton that fetches MQTT connection parameters from the SDK, then builds and connects a Paho
 * client and reports the outcome to one MQTTListener. openMQTT stores the listener and sends the
 * parameter request; a successful reply fills mqttBean and posts an init message to the handler.
 * The handler then runs initMQTT, and connect does the blocking connect on a worker thread. That
 * thread posts success or failure back to the handler, which calls the listener. Subscribe,
 * unsubscribe and close act on the shared client and do nothing while it is still null; incoming
 * messages reach the listener straight from the Paho callback.
 */
package com.ixralin.MQTT;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.Charset.StringUtils;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.app.Util.LogUtil;
import com.ixralin.bean.MQTTBean;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT管理,使用MQTT之前先调用openMQTT,在需要开启订阅的界面开启订阅subscribeMQTTWithDevSN,
 * 在不用订阅的时候取消订阅unsubscribeMQTTWithDevSN,在程序退出的时候关闭MQTT管理closeMQTT
 *
 */
@SuppressLint("DefaultLocale")
public class MQTTManager {
	
	/**
	 * Lazily created by getInstance; key is the lock object guarding that creation.
	 */
	private static MQTTManager						instance;
	private static Object							key						= new Object();

	/**
	 * 服务器返回的MQTT连接数据
	 */
	private MQTTBean								mqttBean;
	/**
	 * mqtt连接成功或者失败的回调
	 */
	private MQTTListener							mqttListener;

	/**
	 * mqtt连接
	 */
	private MqttClient								client;
	/**
	 * mqtt参数
	 */
	private MqttConnectOptions						options;
	
	/**
	 * 初始化mqtt
	 */
	private static final int MQTT_INIT_WHAT=0;
	
	/**
	 * mqtt连接成功
	 */
	private static final int MQTT_CONN_SUCCESS_WHAT=1;

	/**
	 * mqtt创建或连接失败
	 */
	private static final int MQTT_CONN_FAILURE_WHAT=2;
	
	/**
	 * MQTT的handler,用于用于处理耗时很长的MQTT创建和连接
	 */
	private Handler handler=new Handler(){
		// The Handler is created in the constructor with no Looper argument, so these cases run on
		// the looper of the thread that first calls getInstance.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MQTT_INIT_WHAT:
				if (mqttBean != null) {
					initMQTT();
				}
				break;
			case MQTT_CONN_SUCCESS_WHAT:
				LogUtil.e("MQTT", "mqtt连接成功");
				mqttListener.mqttConnSuccess();
				break;
			case MQTT_CONN_FAILURE_WHAT:
				// Connection failures from initMQTT or connect always reach the listener as the
				// fixed code -12, not the exception's own reason.
				mqttListener.mqttConnFailure(-12);
				break;
			default:
				break;
			}
		}
	};

	private MQTTManager() {
	}

	public static MQTTManager getInstance() {
		if (instance == null) {
			synchronized (key) {
				if (instance == null) {
					instance = new MQTTManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 开启MQTT
	 * @param sdk DeLanSDK
	 * @param appId 应用ID
	 * @param listener MQTT连接成功或者失败的回调
	 */
	public void openMQTT(DeLanSDK sdk, int appId,MQTTListener listener) {
		// The listener is stored before the request is sent so that both the success and failure
		// callbacks below can reach it.
		mqttListener=listener;
		String uri = "/push/mqtt/param";
		String funcName = "mqttparam";
		String uriParams = String.format("appId=%d", appId);
		HashMap<String, Object> dataDict = new HashMap<String, Object>();
		dataDict.put("KeepAlive", "60");
		sdk.commonSend(uri, funcName, uriParams, dataDict, null, new ResponseMethod<ResponseObject>() {
			@Override
			public void success(int retCode, ResponseObject retObject) {
				if (retCode == 0) {
					mqttBean = new MQTTBean();
					// 返回数据含连接账号和密码,不写入日志
					LogUtil.e(funcName, "mqtt param received");
					SDKFunctions.parseMQTT(retObject.retData,mqttBean);
					// Client creation is handed to the handler rather than done inside this SDK
					// callback.
					handler.sendEmptyMessage(MQTT_INIT_WHAT);
				} else {
					// A reply with a non-zero code produces no bean and no client; the code goes
					// to the listener unchanged.
					mqttListener.mqttConnFailure(retCode);
				}
			}

			@Override
			public void failure(int retCode) {
				mqttListener.mqttConnFailure(retCode);
			}
		});
	}

	/**
	 * 订阅设备SN,需要在上下线和设备状态变化的同时调用的方法
	 * 
	 * @param brandID
	 *            设备品牌
	 * @param devSN
	 *            设备SN,不可填空
	 * @param subSN
	 *            子设备SN,不可填空
	 * @param dataType
	 *            数据格式,一般为APP_JSON
	 */
	public void subscribeMQTTWithDevSN(String devSN,String subSN,String brandID,String dataType) {
		// The topic is built only when the client exists and all four strings are non-empty;
		// otherwise the call silently does nothing.
		if (client!=null&&!StringUtils.isEmpty(devSN)&&!StringUtils.isEmpty(subSN)&&!StringUtils.isEmpty(brandID)&&!StringUtils.isEmpty(dataType)) {
			// The two + segments are MQTT single-level wildcards, so one subscription matches any
			// value at those levels for this brand, format and device pair.
			String top = String.format("/%s@ixralin.cn/+/app/+/%s/push/sn/%s/%s/dev_service/status",brandID, dataType,devSN,subSN);
			LogUtil.e("subscribeMQTTWithDevSN", top);
			try {
				// A subscribe failure, for example before connect has finished, is only printed
				// and is never reported to the listener.
				client.subscribe(top);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 取消订阅设备SN,需要在上下线和设备状态变化的同时调用的方法
	 * 
	 * @param brandID
	 *            设备品牌
	 * @param devSN
	 *            设备SN,不可填空
	 * @param subSN
	 *            子设备SN,不可填空
	 * @param dataType
	 *            数据格式,一般为APP_JSON
	 */
	public void unsubscribeMQTTWithDevSN(String devSN,String subSN,String brandID,String dataType) {
		if (client!=null&&!StringUtils.isEmpty(devSN)&&!StringUtils.isEmpty(subSN)&&!StringUtils.isEmpty(brandID)&&!StringUtils.isEmpty(dataType)) {
			// This format must stay identical to the one in subscribeMQTTWithDevSN, or the
			// unsubscribe will not match the earlier subscription.
			String top = String.format("/%s@ixralin.cn/+/app/+/%s/push/sn/%s/%s/dev_service/status",brandID, dataType,devSN,subSN);
			LogUtil.e("unsubscribeMQTTWithDevSN", top);
			try {
				client.unsubscribe(top);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭MQTT
	 */
	public void closeMQTT() {
		// Only disconnects; client is not cleared, so later subscribe calls still reach the
		// disconnected client and fail inside their try blocks.
		try {
			if (client != null) {
				client.disconnect();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化MQTT
	 */
	private void initMQTT() {
		try {
			// The server token is used as the client id, and MemoryPersistence keeps in-flight
			// state only in memory.
			client = new MqttClient("tcp://" + mqttBean.getServerAddr(), mqttBean.getToken(), new MemoryPersistence());
			options = new MqttConnectOptions();
			// With a clean session the broker drops earlier subscriptions, so topics must be
			// subscribed again after each new connection.
			options.setCleanSession(true);
			options.setUserName(mqttBean.getUser());
			options.setPassword(mqttBean.getPwd().toCharArray());
			// 单位为秒
			options.setConnectionTimeout(10);
			options.setKeepAliveInterval(20);
			// These callbacks run on Paho's own thread; connectionLost only logs, so a dropped
			// link is neither reconnected nor reported.
			client.setCallback(new MqttCallback() {
				
				@Override
				public void connectionLost(Throwable cause) {
					LogUtil.e("MQTT", "connectionLost----------");
				}
				
				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					LogUtil.e("MQTT", "deliveryComplete---------" + token.isComplete());
				}
				
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					LogUtil.e("MQTT", "messageArrived----------");
					// Messages go to the listener directly on Paho's thread, not through the
					// handler like the connect results.
					mqttListener.mqttMessageArrived(topic, message);
				}
			});
			connect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building the client or options, such as a null password, is
			// reported through the same failure message that connect uses.
			handler.sendEmptyMessage(MQTT_CONN_FAILURE_WHAT);
		}
	}
	
	/**
	 * 连接MQTT
	 */
	private void connect(){
		// client.connect blocks for up to the 10 second timeout, so it runs on a new thread and
		// its result is posted back to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.connect(options);
					handler.sendEmptyMessage(MQTT_CONN_SUCCESS_WHAT);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MQTT_CONN_FAILURE_WHAT);
				}
			}
		}).start();
	}
}
