/*
 * Stand-in for the xUtils 2 task priority: the order in which queued tasks
 * are taken, highest first.
 */
package com.lidroid.xutils.task;

public enum Priority {
    HIGH, DEFAULT, LOW
}
