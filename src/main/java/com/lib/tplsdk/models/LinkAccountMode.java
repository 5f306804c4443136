/*
 * Three fixed modes, so a switch on this enum must handle LOGOUT, AUTO_LOGIN and NONE.
 */
package com.lib.tplsdk.models;

public enum LinkAccountMode {
    LOGOUT,
    AUTO_LOGIN,
    NONE
}
