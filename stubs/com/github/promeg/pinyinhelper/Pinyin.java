/*
 * Stand-in for TinyPinyin's Pinyin (com.github.promeg.pinyinhelper): hanzi to pinyin, in capitals without tones as
 * TinyPinyin gives them. toPinyin(char) looks the character up in a small table of common characters
 * (PinyinTable); a character that is not Chinese, or not in the table, comes back as itself. toPinyin(String,
 * separator) first matches the words of the dictionaries given to init (longest first), then goes character by
 * character. isChinese tells whether a char is a CJK ideograph.
 */
package com.github.promeg.pinyinhelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Pinyin {
    private static final Map<Character, String> TABLE = new HashMap<Character, String>();
    private static volatile List<PinyinDict> dicts = Collections.emptyList();

    static {
        String data = PinyinTable.DATA;
        int i = 0;
        while (i < data.length()) {
            int start = i;
            while (i < data.length() && data.charAt(i) >= 'A' && data.charAt(i) <= 'Z') {
                i++;
            }
            String syllable = data.substring(start, i);
            while (i < data.length() && (data.charAt(i) < 'A' || data.charAt(i) > 'Z')) {
                TABLE.put(data.charAt(i), syllable);
                i++;
            }
        }
    }

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    public static void init(Config config) {
        dicts = config == null ? Collections.<PinyinDict>emptyList()
                : Collections.unmodifiableList(new ArrayList<PinyinDict>(config.dicts));
    }

    public static boolean isChinese(char c) {
        return (c >= '\u4e00' && c <= '\u9fa5') || c == '\u3007';
    }

    public static String toPinyin(char c) {
        if (c == '\u3007') {
            return "LING";
        }
        String py = isChinese(c) ? TABLE.get(c) : null;
        return py != null ? py : String.valueOf(c);
    }

    public static String toPinyin(String str, String separator) {
        if (str == null || str.length() == 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            String[] word = null;
            int wordLength = 0;
            for (PinyinDict dict : dicts) {
                for (String w : dict.words()) {
                    if (w.length() > wordLength && str.startsWith(w, i)) {
                        String[] py = dict.toPinyin(w);
                        if (py != null && py.length == w.length()) {
                            word = py;
                            wordLength = w.length();
                        }
                    }
                }
            }
            if (word != null) {
                for (String py : word) {
                    append(sb, py, separator);
                }
                i += wordLength;
            } else {
                append(sb, toPinyin(str.charAt(i)), separator);
                i++;
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String piece, String separator) {
        if (sb.length() > 0 && separator != null) {
            sb.append(separator);
        }
        sb.append(piece);
    }

    /** What Pinyin.init is given: the dictionaries to use. */
    public static final class Config {
        private final List<PinyinDict> dicts = new ArrayList<PinyinDict>();

        private Config() {
        }

        public Config with(PinyinDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }
}
