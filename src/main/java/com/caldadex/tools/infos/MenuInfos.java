package com.caldadex.tools.infos;

/**
 * One entry of the "mine" menu grid.
 */
public class MenuInfos {
    private String txt;
    /** drawable id */
    private int icon;

    public MenuInfos(String txt, int icon) {
        this.txt = txt;
        this.icon = icon;
    }

    public String getTxt() {
        return txt;
    }

    public int getIcon() {
        return icon;
    }
}
