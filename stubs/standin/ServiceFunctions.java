/*
 * Part of the stand-in cloud (see CloudServer): the info items it publishes (news type 1, help
 * type 2, banners type 3), each with a small HTML page and a picture served from /files/info/, and
 * the after-sales orders (install 1, repair 2, maintenance 3) its users file.
 */
package standin;

import static standin.CloudServer.element;
import static standin.CloudServer.ok;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class ServiceFunctions {
	/** type, title, summary, date; item i has id i + 1 */
	private final List<String[]> infos = new ArrayList<String[]>();
	/** the request parameters of each order, with its user, orderNo and createTime */
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

	ServiceFunctions(CloudServer cloud) throws IOException {
		infos.add(new String[] { "1", "新品空调上市", "节能静音的新一代空调", "2026-12-01" });
		infos.add(new String[] { "1", "冬季保养提醒", "入冬前请清洗滤网", "2026-12-10" });
		infos.add(new String[] { "2", "如何添加设备", "在设备页点击添加, 按提示配网", "2026-11-20" });
		infos.add(new String[] { "3", "以旧换新", "旧空调折价换新机", "2026-12-05" });
		infos.add(new String[] { "3", "免费清洗", "冬季免费上门清洗", "2026-12-12" });
		for (int i = 0; i < infos.size(); i++) {
			String page = "<html><body><h1>" + infos.get(i)[1] + "</h1><p>" + infos.get(i)[2] + "</p></body></html>";
			cloud.putFile("/files/info/" + (i + 1) + ".html", page.getBytes(StandardCharsets.UTF_8));
			cloud.putFile("/files/info/" + (i + 1) + ".jpg", picture(0x3366CC * (i + 1)));
		}
		// the news list (index, size) and the banners alike: the items of one type
		CloudServer.Function list = r -> {
			StringBuilder sb = new StringBuilder("<infoList>");
			int index = Integer.parseInt(r.params.getOrDefault("index", "0"));
			int size = Integer.parseInt(r.params.getOrDefault("size", String.valueOf(infos.size())));
			int n = 0;
			for (int i = 0; i < infos.size(); i++) {
				String[] info = infos.get(i);
				if (info[0].equals(r.param("type")) && n++ >= index && n <= index + size) {
					String file = cloud.address() + "/files/info/" + (i + 1);
					sb.append(element("info", "id", i + 1, "title", info[1], "imgUrl", file + ".jpg", "contentUrl", file + ".html", "summary", info[2], "create_time", info[3]));
				}
			}
			return ok(sb.append("</infoList>").toString());
		};
		cloud.function("getInfoList", list);
		cloud.function("infoSlip", list);
		cloud.function("getInfoModel", r -> {
			int id = Integer.parseInt(r.param("id"));
			if (id < 1 || id > infos.size()) {
				throw new CloudServer.Fail(CloudServer.ERR_UNKNOWN_FUNCTION);
			}
			return ok(element("item", "id", id, "contentUrl", cloud.address() + "/files/info/" + id + ".html"));
		});
		CloudServer.Function create = r -> {
			Map<String, String> order = new HashMap<String, String>(r.params);
			order.put("user", r.login().id);
			order.put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", orders.size() + 1));
			order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			orders.add(order);
			return ok("");
		};
		cloud.function("createInstallReport", create);
		cloud.function("createRepairReport", create);
		cloud.function("createMaintenance", create);
		cloud.function("queryReport", r -> {
			String user = r.login().id;
			StringBuilder sb = new StringBuilder("<items>");
			for (Map<String, String> o : orders) {
				if (o.get("user").equals(user) && (r.param("category").equals("0") || r.param("category").equals(o.get("category")))) {
					// no staff works on the orders here, so each stays waiting to be accepted (code 0)
					sb.append(element("item", "SN1", o.get("SN1"), "category", o.get("category"), "name", o.get("name"), "des",
							o.get("province") + o.get("city") + o.get("district") + o.get("address"), "text", "待受理", "code", 0,
							"orderNo", o.get("orderNo"), "createTime", o.get("createTime")));
				}
			}
			return ok(sb.append("</items>").toString());
		});
	}

	/** a small picture of one colour, as JPEG */
	private static byte[] picture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
