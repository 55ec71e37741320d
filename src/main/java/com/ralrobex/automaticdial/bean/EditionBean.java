/*
 * Read-only holder of one int, which LoginActivity stores whenever the answer is non-null.
 */
package com.ralrobex.automaticdial.bean;

/**
 * Answer of the edition check; the status is kept as "app_isshok".
 */
public class EditionBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
