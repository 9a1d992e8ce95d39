/*
 * Part of the stand-in cloud (see CloudServer), created from its constructor: each user's shipping
 * addresses (getConsignee, insertConsignee, updateConsignee, delConsignee), the user's feedback
 * as submitOpinion stored it in CloudServer.opinions, with the replies given through reply()
 * (getList).
 */
package standin;

import static standin.CloudServer.element;
import static standin.CloudServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonalFunctions {
	private static final String[] ADDRESS_FIELDS = { "link_name", "mobile", "address", "province", "city", "county", "is_default", "create_time" };

	private final CloudServer cloud;
	/** consigneeId, the fields above, and "user" (the owner's id) */
	private final List<Map<String, String>> addresses = new ArrayList<Map<String, String>>();
	private int nextId = 1;

	PersonalFunctions(CloudServer cloud) {
		this.cloud = cloud;
		cloud.function("getConsignee", r -> {
			String user = r.login().id;
			StringBuilder sb = new StringBuilder("<addressList>");
			for (Map<String, String> a : addresses) {
				if (a.get("user").equals(user)) {
					List<Object> attrs = new ArrayList<Object>();
					for (Map.Entry<String, String> e : a.entrySet()) {
						if (!e.getKey().equals("user")) {
							attrs.add(e.getKey());
							attrs.add(e.getValue());
						}
					}
					sb.append(element("address", attrs.toArray()));
				}
			}
			return ok(sb.append("</addressList>").toString());
		});
		cloud.function("insertConsignee", r -> {
			Map<String, String> a = new LinkedHashMap<String, String>();
			a.put("consigneeId", String.valueOf(nextId++));
			for (String field : ADDRESS_FIELDS) {
				a.put(field, r.param(field));
			}
			a.put("user", r.login().id);
			setDefault(a);
			addresses.add(a);
			return ok("");
		});
		cloud.function("updateConsignee", r -> {
			Map<String, String> a = address(r);
			for (String field : ADDRESS_FIELDS) {
				if (r.params.containsKey(field)) {
					a.put(field, r.params.get(field));
				}
			}
			setDefault(a);
			return ok("");
		});
		cloud.function("delConsignee", r -> {
			addresses.remove(address(r));
			return ok("");
		});
		cloud.function("getList", r -> {
			String user = r.login().name;
			int index = Integer.parseInt(r.param("index"));
			int size = Integer.parseInt(r.param("size"));
			StringBuilder sb = new StringBuilder("<items>");
			int n = 0;
			for (int i = 0; i < cloud.opinions.size(); i++) {
				Map<String, String> o = cloud.opinions.get(i);
				if (o.get("user").equals(user) && n++ >= index && n <= index + size) {
					sb.append(element("item", "id", i + 1, "type", o.getOrDefault("type", "0"), "content", o.get("content"), "image", o.getOrDefault("image", ""),
							"sn", o.getOrDefault("sn", ""), "opiniony", o.getOrDefault("opiniony", ""), "state", o.getOrDefault("state", "0"), "reply_time", o.getOrDefault("reply_time", "")));
				}
			}
			return ok(sb.append("</items>").toString());
		});
	}

	/** The service staff answer feedback number id (as getList numbers it): it shows as handled. */
	public void reply(int id, String text) {
		synchronized (cloud) {
			Map<String, String> o = cloud.opinions.get(id - 1);
			o.put("opiniony", text);
			o.put("state", "1");
			o.put("reply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}

	/** the user's address that the request names */
	private Map<String, String> address(CloudServer.Request r) throws CloudServer.Fail {
		String user = r.login().id;
		for (Map<String, String> a : addresses) {
			if (a.get("user").equals(user) && a.get("consigneeId").equals(r.param("consigneeId"))) {
				return a;
			}
		}
		throw new CloudServer.Fail(CloudServer.ERR_UNKNOWN_FUNCTION);
	}

	/** a default address makes the user's others not default */
	private void setDefault(Map<String, String> a) {
		if ("1".equals(a.get("is_default"))) {
			for (Map<String, String> other : addresses) {
				if (other != a && other.get("user").equals(a.get("user"))) {
					other.put("is_default", "0");
				}
			}
		}
	}
}
