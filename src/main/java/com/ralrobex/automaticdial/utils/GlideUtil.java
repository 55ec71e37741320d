/*
 * Loads an image from any source Glide accepts into an ImageView, showing one drawable while
 * loading, on error and when the source is null.
 */
package com.ralrobex.automaticdial.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

    public static void setImage(Context context, Object url, ImageView iv, int defId) {
        Glide.with(context)
                .load(url)
                .error(defId)
                .placeholder(defId)
                .fallback(defId)
                .into(iv);
    }

    /**
     * Builds exactly the same request chain as setImage.
     */
    public static void setCircleImage(Context context, Object url, ImageView iv, int defId) {
        Glide.with(context)
                .load(url)
                .error(defId)
                .placeholder(defId)
                .fallback(defId)
                .into(iv);
    }
}
