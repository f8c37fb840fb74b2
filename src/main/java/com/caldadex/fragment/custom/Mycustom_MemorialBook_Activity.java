/*
 * Same web page screen as Mycustom_Silkbag_Activity, with its own title.
 */
package com.caldadex.fragment.custom;

/**
 * 定制游纪念册：用WebView打开extra "url"（同锦囊页面）
 */
public class Mycustom_MemorialBook_Activity extends Mycustom_Silkbag_Activity {

    @Override
    protected String getPageTitle() {
        return "纪念册";
    }
}
