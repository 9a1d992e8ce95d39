/*
 * Stand-in for an appliance behind its Wi-Fi module (a device, not rebuilt). It listens on UDP
 * 127.0.0.1:20086 for the app's provisioning frames:
 * - one-key (DeviceConfigSDK): <smartlink ssid="" pwd="" key="" respPort=""/>;
 * - SoftAP (utils/SoftApSettingParams, 307 bytes): "11111", length, cmd 0x64, ssid length,
 *   password length, version; ssid at 10, password at 82, the phone IP at 292, the key as a
 *   little-endian short at 301, and at 306 the sum of bytes 5..305.
 * For each new key it registers itself with the stand-in cloud (POST /device/register at the
 * address in system property syretro.cloud) and answers the app with
 * <device sn="" name="" parent=""/>, its appliance's serial and name with the module's serial as
 * parent: a one-key frame at its sender on respPort, a SoftAP frame at the phone IP it carries on
 * 20087. Its appliance is brand 10012, type 97 (the served plugin).
 * Runs in-process (tests, the start) or alone:
 *   java -cp target/classes standin.DeviceStandIn [module serial] [appliance serial]
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceStandIn {
	public static final int PORT = 20086;
	public static final int RESP_PORT = 20087;
	public final String sn, applianceSn;
	private final DatagramSocket socket;
	private int lastKey = -1;

	public DeviceStandIn(String sn, String applianceSn) throws IOException {
		this.sn = sn;
		this.applianceSn = applianceSn;
		socket = new DatagramSocket(null);
		// the app's SoftAP screen binds port 20086 too
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
	}

	public DeviceStandIn start() {
		Thread thread = new Thread(this::serve, "device " + sn);
		thread.setDaemon(true);
		thread.start();
		log("listening on udp " + socket.getLocalSocketAddress());
		return this;
	}

	public void stop() {
		socket.close();
	}

	public static void main(String[] args) throws Exception {
		new DeviceStandIn(args.length > 0 ? args[0] : "WIFI00ABCDEF", args.length > 1 ? args[1] : "APC00123456").start();
		Thread.currentThread().join();
	}

	private void serve() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				frame(Arrays.copyOf(p.getData(), p.getLength()), p.getAddress());
			} catch (Exception e) {
				if (!socket.isClosed()) {
					log("frame: " + e);
				}
			}
		}
	}

	private void frame(byte[] f, InetAddress from) throws IOException {
		String text = new String(f, StandardCharsets.UTF_8);
		String ssid, pwd;
		int key, port = RESP_PORT;
		if (text.startsWith("<smartlink")) {
			ssid = attr(text, "ssid");
			pwd = attr(text, "pwd");
			key = Integer.parseInt(attr(text, "key"));
			port = Integer.parseInt(attr(text, "respPort"));
		} else if (f.length == 307 && text.startsWith("11111") && f[6] == 0x64 && sum(f) == f[306]) {
			ssid = new String(f, 10, f[7] & 0xFF, StandardCharsets.UTF_8);
			pwd = new String(f, 82, f[8] & 0xFF, StandardCharsets.UTF_8);
			from = InetAddress.getByAddress(Arrays.copyOfRange(f, 292, 296));
			key = (f[301] & 0xFF) | (f[302] << 8);
		} else {
			log("not a provisioning frame (" + f.length + " bytes)");
			return;
		}
		if (key == lastKey) {
			return;
		}
		lastKey = key;
		log("joins Wi-Fi " + ssid + " (password " + pwd.length() + " characters), key " + key);
		register(key);
		byte[] answer = ("<device sn=\"" + applianceSn + "\" name=\"" + applianceSn.substring(applianceSn.length() - 6) + "\" parent=\"" + sn + "\"/>").getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(answer, answer.length, from, port));
	}

	private static byte sum(byte[] f) {
		byte sum = 0;
		for (int i = 5; i < 306; i++) {
			sum += f[i];
		}
		return sum;
	}

	private void register(int key) throws IOException {
		String cloud = System.getProperty("syretro.cloud", "http://127.0.0.1:8360");
		HttpURLConnection http = (HttpURLConnection) new URL(cloud + "/device/register?key=" + key + "&sn=" + URLEncoder.encode(sn, "UTF-8")
				+ "&apc=" + URLEncoder.encode(applianceSn, "UTF-8") + "&brand=10012&type=97&ver=1.0.0").openConnection();
		http.setRequestMethod("POST");
		log("registered with the cloud: " + http.getResponseCode());
		http.disconnect();
	}

	private static String attr(String xml, String name) {
		int start = xml.indexOf(" " + name + "=\"") + name.length() + 3;
		return xml.substring(start, xml.indexOf('"', start)).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
	}

	private static void log(String message) {
		System.out.println("[device] " + message);
	}
}
