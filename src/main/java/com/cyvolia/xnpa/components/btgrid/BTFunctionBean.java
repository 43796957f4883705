/*
 * Mutable holder for one function cell: an icon resource ID and tip text that BTFunctionAdapter
 * shows, plus a Runnable.
 */
package com.cyvolia.xnpa.components.btgrid;

public class BTFunctionBean {
    public int iconID;
    public String tipString;
    public Runnable onClickTask;

    public BTFunctionBean() {
    }

    public BTFunctionBean(int iconID, String tipString, Runnable onClickTask) {
        this.iconID = iconID;
        this.tipString = tipString;
        this.onClickTask = onClickTask;
    }
}
