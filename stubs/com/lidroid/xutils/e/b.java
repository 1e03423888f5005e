/*
 * Stand-in for the xUtils 2 task priority (obfuscated name e.b): the order in which queued tasks
 * are taken, highest first.
 */
package com.lidroid.xutils.e;

public enum b {
    HIGH, DEFAULT, LOW
}
