/*
 * Robolectric tests run MQTTManager against an in-process Moquette broker on a free local port and
 * the TestCloud server. Before each test the SDK is connected, a user is logged in and a device is
 * bound. Listener records connection success, failure codes and arrived messages, and the tests
 * poll these through Screens.await. The main test subscribes to a device, sends a control command
 * through commonSend and expects the payload back on the status topic. The other two remove the
 * cloud or the broker and expect failure code -12.
 */
package com.ixralin.MQTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.DeLanSDK.DeLanSDK;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import standin.CloudServer;
import standin.MqttFunctions;
import testsupport.Reply;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class MQTTManagerTest {
	/**
	 * The exact topic on which the bound gateway and sub-device's status is expected to arrive.
	 */
	private static final String STATUS = "/10012@ixralin.cn/1/app/1/APP_JSON/push/sn/WIFI00ABCDEF/APC00123456/dev_service/status";
	private CloudServer cloud;
	private Server broker;
	private DeLanSDK sdk;
	private final Listener listener = new Listener();
	/**
	 * Written on the broker's thread and polled by the test thread, hence volatile.
	 */
	private volatile int keepAlive;

	static class Listener implements MQTTListener {
		volatile boolean connected;
		volatile int failure;
		/**
		 * Guarded by the synchronized methods. The test reads it directly only after count() has
		 * reached the size it expects.
		 */
		final List<String> arrived = new ArrayList<String>();

		@Override
		public void mqttConnSuccess() {
			connected = true;
		}

		@Override
		public void mqttConnFailure(int retCode) {
			failure = retCode;
		}

		@Override
		public synchronized void mqttMessageArrived(String topic, MqttMessage message) {
			arrived.add(topic + " " + new String(message.getPayload()));
		}

		synchronized int count() {
			return arrived.size();
		}
	}

	@Before
	public void setUp() throws Exception {
		broker = new Server();
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		// Binds port 0 to get a free port number, then releases it for the broker.
		free.close();
		config.setProperty("port", String.valueOf(port));
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		broker.startServer(new MemoryConfig(config));
		// Points MqttFunctions at the local broker before the cloud starts.
		System.setProperty(MqttFunctions.BROKER_PROPERTY, "127.0.0.1:" + port);
		cloud = TestCloud.start();
		cloud.addUser("13800000001", "pw1");
		cloud.registerDevice(4321, "WIFI00ABCDEF", "127.0.0.1", "APC00123456", "10012", 0x61, "1.0.2");
		sdk = new DeLanSDK(RuntimeEnvironment.getApplication());
		assertTrue(new Reply<Object>() {{ sdk.connect("1", "key", this); }}.await().ok);
		assertTrue(new Reply<Object>() {{ sdk.login("13800000001", "pw1", "", this); }}.await().ok);
		assertTrue(new Reply<Object>() {{ sdk.bindDevice("ABCDEF", "WIFI00ABCDEF", "12345678", this); }}.await().ok);
	}

	@After
	public void tearDown() {
		cloud.stop();
		broker.stopServer();
	}

	private void command(String state) {
		Reply<ResponseObject> r = new Reply<ResponseObject>();
		sdk.commonSend("/apc/control", "cmdRequest", "devSN=WIFI00ABCDEF&subSN=APC00123456&productId=00016100", null, state.getBytes(), r);
		assertTrue(r.await().ok);
	}

	@Test
	public void aCommandToASubscribedDeviceArrivesAsItsStatus() {
		// Records the keep-alive of clients whose id starts with "app_".
		broker.addInterceptHandler(new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "keepAlive";
			}

			@Override
			public void onConnect(InterceptConnectMessage msg) {
				if (msg.getClientID().startsWith("app_")) {
					keepAlive = msg.getKeepAlive();
				}
			}

			@Override
			public void onSessionLoopError(Throwable error) {
			}
		});
		MQTTManager mqtt = MQTTManager.getInstance();
		mqtt.openMQTT(sdk, 1, listener);
		Screens.await(() -> listener.connected);
		// Two clients are expected on the broker once the app is connected; after closeMQTT one
		// remains.
		assertEquals(2, broker.listConnectedClients().size());
		// Waits until the app client has connected with a keep-alive of 20.
		Screens.await(() -> keepAlive == 20);
		mqtt.subscribeMQTTWithDevSN("WIFI00ABCDEF", "APC00123456", "10012", "APP_JSON");
		command("{\"power\":1}");
		Screens.await(() -> listener.count() == 1);
		assertEquals(STATUS + " {\"power\":1}", listener.arrived.get(0));

		mqtt.unsubscribeMQTTWithDevSN("WIFI00ABCDEF", "APC00123456", "10012", "APP_JSON");
		command("{\"power\":0}");
		Screens.idle(500);
		// After the unsubscribe, the second command must not arrive within 500ms.
		assertEquals(1, listener.count());
		mqtt.closeMQTT();
		Screens.await(() -> broker.listConnectedClients().size() == 1);
	}

	@Test
	public void withoutTheCloudOpeningFails() {
		cloud.stop();
		MQTTManager.getInstance().openMQTT(sdk, 1, listener);
		Screens.await(() -> listener.failure == -12);
	}

	@Test
	public void withoutTheBrokerOpeningFailsAndCallsBeforeItDoNothing() throws Exception {
		ServerSocket free = new ServerSocket(0);
		System.setProperty(MqttFunctions.BROKER_PROPERTY, "127.0.0.1:" + free.getLocalPort());
		// The port is released, so nothing listens at the configured broker address.
		free.close();
		MQTTManager mqtt = MQTTManager.getInstance();
		mqtt.openMQTT(sdk, 1, listener);
		mqtt.subscribeMQTTWithDevSN("WIFI00ABCDEF", "APC00123456", "10012", "APP_JSON");
		// Subscribe and close are called right after open, before any connection exists, and
		// failure -12 must still be reported.
		mqtt.closeMQTT();
		Screens.await(() -> listener.failure == -12);
	}
}
