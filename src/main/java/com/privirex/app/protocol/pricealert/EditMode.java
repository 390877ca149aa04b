/*
 * Two-value mode for an alert form, ADD or EDIT.
 */
package com.privirex.app.protocol.pricealert;

public enum EditMode {
    ADD,
    EDIT;
}
