/*
 * Stand-in for IndexableRecyclerView's IndexableEntity: a row of an IndexableLayout. getFieldIndexBy is the text
 * it is sorted and indexed by (a name); the layout hands back the trimmed text and its pinyin.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
