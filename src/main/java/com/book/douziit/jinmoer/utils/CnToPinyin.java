/*
 * Converts text to pinyin through the Pinyin library with an empty separator, and maps null to an
 * empty string.
 */
package com.book.douziit.jinmoer.utils;

import com.github.promeg.pinyinhelper.Pinyin;

/**
 * 汉字转拼音（大写，不分隔），非汉字原样保留
 */
public class CnToPinyin {

    public static String cn2py(String text) {
        if (text == null) {
            return "";
        }
        return Pinyin.toPinyin(text, "");
    }
}
