/*
 * Read-only row of the user's custom-order list. Gson sets the private fields by reflection, so
 * each JSON key fills the field whose name matches it, and renaming a field stops that field from
 * being filled.
 */
package com.caldadex.tools.infos;

/**
 * One custom order of the user, filled by Gson from getCustomOrderByUserId.do result[].
 */
public class MycustomList_Info {
    private int customId;
    private String customerNickname;
    private String customerAvatar;
    private String title;
    private int dealState;
    private String noteBook;

    public int getCustomId() {
        return customId;
    }

    public String getCustomerNickname() {
        return customerNickname;
    }

    public String getCustomerAvatar() {
        return customerAvatar;
    }

    public String getTitle() {
        return title;
    }

    public int getDealState() {
        return dealState;
    }

    public String getNoteBook() {
        return noteBook;
    }
}
