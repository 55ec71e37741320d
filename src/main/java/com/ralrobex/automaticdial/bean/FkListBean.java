/*
 * Read-only row of the feedback list; the add time is kept as text and is never parsed into a date
 * here.
 */
package com.ralrobex.automaticdial.bean;

/**
 * One feedback of the user's list.
 */
public class FkListBean {
    private int fid;
    private String addtime;
    /**
     * 1 when the reply has been read.
     */
    private int is_read;

    public int getFid() {
        return fid;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getIs_read() {
        return is_read;
    }
}
