/*
 * Read-only view of one feedback detail: every field has a getter and none has a setter.
 */
package com.ralrobex.automaticdial.bean;

/**
 * One feedback with its pictures (comma separated) and the reply, if any.
 */
public class FkDetailBean {
    private String tel;
    private String content;
    private String img_url;
    private ReplyBean reply;

    public String getTel() {
        return tel;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public ReplyBean getReply() {
        return reply;
    }

    /**
     * Nested reply object, which may be null when the feedback has no reply, so check it before
     * reading the text.
     */
    public static class ReplyBean {
        private String reply;

        public String getReply() {
            return reply;
        }
    }
}
