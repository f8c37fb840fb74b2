/*
 * Pairs one cancel reason's code and label with a tick flag. The code and label are fixed by the
 * constructor, and only checked changes later, through setChecked, so a list of these holds the
 * user's current choice.
 */
package com.caldadex.tools.infos;

/**
 * A cancel reason from getCancelReasonList.do (codeId, codeName) and whether the user ticked it.
 */
public class OrderCancelReason_Info {
    private String codeId;
    private String codeName;
    private boolean checked;

    public OrderCancelReason_Info(String codeId, String codeName, boolean checked) {
        this.codeId = codeId;
        this.codeName = codeName;
        this.checked = checked;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getCodeName() {
        return codeName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
