/*
 * Stand-in for the xUtils 2 priority queue node: a linked node holding one
 * element; a removed node's value is cleared, and a node taken from the head links to itself.
 */
package com.lidroid.xutils.task;

class Node<T> {
    Node<T> next;
    T value;

    Node(T value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }
}
