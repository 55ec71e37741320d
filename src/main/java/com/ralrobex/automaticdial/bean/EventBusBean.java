/*
 * Fixed after construction; the one-argument constructor leaves the phone null, for events that
 * concern no number.
 */
package com.ralrobex.automaticdial.bean;

/**
 * Event posted between the dial screen, its notification and CallService: the type says what
 * happened, the phone is the number concerned when there is one.
 */
public class EventBusBean {
    private int type;
    private String phone;

    public EventBusBean(int type) {
        this.type = type;
    }

    public EventBusBean(int type, String phone) {
        this.type = type;
        this.phone = phone;
    }

    public int getType() {
        return type;
    }
}
