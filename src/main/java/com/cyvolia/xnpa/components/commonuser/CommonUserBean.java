package com.cyvolia.xnpa.components.commonuser;

import java.io.Serializable;

/**
 * The logged-in user as handed from page to page in the "webIntentUserBean" extra. The token goes
 * into the header of every cloud request.
 */
public class CommonUserBean implements Serializable {
    /**
     * A fixed id lets a serialized bean read back after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The token has no default, so a bean built without one carries null.
     */
    public String token;
    // Pages read userName and phone without a null check, and beans built from the stored user
    // carry neither, so both start empty.
    public String userName = "";    // 昵称
    public String phone = "";       // 手机号
    public boolean isOpt = false;
    // Sent as "imgtime"; "0" means no head image is cached yet.
    public String headImageUpdateTime = "0";   // 头像更新时间

    public CommonUserBean() {
    }
}
