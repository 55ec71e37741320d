/*
 * Tile data built in code: image is a drawable resource id, not an address, and no field can
 * change after the constructor.
 */
package com.ralrobex.automaticdial.bean;

/**
 * One tile of the home grid: an image resource, a title and a line of text.
 */
public class HomeBean {
    private int image;
    private String title;
    private String content;

    public HomeBean(int image, String title, String content) {
        this.image = image;
        this.title = title;
        this.content = content;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
