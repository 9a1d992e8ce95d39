/*
 * Builds the request body string: funName "login" with {user="a&b"} gives <request
 * funName="login"><params user="a&amp;b"/></request>, and attributes follow HashMap iteration
 * order.
 */
package com.ixralin.java.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求体: &lt;request funName="F"&gt;&lt;params key="value" .../&gt;&lt;/request&gt;
 */
public class XMLProduct {
	public static String packageParmasData(String funName, HashMap<String, Object> infos) {
		StringBuilder sb = new StringBuilder("<request funName=\"").append(escape(String.valueOf(funName))).append("\"><params");
		// With null or empty infos the result has an empty <params/> element.
		if (infos != null) {
			for (Map.Entry<String, Object> entry : infos.entrySet()) {
				sb.append(' ').append(entry.getKey()).append("=\"").append(escape(String.valueOf(entry.getValue()))).append('"');
			}
		}
		return sb.append("/></request>").toString();
	}

	private static String escape(String value) {
		// & is replaced first so the ampersands of the entities added afterwards are not escaped a
		// second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
