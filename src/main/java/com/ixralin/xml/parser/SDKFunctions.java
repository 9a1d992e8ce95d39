/*
 * Turns each cloud reply byte array into a result code and, on success, copies attribute values
 * into the caller's bean or appends new beans to the caller's list. Every public method first gets
 * the root from parseRoot and the code from code; a nonzero code, BAD_REPLY for unparseable bytes
 * included, is returned at once with the output left untouched. Lookups use getElementsByTagName,
 * which searches all descendants in document order, and getAttribute, which returns an empty
 * string for an absent attribute.
 */
package com.ixralin.xml.parser;

import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.MQTTBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析云端的XML应答: 根节点的errCode属性为结果码(没有即为0), 数据都在子节点的属性里。
 * 返回0表示成功, 应答不是XML时返回-12
 */
public class SDKFunctions {
	private static final int BAD_REPLY = -12;

	/**
	 * Returns the document element, or null when the bytes are null, malformed or contain a
	 * DOCTYPE; every exception is caught, so callers only ever see null.
	 */
	private static Element parseRoot(byte[] data) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations rejected, the parser never reads declared or external
			// entities.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null root maps to BAD_REPLY; otherwise an absent or empty errCode counts as 0, so <reply/>
	 * gives 0 and <reply errCode="3"/> gives 3.
	 */
	private static int code(Element root) {
		if (root == null) {
			return BAD_REPLY;
		}
		String errCode = root.getAttribute("errCode");
		return errCode.length() == 0 ? 0 : Integer.parseInt(errCode);
	}

	/**
	 * item(0) is null when no element has the tag, so every caller null-checks the result.
	 */
	private static Element first(Element root, String tag) {
		return (Element) root.getElementsByTagName(tag).item(0);
	}

	/**
	 * An absent or empty attribute reads as 0, e.g. devType="" gives 0.
	 */
	private static int intAttr(Element e, String name) {
		String value = e.getAttribute(name);
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	/**
	 * Checks only the code; null data gives BAD_REPLY without parsing.
	 */
	public static int parseResultCode(byte[] data) {
		return data == null ? BAD_REPLY : code(parseRoot(data));
	}

	/**
	 * 登录应答: &lt;info id sessionId name mobile email/&gt;
	 */
	public static int parseLoginInfo(byte[] data, String user, String pwd, String appKey, UserBean loginInfo) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		Element info = first(root, "info");
		// A reply with no info element or an empty sessionId is BAD_REPLY even when errCode is 0,
		// and loginInfo is left unchanged.
		if (info == null || info.getAttribute("sessionId").length() == 0) {
			return BAD_REPLY;
		}
		loginInfo.setId(info.getAttribute("id"));
		loginInfo.setSessionId(info.getAttribute("sessionId"));
		// hasAttribute tells an absent name from an empty one: absent falls back to the user
		// argument, while name="" stores "".
		loginInfo.setName(info.hasAttribute("name") ? info.getAttribute("name") : user);
		loginInfo.setMobile(info.getAttribute("mobile"));
		loginInfo.setEmail(info.getAttribute("email"));
		return 0;
	}

	/**
	 * 用户信息: &lt;info id sessionId name mobile email nickName imageIcon sex address/&gt;
	 */
	public static int parseUserInfo(byte[] data, UserBean userInfo) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		Element info = first(root, "info");
		// Unlike the login reply, an empty sessionId is accepted here and stored as the empty
		// string.
		if (info == null) {
			return BAD_REPLY;
		}
		userInfo.setId(info.getAttribute("id"));
		userInfo.setSessionId(info.getAttribute("sessionId"));
		userInfo.setName(info.getAttribute("name"));
		userInfo.setMobile(info.getAttribute("mobile"));
		userInfo.setEmail(info.getAttribute("email"));
		userInfo.setNickName(info.getAttribute("nickName"));
		userInfo.setImageIcon(info.getAttribute("imageIcon"));
		// sex is 0 when the attribute is absent.
		userInfo.setSex(intAttr(info, "sex"));
		userInfo.setAddress(info.getAttribute("address"));
		return 0;
	}

	/**
	 * 设备列表: &lt;device devSerial devName devParent devIPAddress&gt;&lt;appliance .../&gt;&lt;/device&gt;,
	 * 家电的devParent为所在设备的序列号
	 */
	public static int parseDeviceList(byte[] data, List<SmartDevice> deviceList) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		// Devices are appended without clearing deviceList; a reply with no device elements
		// returns 0 and adds nothing.
		NodeList devices = root.getElementsByTagName("device");
		for (int i = 0; i < devices.getLength(); i++) {
			Element d = (Element) devices.item(i);
			SmartDevice device = new SmartDevice();
			device.devSerial = d.getAttribute("devSerial");
			device.devName = d.getAttribute("devName");
			device.devParent = d.getAttribute("devParent");
			device.devIPAddress = d.getAttribute("devIPAddress");
			// Searched under d only, so <device devSerial="A"><appliance devSerial="B"/></device>
			// gives device A holding one appliance B.
			NodeList appliances = d.getElementsByTagName("appliance");
			for (int j = 0; j < appliances.getLength(); j++) {
				Element a = (Element) appliances.item(j);
				SmartAppliance appliance = new SmartAppliance();
				appliance.devSerial = a.getAttribute("devSerial");
				appliance.devName = a.getAttribute("devName");
				// Taken from the enclosing device's serial, not from any devParent attribute on
				// the appliance.
				appliance.devParent = device.devSerial;
				appliance.devVersion = a.getAttribute("devVersion");
				appliance.devBrand = a.getAttribute("devBrand");
				appliance.devType = intAttr(a, "devType");
				appliance.devBelong = intAttr(a, "devBelong");
				appliance.onLine = intAttr(a, "onLine");
				device.subDeviceList.add(appliance);
			}
			deviceList.add(device);
		}
		return 0;
	}

	/**
	 * 我分享出去的: &lt;share sId destUser/&gt;
	 */
	public static int parseMineShareList(byte[] data, List<ShareUserBean> shareUsers) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		// One bean per share element, appended in document order; entries already in the list are
		// kept.
		NodeList shares = root.getElementsByTagName("share");
		for (int i = 0; i < shares.getLength(); i++) {
			Element s = (Element) shares.item(i);
			ShareUserBean user = new ShareUserBean();
			user.setsId(s.getAttribute("sId"));
			user.setDestUser(s.getAttribute("destUser"));
			shareUsers.add(user);
		}
		return 0;
	}

	/**
	 * 别人分享给我的: &lt;share sId srcUser devSerial devParent/&gt;
	 */
	public static int parseOtherShareList(byte[] data, List<ShareDeviceBean> shareDevices) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		// Same appending rule as parseMineShareList, reading the source user and device fields
		// instead.
		NodeList shares = root.getElementsByTagName("share");
		for (int i = 0; i < shares.getLength(); i++) {
			Element s = (Element) shares.item(i);
			ShareDeviceBean device = new ShareDeviceBean();
			device.sId = s.getAttribute("sId");
			device.srcUser = s.getAttribute("srcUser");
			device.devSerial = s.getAttribute("devSerial");
			device.devParent = s.getAttribute("devParent");
			shareDevices.add(device);
		}
		return 0;
	}

	/**
	 * 天气: &lt;weather city t weather wd/&gt;
	 */
	public static int parseWeather(byte[] data, WeatherBean weather) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		// Only the first weather element is read; without one the reply counts as BAD_REPLY.
		Element w = first(root, "weather");
		if (w == null) {
			return BAD_REPLY;
		}
		weather.setCity(w.getAttribute("city"));
		weather.setT(w.getAttribute("t"));
		weather.setWeather(w.getAttribute("weather"));
		weather.setWd(w.getAttribute("wd"));
		return 0;
	}

	/**
	 * 应用版本: &lt;version verName verCode downURL/&gt;
	 */
	public static int parseVersonInfo(byte[] data, AppVersionBean version) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		Element v = first(root, "version");
		if (v == null) {
			return BAD_REPLY;
		}
		version.verName = v.getAttribute("verName");
		// verCode becomes 0 when the attribute is absent.
		version.verCode = intAttr(v, "verCode");
		version.downURL = v.getAttribute("downURL");
		return 0;
	}

	/**
	 * MQTT参数: &lt;mqtt serverAddr token user pwd/&gt;
	 */
	public static int parseMQTT(byte[] data, MQTTBean mqtt) {
		Element root = parseRoot(data);
		int errCode = code(root);
		if (errCode != 0) {
			return errCode;
		}
		// Only the first mqtt element is used; its four attributes are copied as strings.
		Element m = first(root, "mqtt");
		if (m == null) {
			return BAD_REPLY;
		}
		mqtt.setServerAddr(m.getAttribute("serverAddr"));
		mqtt.setToken(m.getAttribute("token"));
		mqtt.setUser(m.getAttribute("user"));
		mqtt.setPwd(m.getAttribute("pwd"));
		return 0;
	}
}
