/*
 * Mutable record with public fields and no constructor, so every field starts null or 0, and 0
 * means a call.
 */
package com.ralrobex.automaticdial.bean;

/**
 * One history entry: type 0 is a call, any other an SMS with its content.
 */
public class LogBean {
    public String phone;
    public String time;
    public int type;
    public String content;
}
