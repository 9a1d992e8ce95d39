/*
 * Part of the stand-in cloud (see CloudServer): the catalogue of appliance types that have a
 * plugin, which the app's "my plugins" screen names its installed plugins from
 * (getDevicelist: <items><item text="name" code="..."/></items>).
 */
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class PluginFunctions {
	/** the names of the appliance types, by type code */
	private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();

	static {
		TYPE_NAMES.put("97", "空调");
	}

	PluginFunctions(CloudServer cloud) {
		cloud.function("getDevicelist", r -> {
			StringBuilder sb = new StringBuilder("<items>");
			File[] plugins = new File(System.getProperty(CloudServer.PLUGINS_PROPERTY, "stubs/plugins")).listFiles();
			for (File dir : plugins == null ? new File[0] : plugins) {
				// X_<brand>_<type>: the app matches the code against the folder name's last 3 characters
				String name = dir.getName();
				String type = name.substring(name.lastIndexOf('_') + 1);
				sb.append(CloudServer.element("item", "text", TYPE_NAMES.getOrDefault(type, name), "code", name.substring(name.length() - 3)));
			}
			return CloudServer.ok(sb.append("</items>").toString());
		});
	}
}
