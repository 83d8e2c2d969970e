/*
 * Converts text one char at a time with pinyin4j, using one output format that is set up in the
 * constructor.
 */
package xjm.fenda_android;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (through pinyin4j): each Chinese character becomes its pinyin in lower case without
 * tone, e.g. "你好Abc" gives "nihaoAbc"; other characters are kept.
 */
public class Hanzi2Pinyin {

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public Hanzi2Pinyin() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String getStringPinYin(String s) {
        StringBuilder builder = new StringBuilder();
        // A null string throws NullPointerException here.
        for (char c : s.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for a char that is not a Chinese character, and that char
                // is then copied unchanged.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // For a character with several readings, only the first one in pinyin4j's list is
            // used.
            builder.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
