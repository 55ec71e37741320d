/*
 * Serializable, so a list of entries can travel in the Intent extra listjc, which JiaocActivity
 * reads and shows as title over content.
 */
package com.ralrobex.automaticdial.bean;

import java.io.Serializable;

/**
 * One entry of the usage guide (api/user/getGuide), handed to JiaocActivity.
 */
public class JCGuidBean implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
