/*
 * Read-only pair of picture and link, with a toString that lists both for logging.
 */
package com.ralrobex.automaticdial.bean;

/**
 * Splash picture and the link it opens.
 */
public class SplashPicBean {
    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "SplashPicBean{image=" + image + ", link=" + link + "}";
    }
}
