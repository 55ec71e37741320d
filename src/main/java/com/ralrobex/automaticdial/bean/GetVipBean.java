/*
 * Read-only plan row; the price is a String, so it is shown as given and never calculated with
 * here.
 */
package com.ralrobex.automaticdial.bean;

/**
 * One VIP plan offered for recharge.
 */
public class GetVipBean {
    private int id;
    private String title;
    private String price;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
