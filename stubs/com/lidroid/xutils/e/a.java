/*
 * Stand-in for the xUtils 2 priority queue node (obfuscated name e.a): a linked node holding one
 * element; a removed node's value is cleared, and a node taken from the head links to itself.
 */
package com.lidroid.xutils.e;

class a<T> {
    a<T> a;
    T value;

    a(T value) {
        this.value = value;
    }

    Object b() {
        return value;
    }
}
