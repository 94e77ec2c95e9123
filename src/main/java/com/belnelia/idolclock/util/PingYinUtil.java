/*
 * Turns a string into a key made of pinyin initials, using pinyin4j in lowercase without tones and
 * keeping other characters as they are.
 */
package com.belnelia.idolclock.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

    /**
     * 每个汉字取拼音首字母(小写)，其他字符原样保留，如 "周杰伦2" 得 "zjl2"
     */
    public static String converterToFirstSpell(String chines) {
        StringBuilder firstSpell = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : chines.toCharArray()) {
            String[] pinyin = null;
            // ASCII characters skip the lookup; pinyin4j returns null for non-Chinese characters
            // above that range, and in both cases the character is appended unchanged.
            if (c > 128) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                // For a character with several readings, only the first listed reading is used.
                firstSpell.append(pinyin[0].charAt(0));
            } else {
                firstSpell.append(c);
            }
        }
        return firstSpell.toString();
    }
}
