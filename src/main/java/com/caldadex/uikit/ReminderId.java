/*
 * Integer reminder kinds, with -1 as the invalid value.
 */
package com.caldadex.uikit;

public class ReminderId {

    public static final int INVALID = -1;

    public static final int SESSION = 0;

    public static final int CONTACT = 1;
}
