/*
 * Serializable dial-list entry. The number is fixed at construction, while remark, status and the
 * start and end times start null and are filled in as the call goes, all as ready-formatted text.
 */
package com.ralrobex.automaticdial.bean;

import java.io.Serializable;

/**
 * One number of the dial list with the outcome of its call, as exported to Excel.
 */
public class PhoneBean implements Serializable {
    private String phoneNumber;
    private String remark;
    private String status;
    private String startTime;
    private String endTime;

    /**
     * Only the number is set here; the other four fields stay null until their setters run.
     */
    public PhoneBean(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
