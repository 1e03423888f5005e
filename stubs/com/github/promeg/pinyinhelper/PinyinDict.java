/*
 * Stand-in for TinyPinyin's PinyinDict: a lexicon of words whose reading differs from their characters' usual
 * ones (e.g. city names); Pinyin prefers the longest dictionary word at each position of a string.
 */
package com.github.promeg.pinyinhelper;

import java.util.Set;

public interface PinyinDict {
    /** The words this dictionary knows. */
    Set<String> words();

    /** The pinyin of each character of the word (upper case), or null when the word is unknown. */
    String[] toPinyin(String word);
}
