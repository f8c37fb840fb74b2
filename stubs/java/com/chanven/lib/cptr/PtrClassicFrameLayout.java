// Stand-in for chanven CommonPullToRefresh (com.chanven.lib.cptr): the pull-to-refresh layout whose
// header also shows when the related screen was last refreshed.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    /**
     * Times live only in this in-memory map for the life of the process; the library's classic
     * header keeps them in SharedPreferences, so they survive a restart.
     */
    private static final Map<String, Long> LAST_UPDATE = new HashMap<String, Long>();
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    @Override
    String lastUpdateText() {
        Long time = lastUpdateKey == null ? null : LAST_UPDATE.get(lastUpdateKey);
        return time == null ? "" : "\n上次更新: " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    @Override
    public void refreshComplete() {
        if (lastUpdateKey != null) {
            LAST_UPDATE.put(lastUpdateKey, System.currentTimeMillis());
        }
        super.refreshComplete();
    }
}
