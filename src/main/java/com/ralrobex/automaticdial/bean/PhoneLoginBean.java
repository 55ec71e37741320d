/*
 * Read-only user record. On login, LoginActivity copies each field into preferences: the id as a
 * String under userId, and vip under user_vip.
 */
package com.ralrobex.automaticdial.bean;

/**
 * The signed-in user as the server answers it (login, getUser).
 */
public class PhoneLoginBean {
    private int id;
    private String nickname;
    private String tel;
    private String headimg;
    /**
     * 1 when the user is a VIP.
     */
    private int vip;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTel() {
        return tel;
    }

    public String getHeadimg() {
        return headimg;
    }

    public int getVip() {
        return vip;
    }
}
