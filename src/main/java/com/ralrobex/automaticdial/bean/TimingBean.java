/*
 * Mutable choice row; isSelete starts false, so nothing is ticked until it is set.
 */
package com.ralrobex.automaticdial.bean;

/**
 * One choice of the interval lists: its label and whether it is ticked.
 */
public class TimingBean {
    public String time;
    public boolean isSelete;
}
