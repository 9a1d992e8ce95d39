package syretro.delan.app.com.config;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.bean.ErrorCode;
import syretro.delan.app.com.bean.PlugUpDateBean;

/**
 * 全局共享的状态与常量
 */
public class Common {

    /**
     * 是否已登录。Set by the login paths, cleared on logout.
     */
    public static boolean IS_LOGIN;

    /**
     * 本地插件及其更新状态。WelcomeActivity replaces it with its own list; it is never null, since
     * MyPluginActivity reads it without a check.
     */
    public static List<PlugUpDateBean> plugUpDateBeans = new ArrayList<PlugUpDateBean>();

    /**
     * 应用编号，随请求发给云端
     */
    public static final int AppId = 1;

    /**
     * 应用密钥，连接 SDK 时与 AppId 一起传入
     */
    public static final String AppKey = "syretro_appkey";

    /**
     * 错误码表，在应用启动时加载
     */
    public static ErrorCode errors;

    /**
     * 微信开放平台的应用编号
     */
    public static final String WX_APP_ID = "wx_syretro_appid";

    private Common() {
    }
}
