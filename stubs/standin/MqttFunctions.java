/*
 * Part of the stand-in cloud (CloudServer): device status push over MQTT. "mqttparam" hands out
 * the broker's address (system property syretro.mqtt, host:port on loopback, 127.0.0.1:1883 by
 * default) with a client token, user and password. Once a client has asked for them, each device
 * state that cmdRequest sets is published on the device's status topic through that broker.
 */
package standin;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class MqttFunctions {
	public static final String BROKER_PROPERTY = "syretro.mqtt";
	private final SecureRandom random = new SecureRandom();
	private MqttClient publisher;

	MqttFunctions(CloudServer cloud) {
		cloud.function("mqttparam", r -> {
			CloudServer.User u = r.login();
			String broker = System.getProperty(BROKER_PROPERTY, "127.0.0.1:1883");
			connect(broker);
			return CloudServer.ok(CloudServer.element("mqtt", "serverAddr", broker, "token", "app_" + u.id + "_" + token(), "user", u.name, "pwd", token()));
		});
		cloud.statusChanged = (r, a) -> publish(String.format("/%s@ixralin.cn/%s/app/%s/APP_JSON/push/sn/%s/%s/dev_service/status",
				a.brand, r.query.get("appId"), r.user.id, r.uriParams.get("devSN"), a.sn), a.state);
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private void connect(String broker) {
		try {
			if (publisher == null || !publisher.isConnected()) {
				publisher = new MqttClient("tcp://" + broker, "cloud_" + token(), new MemoryPersistence());
				publisher.connect();
			}
		} catch (MqttException e) {
			CloudServer.log("no MQTT broker at " + broker + ": " + e);
		}
	}

	private void publish(String topic, String state) {
		try {
			if (publisher != null && publisher.isConnected()) {
				publisher.publish(topic, state.getBytes(StandardCharsets.UTF_8), 0, false);
				CloudServer.log("MQTT " + topic + ": " + state);
			}
		} catch (MqttException e) {
			CloudServer.log("MQTT publish failed: " + e);
		}
	}
}
