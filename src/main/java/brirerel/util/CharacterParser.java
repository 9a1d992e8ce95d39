/*
 * Converts text to toneless lowercase pinyin. getSelling scans the input for entries of
 * PLACE_READINGS and emits their fixed readings. It passes each stretch between matches to
 * convert, which calls pinyin4j with the one format object built in the constructor. Callers of
 * the shared instance lock that format while converting.
 */
package brirerel.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调，ü 写作 v），非汉字原样保留。用于城市名排序和按拼音查找。
 */
public class CharacterParser {

    /**
     * pinyin4j 按词典取多音字的读音，但地名里有几处读错（如 长沙 读成 zhangsha），这几处先按下表转换。
     * 词组优先于单字。
     */
    private static final String[][] PLACE_READINGS = {
            {"朝阳", "chaoyang"},
            {"漯河", "luohe"},
            {"长", "chang"},
            {"都", "du"},
    };

    private static final CharacterParser INSTANCE = new CharacterParser();

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * 返回 chs 的拼音，例如 "北京市" 得到 "beijingshi"，"A座" 得到 "Azuo"
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // 表中没有的连续文字一起交给 pinyin4j，让它按词组判断多音字
        int segmentStart = 0;
        int i = 0;
        // Entries are tried in table order and the first match wins, so a phrase must come before
        // any single character it contains. Example "长沙市": "长" matches at 0 and the empty segment
        // before it adds nothing. "chang" is appended and segmentStart becomes 1. At the end "沙市"
        // is converted as one run, giving "changshashi".
        while (i < chs.length()) {
            String[] reading = placeReadingAt(chs, i);
            if (reading == null) {
                i++;
                continue;
            }
            result.append(convert(chs.substring(segmentStart, i)));
            result.append(reading[1]);
            i += reading[0].length();
            segmentStart = i;
        }
        result.append(convert(chs.substring(segmentStart)));
        return result.toString();
    }

    private static String[] placeReadingAt(String text, int index) {
        for (String[] reading : PLACE_READINGS) {
            if (text.startsWith(reading[0], index)) {
                return reading;
            }
        }
        return null;
    }

    private String convert(String text) {
        // Two table entries back to back, or a match at the very start or end, leave an empty
        // segment; returning it directly skips the library call.
        if (text.isEmpty()) {
            return text;
        }
        // getInstance hands every caller the same object and so the same format, and the lock
        // keeps conversions on different threads from using it at once.
        synchronized (format) {
            try {
                return PinyinHelper.toHanYuPinyinString(text, format, "", true);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 上面的格式组合是合法的，不会走到这里
                return text;
            }
        }
    }
}
