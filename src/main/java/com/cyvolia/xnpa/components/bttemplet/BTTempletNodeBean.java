package com.cyvolia.xnpa.components.bttemplet;

/**
 * One saved configuration template in the list, known by its name.
 */
public class BTTempletNodeBean {
    public String templetName;          // 模板名称
    /**
     * This is false for new beans. Only the caller changes it.
     */
    public boolean extraMark = false;   // 删除模式下是否被标记

    public BTTempletNodeBean() {
    }
}
