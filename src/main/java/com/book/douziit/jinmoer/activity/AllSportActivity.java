/*
 * Declares an empty class with no members or behavior.
 */
package com.book.douziit.jinmoer.activity;

public class AllSportActivity {
}
