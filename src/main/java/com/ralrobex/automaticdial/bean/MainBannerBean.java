/*
 * Read-only banner row holding only the image address.
 */
package com.ralrobex.automaticdial.bean;

/**
 * One banner of the main screens (api/user/banner).
 */
public class MainBannerBean {
    private String adv_img;

    public String getAdv_img() {
        return adv_img;
    }
}
