package syretro.delan.app.com.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期解析与文本解码
 */
public class DateUtil {

    /**
     * 按 pattern 解析日期, e.g. ("yyyy-MM-dd", "2024-3-5"). Returns null if the text does not
     * parse.
     */
    public static Date formatToDate(String pattern, String text) {
        if (pattern == null || text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * URL 解码（UTF-8）. Text that is not valid URL encoding is returned unchanged.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
