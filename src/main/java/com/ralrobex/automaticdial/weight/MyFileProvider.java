/*
 * Subclasses the support FileProvider unchanged, giving it a separate class name.
 */
package com.ralrobex.automaticdial.weight;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

    public MyFileProvider() {
    }

}
