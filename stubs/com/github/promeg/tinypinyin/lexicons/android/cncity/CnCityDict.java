/*
 * Stand-in for TinyPinyin's Chinese city lexicon (tinypinyin-lexicons-android-cncity): a PinyinDict of a few city
 * names whose characters are read otherwise than usual (重庆, 厦门, 六安, 蚌埠...), written for this project.
 */
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CnCityDict implements PinyinDict {
    private static volatile CnCityDict instance;

    private final Map<String, String[]> words = new HashMap<String, String[]>();

    private CnCityDict() {
        put("重庆", "CHONG QING");
        put("长沙", "CHANG SHA");
        put("长春", "CHANG CHUN");
        put("厦门", "XIA MEN");
        put("六安", "LU AN");
        put("蚌埠", "BENG BU");
        put("乐山", "LE SHAN");
        put("朝阳", "CHAO YANG");
        put("番禺", "PAN YU");
        put("单县", "SHAN XIAN");
        put("东阿", "DONG E");
    }

    private void put(String word, String pinyin) {
        words.put(word, pinyin.split(" "));
    }

    /**
     * The context is unused here, and the words are the eleven set in the constructor; the
     * library's dictionary loads a far longer city list from the app's assets.
     */
    public static CnCityDict getInstance(Context context) {
        if (instance == null) {
            synchronized (CnCityDict.class) {
                if (instance == null) {
                    instance = new CnCityDict();
                }
            }
        }
        return instance;
    }

    @Override
    public Set<String> words() {
        return Collections.unmodifiableSet(words.keySet());
    }

    @Override
    public String[] toPinyin(String word) {
        String[] py = words.get(word);
        return py == null ? null : py.clone();
    }
}
