/*
 * Defines integer ids for SDK lifecycle outcomes: init, login, payment, logout and exit. The
 * values differ from each other and from the 1000-range inner event ids, so each id names a single
 * event.
 */
package com.talvinix.vvsdk.event;

public class SDKEventKey {
    public static final int ON_INIT_SUCC = 0x1;
    public static final int ON_INIT_FAILED = 0x2;

    public static final int ON_LOGIN_SUCC = 0x4;
    public static final int ON_LOGIN_FAILED = 0x5;

    public static final int ON_PAY_SUCCESS = 0x6;
    public static final int ON_PAY_FAILURE = 0x7;
    public static final int ON_PAY_CANCEL = 0x8;
    public static final int ON_PAY_UNKNOWN = 0x9;

    public static final int ON_LOGOUT_SUCC = 0xD;

    public static final int ON_EXIT_SUCC = 0xF;
    public static final int ON_EXIT_CANCELED = 0x10;
}
