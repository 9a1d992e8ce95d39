package syretro.delan.app.com.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckTools {

    // 手机号：13x、15x、17x、18x 开头的 11 位数字，与服务页的规则一致
    private static final Pattern MOBILE = Pattern.compile("^((13|15|17|18)[0-9])\\d{8}$");

    // 密码：6 到 16 位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    // 昵称中不支持的特殊字符，与修改昵称页的规则一致
    private static final String SPECIAL_CHARS =
            "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Removes the special characters and keeps everything else, spaces included, so a caller can
     * tell whether the input had any by comparing it with the result.
     */
    public static String stringFilter(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll(SPECIAL_CHARS, "");
    }
}
