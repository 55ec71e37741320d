/*
 * Mutable contact row with public fields; isSelete starts false, so a new contact is unticked
 * until it is set.
 */
package com.ralrobex.automaticdial.bean;

/**
 * A contact of the phone book: name, number, section letter and whether it is ticked.
 */
public class MailListBean {
    public String name;
    public String phone;
    public boolean isSelete;
    public String key;

    @Override
    public String toString() {
        // Text form for logging that includes every field.
        return "MailListBean{name=" + name + ", phone=" + phone + ", key=" + key + ", isSelete=" + isSelete + "}";
    }
}
