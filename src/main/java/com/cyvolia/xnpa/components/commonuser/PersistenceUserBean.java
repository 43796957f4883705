package com.cyvolia.xnpa.components.commonuser;

import java.io.Serializable;

/**
 * The user kept on the phone between runs, stored with Utils.storeObject under this class's name.
 * It also caches the head image so the home page can draw it before the server answers.
 */
public class PersistenceUserBean implements Serializable {
    // Fixed, so a stored user can still be read after the class is rebuilt.
    private static final long serialVersionUID = 20170101L;

    public boolean isOpt = false;
    /**
     * The token starts null until a login stores one.
     */
    public String token;                        // 登录凭证
    public String headImageUpdateTime = "0";    // 头像更新时间
    /**
     * This field starts null, unlike phone and headImageUpdateTime. A user stored before any head
     * image was fetched therefore carries no image string.
     */
    public String headImageIconStr;             // 头像(Uri编码的Base64字符串)
    public String phone = "";                   // 手机号

    public PersistenceUserBean() {
    }
}
