/*
 * Runs one network-configuration session at a time. link_startWithRandKey closes any earlier
 * socket and binds a new one on RESP_PORT. It then starts a thread that resends the configuration
 * frame every interval seconds while waiting for answers. Each answer that parses to a device with
 * a serial goes to deviceResponse with the sender's address filled in. link_stop closes the
 * socket, which ends that thread's loop.
 */
package com.ixralin.ConfigSDK;

import android.content.Context;

import com.ixralin.BasicSDK.ConfigResponseDevice;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.LogUtil;
import com.ixralin.bean.SmartDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * 一键配网: 把Wi-Fi名称、密码和随机Key用UDP发给设备(端口20086, 地址为系统属性syretro.device.host,
 * 默认127.0.0.1), 在20087端口接收设备应答 &lt;device sn="" name="" parent=""/&gt;
 */
public class DeviceConfigSDK {
	public static final String HOST_PROPERTY = "syretro.device.host";
	public static final int DEVICE_PORT = 20086;
	public static final int RESP_PORT = 20087;

	private static DeviceConfigSDK instance;
	private final SecureRandom random = new SecureRandom();
	private DatagramSocket socket;

	private DeviceConfigSDK() {
	}

	/**
	 * context is not used; the instance is created on first call under the class lock.
	 */
	public static synchronized DeviceConfigSDK getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceConfigSDK();
		}
		return instance;
	}

	/**
	 * 随机Key, 0~32767的十进制字符串
	 */
	public void bsdk_obtainAsyncBindDeviceKey(String ssid, String wifiPwd, ResponseMethod<Object> response) {
		// The key is delivered synchronously on the caller's thread; ssid and wifiPwd do not
		// affect it.
		response.success(0, String.valueOf(random.nextInt(32768)));
	}

	/**
	 * 开始配网: 每隔interval秒发送一次配网帧, 直到link_stop
	 */
	public synchronized void link_startWithRandKey(String ssid, String pwd, String extra, final int interval, int randomKey, ResponseMethod<Object> startResponse, final ConfigResponseDevice deviceResponse) {
		closeSocket();
		final DatagramSocket s;
		final InetSocketAddress device;
		try {
			s = new DatagramSocket(null);
			// Address reuse has to be set before bind, which is why the socket is created unbound,
			// so RESP_PORT can be rebound soon after an earlier session closed it.
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(RESP_PORT));
			// The 500 ms receive timeout brings the loop back to the send check even when no
			// device answers, keeping resends within about half a second of the interval.
			s.setSoTimeout(500);
			device = new InetSocketAddress(InetAddress.getByName(System.getProperty(HOST_PROPERTY, "127.0.0.1")), DEVICE_PORT);
		} catch (Exception e) {
			LogUtil.e("DeviceConfigSDK", "link start failed: " + e);
			// Errors in setup, such as binding or resolving the host, report -12 and start no
			// thread.
			startResponse.failure(-12);
			return;
		}
		socket = s;
		// The frame is built once. escape keeps quotes and markup in ssid and pwd from breaking
		// the attributes, so a"b becomes a&quot;b.
		final byte[] frame = ("<smartlink ssid=\"" + escape(ssid) + "\" pwd=\"" + escape(pwd) + "\" key=\"" + randomKey + "\" respPort=\"" + RESP_PORT + "\"/>").getBytes(StandardCharsets.UTF_8);
		startResponse.success(0, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				long nextSend = 0;
				// The loop runs until closeSocket closes s, from link_stop or the next start.
				while (!s.isClosed()) {
					try {
						if (System.currentTimeMillis() >= nextSend) {
							s.send(new DatagramPacket(frame, frame.length, device));
							// Multiplying by 1000L keeps large intervals from overflowing int. An
							// interval of 0 sends on every pass, after each answer or timeout.
							nextSend = System.currentTimeMillis() + interval * 1000L;
						}
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						s.receive(p);
						// Only the bytes actually received are decoded; a datagram longer than the
						// 1024-byte buffer is cut to it.
						SmartDevice d = parseAnswer(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
						if (d != null) {
							// The IP address comes from the datagram's source, not from the answer
							// text.
							d.devIPAddress = p.getAddress().getHostAddress();
							deviceResponse.onConfiging(d);
						}
					} catch (SocketTimeoutException e) {
						// 继续发送
					} catch (Exception e) {
						LogUtil.e("DeviceConfigSDK", "link: " + e);
						return;
					}
				}
			}
		}).start();
	}

	public synchronized void link_stop(ResponseMethod<Object> response) {
		closeSocket();
		response.success(0, null);
	}

	private void closeSocket() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static SmartDevice parseAnswer(String answer) {
		if (!answer.startsWith("<device")) {
			return null;
		}
		SmartDevice d = new SmartDevice();
		d.devSerial = attr(answer, "sn");
		d.devName = attr(answer, "name");
		d.devParent = attr(answer, "parent");
		// Answers without an sn attribute are dropped.
		return d.devSerial == null ? null : d;
	}

	private static String attr(String xml, String name) {
		int start = xml.indexOf(" " + name + "=\"");
		if (start < 0) {
			return null;
		}
		// Skips the space, the name, '=' and the opening quote: for "sn" the value starts 2 + 3 =
		// 5 characters past the match. "&amp;" is decoded last so that "&amp;quot;" yields
		// "&quot;" and not a quote.
		start += name.length() + 3;
		return xml.substring(start, xml.indexOf('"', start)).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
	}
}
