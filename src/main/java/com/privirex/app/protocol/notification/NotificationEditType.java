/*
 * Enumeration with two constants, ADD and EDIT, whose ordinals are 0 and 1.
 */
package com.privirex.app.protocol.notification;

public enum NotificationEditType {
    ADD,
    EDIT
}
