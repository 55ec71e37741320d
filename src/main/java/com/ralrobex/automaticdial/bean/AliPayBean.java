/*
 * Holds the single order string for the Alipay payment call, read-only here.
 */
package com.ralrobex.automaticdial.bean;

/**
 * Alipay order string for a stored order.
 */
public class AliPayBean {
    private String order_str;

    public String getOrder_str() {
        return order_str;
    }
}
