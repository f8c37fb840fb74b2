package com.caldadex;

/**
 * Permission name strings kept as constants. RECEIVE_MSG and caldadex are package-specific names.
 */
public final class Manifest {

    public static final class permission {
    	public static final String RECEIVE_MSG="com.caldadex.permission.RECEIVE_MSG";
    	public static final String SET_PROCESS_LIMIT="android.permission.SET_PROCESS_LIMIT";
    	public static final String WRITE_APN_SETTINGS="android.permission.WRITE_APN_SETTINGS";
        public static final String WRITE_SETTINGS="android.permission.WRITE_SETTINGS";
        public static final String caldadex="getui.permission.GetuiService.com.caldadex";
    }
}
